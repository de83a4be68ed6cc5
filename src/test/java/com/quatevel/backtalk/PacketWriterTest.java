/*
 * Checks PacketWriter's byte encodings by writing into a list and reading every byte back as
 * unsigned through unsigned(), which masks each byte with 0xff. Any value too large for its width
 * is written as that width's maximum.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The analytics log's byte encodings; the values are read back as unsigned bytes. */
public class PacketWriterTest
{
	private final List<Byte> data = new ArrayList<>();

	@Test
	public void byteKeepsTheLowEightBitsAndCapsAt255()
	{
		// -5 keeps its low eight bits, which read back as 251, while 300 is capped to 255.
		PacketWriter.writeByte(data, 200);
		PacketWriter.writeByte(data, 300);
		PacketWriter.writeByte(data, -5); // a time zone west of Greenwich
		PacketWriter.writeByte(data, 7);
		assertEquals("[200, 255, 251, 7]", unsigned());
		assertEquals((byte) 255, PacketWriter.clampByte(1000));
	}

	@Test
	public void shortAndMediumAreBigEndianAndCapped()
	{
		// 300 is 0x012C, written as 1 and 44. 70000 is too large for a short and caps at 255, 255.
		// As a medium it is 0x011170, written as 1, 17, 112.
		PacketWriter.writeShort(data, 300);
		PacketWriter.writeShort(data, 70000);
		PacketWriter.writeMedium(data, 70000);
		PacketWriter.writeMedium(data, Integer.MAX_VALUE);
		assertEquals("[1, 44, 255, 255, 1, 17, 112, 255, 255, 255]", unsigned());
	}

	@Test
	public void packedIsMixedRadixWithEachValueCappedBelowItsRadix()
	{
		// 2 + 3*4 = 14. The 9 is capped to 3, so 3 + 1*4 = 7. For the last call, 15 + 15*16 +
		// 1*256 = 511, which caps at 255.
		PacketWriter.writePacked(data, 2, 4, 3, 4);
		PacketWriter.writePacked(data, 9, 4, 1, 4);
		PacketWriter.writePacked(data, 5, 7, 6, 7, 4, 5);  // 5 + 6*7 + 4*49
		PacketWriter.writePacked(data, 15, 16, 15, 16, 1, 2); // over a byte: capped
		assertEquals("[14, 7, 243, 255]", unsigned());
	}

	@Test
	public void flagIsBitItsPositionAndNineFlagsCapAt255()
	{
		PacketWriter.writeFlags(data, true, false, true);
		PacketWriter.writeFlags(data, false, false, false, false, false, false, false, true);
		PacketWriter.writeFlags(data, true, true, true, true, true, true, true, true, true);
		PacketWriter.writeFlags(data);
		assertEquals("[5, 128, 255, 0]", unsigned());
	}

	private String unsigned()
	{
		int[] values = new int[data.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = data.get(i) & 0xff;
		return Arrays.toString(values);
	}
}
