/*
 * Checks that one sequence of FileStore transfer calls both writes and reads: after openWrite each
 * call stores its argument, and after openRead the same call returns the stored value instead.
 * When the file is missing, every read returns its argument. Each test first gives
 * Activity.instance a newly built activity, since FileStore opens its files through it.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FileStore's transfer rules: one call order both writes and reads; no file gives the defaults back. */
@RunWith(RobolectricTestRunner.class)
public class FileStoreTest
{
	/**
	 * One store serves each test, opened for writing, closed, then opened again for reading.
	 */
	private final FileStore store = new FileStore();

	@Before
	public void attach()
	{
		// FileStore opens its files through the running activity.
		Activity.instance = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void readsBackWhatTheSameOrderWrote()
	{
		store.openWrite("t", "x");
		// While writing, the call returns the value it was given.
		assertTrue(store.transferBoolean(true));
		store.transferBoolean(false);
		// 200 is outside the signed byte range, yet it must read back as 200.
		store.transferByte(200);
		store.transferShort(-1234);
		store.transferString("Ça va, señor");
		store.transferByteList(new ArrayList<>(Arrays.asList((byte) 1, (byte) -2)));
		// An empty string must read back as empty, not as the default.
		store.transferString("");
		store.close();

		store.openRead("t", "x");
		// The argument is ignored on read: the stored true comes back.
		assertTrue(store.transferBoolean(false));
		assertFalse(store.transferBoolean(true));
		assertEquals(200, store.transferByte(0));
		assertEquals(-1234, store.transferShort(0));
		assertEquals("Ça va, señor", store.transferString("default"));
		assertEquals(Arrays.asList((byte) 1, (byte) -2), store.transferByteList(new ArrayList<>()));
		assertEquals("", store.transferString("default"));
		store.close();
	}

	@Test
	public void aStringTooLongInUtf8IsRefusedAndTheRestStillLoads()
	{
		AppHost.start(); // the refusal is shown in the app's dialog
		store.openWrite("t", "x");
		store.transferString("é".repeat(20000)); // 40000 bytes in UTF-8
		store.transferString("next");
		store.close();

		store.openRead("t", "x");
		// The too-long string was not written, so the first read already returns "next".
		assertEquals("next", store.transferString("default"));
		store.close();
	}

	@Test
	public void withoutAFileEveryTransferGivesItsDefault()
	{
		// "missing" was never written, so each read below returns the value it is passed.
		store.openRead("t", "missing");
		assertTrue(store.transferBoolean(true));
		assertEquals(7, store.transferByte(7));
		assertEquals(300, store.transferShort(300));
		assertEquals("default", store.transferString("default"));
		List<Byte> list = new ArrayList<>(Arrays.asList((byte) 5));
		assertEquals(Arrays.asList((byte) 5), store.transferByteList(list));
		store.close();
	}
}
