package com.quatevel.backtalk;

import java.util.List;

class SettingsMessage extends PacketWriter
{
    int wordsAdded = 0, wordsRejected = 0;
    int wordsRemoved = 0, wordsRestored = 0;
    int clipboardAdded = 0, clipboardSkipped = 0, urlConnectErrors = 0, urlParseErrors = 0, ownUrlLoads = 0, otherUrlLoads = 0;
    
    private int categoryId;
    
    /**
     * Not sent here; the caller fills in the fields and then calls send.
     */
    SettingsMessage(int categoryId)
    {
        opcode = 44;
        this.categoryId = categoryId;
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        // urlConnectErrors and urlParseErrors are not counted. When the sum is zero, send passes an empty list.
        if (wordsAdded + wordsRejected + wordsRemoved + wordsRestored + clipboardAdded + clipboardSkipped + ownUrlLoads + otherUrlLoads == 0) //skip the message when the counted values are all zero
            return;
        
        boolean full1 = wordsAdded + wordsRejected > 0; //full messages are used unless group can be acknowledged as empty
        boolean full2 = wordsRemoved + wordsRestored > 0;
        boolean full3 = clipboardAdded + clipboardSkipped > 0;

        data.add(opcode);
        writeByte(data, categoryId);
        // Bits 0 to 2 mark which of the three groups follow.
        writeFlags(data, full1, full2, full3);
        
        if (full1)
        {
            writeShort(data, wordsAdded); writeShort(data, wordsRejected); //write groups
        }
        
        if (full2)
        {
            writeShort(data, wordsRemoved); writeByte(data, wordsRestored);
        }

        if (full3)
        {
            // Each of urlConnectErrors to otherUrlLoads is 0..3; for example, 1,2,3,0 packs to 1 + 8 + 48 = 57.
            writeShort(data, clipboardAdded); writeShort(data, clipboardSkipped); writePacked(data, urlConnectErrors, 4, urlParseErrors, 4, ownUrlLoads, 4, otherUrlLoads, 4);
        }
    }
}
