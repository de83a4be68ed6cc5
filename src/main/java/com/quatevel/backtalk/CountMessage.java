/*
 * Sends opcode 49 followed by the count as one byte, capped at 255, as soon as it is built.
 */
package com.quatevel.backtalk;

import java.util.List;

class CountMessage extends PacketWriter
{
    private int count = 0;
    
    CountMessage(int value)
    {
        opcode = 49;
        count = value;
        send();
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeByte(data, count);
    }
}
