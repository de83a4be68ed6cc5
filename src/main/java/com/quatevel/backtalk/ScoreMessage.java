package com.quatevel.backtalk;

import java.util.List;

class ScoreMessage extends PacketWriter
{
    int header = 0, firstPacked = 0;
    int secondPacked = 0, total = 0;
    int firstExtra = 0, secondExtra = 0;
    int thirdExtra = 0, firstCount = 0;
    int secondCount = 0;

    ScoreMessage()
    {
        opcode = 32;
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        // Nothing is written when these four fields sum to zero; the other fields alone do not
        // force a packet.
        if (header + firstPacked + secondPacked + total == 0)
            return;
        
        data.add(opcode);
        writeByte(data, header);
        // Each field is 0..15, packed as firstPacked + 16*secondPacked.
        writePacked(data, firstPacked, 16, secondPacked, 16);
        writeByte(data, firstCount); writeByte(data, secondCount); //write groups
        writeByte(data, total);
        writeByte(data, firstExtra); writeByte(data, secondExtra); writeByte(data, thirdExtra);
    }
}
