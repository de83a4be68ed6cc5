/*
 * Sends a one-byte packet whose opcode is the value itself, on construction.
 */
package com.quatevel.backtalk;

class ByteSignal extends PacketWriter
{
    ByteSignal(byte value)
    {
        opcode = value;
        send();
    }
}
