/*
 * Sends opcode 50 followed by the value as one byte, capped at 255, as soon as it is built.
 */
package com.quatevel.backtalk;

import java.util.List;

class IntMessage extends PacketWriter
{
    private int value;
    
    IntMessage(int value)
    {
        opcode = 50;
        this.value = value;
        send();
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeByte(data, value);
    }
}
