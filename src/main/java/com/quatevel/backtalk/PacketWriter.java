/*
 * Base for the analytics packets: each subclass sets opcode and overrides writeTo to append its
 * bytes, and send builds a fresh list with writeTo and hands it to Activity.instance.analytics.
 * The static helpers turn ints, flags and strings into bytes, capping each value at the top of its
 * range.
 */
package com.quatevel.backtalk;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class PacketWriter
{
    byte opcode;
    
    void writeTo(List<Byte> data) //compile packet
    {
        data.add(opcode);
    }

    void send() //write packet & send it
    {
    	ArrayList<Byte> data = new ArrayList<Byte>();
        writeTo(data);
        Activity.instance.analytics.writeList(data);
    }

    static void writeByte(List<Byte> data, int value) //writes any int as a single byte
    {
        // Only the top is capped: 300 becomes 255, while a negative value is cast unchanged, so -1
        // is also written as 0xFF.
        value = Math.min(255, value);
        data.add((byte)value);
    }
    
    static byte clampByte(int value)
    {
        value = Math.min(255, value);
        return (byte)value;
    }
    
    static void writeShort(List<Byte> data, int value)
    {
        value = Math.min(65535, value);
        // Big-endian order: 1000 is written as 3 then 232.
        data.add((byte)(value/256));
        data.add((byte)(value%256));
    }
    
    static void writeMedium(List<Byte> data, int value)
    {
        value = Math.min(16777215, value);
        data.add((byte)(value/65536));
        // The middle byte depends on the cast dropping high bits: 70000 gives 1, then 273 cast to
        // 17, then 112.
        data.add((byte)(value/256));
        data.add((byte)(value%256));
    }
    
    static void writePacked(List<Byte> data, int... values)
    {//pack values into a single byte (always contiguous)
        int location = 0;
        int shiftup = 1;
        for (int i = 0; i < values.length; i+=2)
        {
        	// Arguments come as (value, size) pairs; each value is capped at size-1 and weighted
        	// by the product of the earlier sizes, so (2,6, 1,3) gives 2 + 1*6 = 8, and a product
        	// above 256 can reach writeByte's cap of 255.
        	location += (Math.min(values[i+1]-1, values[i]))*shiftup;
            shiftup *= values[i+1];
        }
        writeByte(data, location);
    }
    
    static void writeFlags(List<Byte> data, boolean... flags)
    {
        int location = 0;
        int shiftup = 1;
        for (int i=0; i < flags.length; i++)
        {
            // Bit i holds flags[i], so (true, false, true) gives 5; more than eight flags can
            // exceed 255 and be capped.
            location += (flags[i] ? 1 : 0)*shiftup;
            shiftup *= 2;
        }
        writeByte(data, location);
    }
    
    static void writeString(List<Byte> data, String text)
    {//assumes ASCII text
        // Cutting to 42 characters keeps the length byte at most 42; with the ASCII charset any
        // non-ASCII character becomes '?', one byte each.
        if (text.length() > 42)
            text = text.substring(0, 42);
        
        byte[] textData = text.getBytes(Charset.forName("ASCII"));
        writeByte(data, textData.length);
        for (int i=0; i < textData.length; i++)
        {
        	data.add(textData[i]);
        }
    }
}
