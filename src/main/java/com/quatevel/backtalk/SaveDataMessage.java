/*
 * Builds a save-data packet with opcode 34 around a byte list that can be carried from one
 * instance to the next: passing null starts a new list holding the current game settings and
 * word-bank selection, while a list from getData keeps growing. addEntry appends one 5-byte record
 * per call and resets the per-entry counters, and addValues records pageCount before appending one
 * byte per player. writeTo then puts opcode, pageCount and version in front of the whole list.
 */
package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SaveDataMessage extends PacketWriter
{
    int keptRecordings = 0;
    int shortRecordings = 0;
    int failedRecordings = 0;
    boolean leftStandingsWithBack = false;
    boolean finishedEarly = false;
    
    int version = 0;
    
    private List<Byte> data;
    private int pageCount = 0;
    
    SaveDataMessage(List<Byte> copy)
    {
        opcode = 34;
        
        if (copy != null)
        {
            // The list is used as given, not copied, so appends here also show up for every other
            // holder of that list.
            data = copy;
        }
        else
        {
        	data = new ArrayList<Byte>();
            writeByte(data, Activity.instance.gameState.roundsOption.getValue()); writeByte(data, Activity.instance.gameState.minutesOption.getValue()); writeByte(data, Activity.instance.gameState.recordTimeOption.getValue()); writeByte(data, Activity.instance.gameState.listenTimeOption.getValue()); //write any settings
            // playerCount is stored minus 2 so that 2..7 fit its six slots; the sizes 6, 3, 2, 2,
            // 3 multiply to 216, which still fits one byte.
            writePacked(data, Activity.instance.gameState.playerCount.getValue() - 2, 6, Activity.instance.gameState.scoringOption.getIndex(), 3, Activity.instance.gameState.modeOption.getIndex(), 2, Activity.instance.gameState.categoryAnnounceOption.getIndex(), 2, Activity.instance.gameState.wordsOption.getIndex(), 3);  //settings values are encoded into a single byte
            boolean[] boolValues = Activity.instance.wordBank.getSelection();
            // The count comes before the flag bytes and tells how many bits of the last byte are
            // used; 20 selections give 20 followed by three flag bytes.
            writeByte(data, boolValues.length);
            for (int i=0; i < boolValues.length; i+=8) //iterate & convert values into flag bytes
            {
                // Each chunk of up to eight booleans becomes one byte, with the chunk's first
                // value in bit 0.
                writeFlags(data, Arrays.copyOfRange(boolValues, i, Math.min(i+8, boolValues.length)));
            }
        }
    }

    /**
     * Each entry is 5 bytes: id, two value bytes, packed counts, and flags. keptRecordings is 0..6; shortRecordings
     * and failedRecordings are 0..5.
     */
    void addEntry(int id, int value, boolean firstFlag, boolean secondFlag)
    {
        writeByte(data, id);
        writeShort(data, value);
        writePacked(data, keptRecordings, 7, shortRecordings, 6, failedRecordings, 6);
        writeFlags(data, leftStandingsWithBack, firstFlag, secondFlag, finishedEarly);
        // Resetting here means values set for one entry never carry into the next.
        keptRecordings = 0; shortRecordings = 0; failedRecordings = 0; //clear values
        leftStandingsWithBack = false; finishedEarly = false;
    }
    
    void addValues(int[] values)
    {
        // The header is taken as 6 bytes plus one per eight categories, so 103 bytes with 16
        // categories gives (103 - 8) / 5 = 19 entries; this runs before the player bytes are
        // appended, so they are not counted.
        pageCount = (data.size() - (6 + (Activity.instance.wordBank.getCategoryCount()/8)))/5;
        for (int i=0; i < Activity.instance.gameState.playerCount.getValue(); i++) //add values
        {
            // values needs at least playerCount entries, or this throws
            // ArrayIndexOutOfBoundsException.
            writeByte(data, values[i]);
        }
    }
    
    List<Byte> getData()
    {
        return data;
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeByte(data, pageCount);
        writeByte(data, version);
        data.addAll(this.data);
    }
}
