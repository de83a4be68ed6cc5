package com.quatevel.backtalk;

import java.util.List;

class SettingsMessage extends PacketWriter
{
    int firstA = 0, firstB = 0;
    int secondA = 0, secondB = 0;
    int thirdA = 0, thirdB = 0, thirdC = 0, thirdD = 0, thirdE = 0, thirdF = 0;
    
    private int mode;
    
    /**
     * Not sent here; the caller fills in the fields and then calls send.
     */
    SettingsMessage(int extra)
    {
        opcode = 44;
        mode = extra;
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        // thirdC and thirdD are not counted. When the sum is zero, send passes an empty list.
        if (firstA + firstB + secondA + secondB + thirdA + thirdB + thirdE + thirdF == 0) //skip the message when the counted values are all zero
            return;
        
        boolean full1 = firstA + firstB > 0; //full messages are used unless group can be acknowledged as empty
        boolean full2 = secondA + secondB > 0;
        boolean full3 = thirdA + thirdB > 0;

        data.add(opcode);
        writeByte(data, mode);
        // Bits 0 to 2 mark which of the three groups follow.
        writeFlags(data, full1, full2, full3);
        
        if (full1)
        {
            writeShort(data, firstA); writeShort(data, firstB); //write groups
        }
        
        if (full2)
        {
            writeShort(data, secondA); writeByte(data, secondB);
        }

        if (full3)
        {
            // Each of thirdC to thirdF is 0..3; for example, 1,2,3,0 packs to 1 + 8 + 48 = 57.
            writeShort(data, thirdA); writeShort(data, thirdB); writePacked(data, thirdC, 4, thirdD, 4, thirdE, 4, thirdF, 4);
        }
    }
}
