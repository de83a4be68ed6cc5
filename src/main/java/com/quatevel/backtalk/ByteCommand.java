package com.quatevel.backtalk;

class ByteCommand extends PacketWriter
{
    /**
     * One-byte packet: the value is the opcode, and it is sent on construction.
     */
    ByteCommand(byte value)
    {
        opcode = value; //opcode acts as message
        send();
    }
}
