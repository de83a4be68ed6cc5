package com.quatevel.backtalk;

class ByteEvent extends PacketWriter
{
    /**
     * The whole packet is the single opcode byte, and it is sent on construction.
     */
    ByteEvent(byte value)
    {
        opcode = value; //opcode acts as message
        send();
    }
}
