/*
 * Sends opcode 42 and the text, cut to 42 characters and prefixed with its length, as soon as it
 * is built.
 */
package com.quatevel.backtalk;

import java.util.List;

class TextMessage extends PacketWriter
{
    private String text;
    
    TextMessage(String value)
    {
        opcode = 42;
        text = value;
        send();
    }
    
    @Override
    void writeTo(List<Byte> data)
    {
        data.add(opcode);
        writeString(data, text);
    }
}
