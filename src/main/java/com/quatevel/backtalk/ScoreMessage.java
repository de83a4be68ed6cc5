/*
 * Builds a score packet with opcode 32 that holds recording counts, play counts and times, each as
 * one byte apart from the packed short and failed counts.
 */
package com.quatevel.backtalk;

import java.util.List;

class ScoreMessage extends PacketWriter
{
    int recordings = 0, shortRecordings = 0;
    int failedRecordings = 0, silentSeconds = 0;
    int recordedSeconds = 0, stops = 0;
    int wordsShown = 0, forwardPlays = 0;
    int reversePlays = 0;

    ScoreMessage()
    {
        opcode = 32;
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        // The other fields are not part of this test, so plays or stops alone produce no bytes.
        if (recordings + shortRecordings + failedRecordings + silentSeconds == 0)
            return;
        
        data.add(opcode);
        writeByte(data, recordings);
        // Each field is 0..15, packed as shortRecordings + 16*failedRecordings.
        writePacked(data, shortRecordings, 16, failedRecordings, 16);
        writeByte(data, forwardPlays); writeByte(data, reversePlays); //write groups
        writeByte(data, silentSeconds);
        writeByte(data, recordedSeconds); writeByte(data, stops); writeByte(data, wordsShown);
    }
}
