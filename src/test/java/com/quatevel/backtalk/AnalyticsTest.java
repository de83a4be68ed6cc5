package com.quatevel.backtalk;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

/** Analytics against the server's stand-in, which each test starts on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	private AnalyticsStandIn standIn;
	private String setting;

	@Before
	public void serve() throws IOException
	{
		standIn = new AnalyticsStandIn(0, null);
		setting = System.setProperty("backtalk.analytics", standIn.base());
	}

	@After
	public void stop()
	{
		standIn.stop();
		System.setProperty("backtalk.analytics", setting);
	}

	@Test
	public void firstStartGetsACodeAndAFlushUploadsTheLog() throws Exception
	{
		Activity activity = AppHost.start();
		await(() -> !standIn.codes.isEmpty() && activity.loadKey("00000").equals(standIn.codes.get(0)));
		String record = new String(standIn.installs.get(0), US_ASCII);
		assertTrue(record.startsWith("GE") && record.endsWith("\n"));
		assertEquals(16, record.split("\n", -1).length);

		AppHost.tap(activity.mainMenuScreen, "practiceButton");
		AppHost.controller.pause();
		// Device info (45 and 4 bytes), then menu 10, practice 21 and idle 46, each with its elapsed byte.
		byte[] logged = log();
		assertEquals(11, logged.length);
		assertEquals(45, logged[0]);
		assertArrayEquals(new byte[] {10, 21, 46}, new byte[] {logged[5], logged[7], logged[9]});

		// Back after more than 15 minutes: the log is uploaded and the device info logged meanwhile is kept.
		resumeAfterLongPause();
		await(() -> standIn.uploads.size() == 1 && log().length == 5);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		sent.write(("GE" + standIn.codes.get(0)).getBytes(US_ASCII));
		sent.write(logged);
		assertArrayEquals(sent.toByteArray(), standIn.uploads.get(0));
		assertEquals(45, log()[0]);
	}

	@Test
	public void aFailedUploadKeepsTheLogAndLogsTheFailure() throws Exception
	{
		Activity activity = AppHost.start();
		await(() -> activity.loadKey("00000").length() == 5 && !activity.loadKey("00000").equals("00000"));
		standIn.stop();
		AppHost.controller.pause();
		byte[] kept = log();
		resumeAfterLongPause();
		// The device info logged during the upload, then 108 for the failure.
		await(() -> log().length == kept.length + 6);
		byte[] after = log();
		assertArrayEquals(kept, Arrays.copyOf(after, kept.length));
		assertEquals(45, after[kept.length]);
		assertEquals(108, after[after.length - 1]);
		assertTrue(standIn.uploads.isEmpty());
	}

	@Test
	public void withoutACodeTheFailureIsLoggedAndNothingIsUploaded() throws Exception
	{
		standIn.stop();
		Activity activity = AppHost.start();
		await(() -> new String(log(), ISO_8859_1).indexOf(109) >= 0);
		assertEquals("00000", activity.loadKey("00000"));
		int before = log().length;
		AppHost.controller.pause();
		resumeAfterLongPause();
		// No upload started: the device info went straight to the file.
		byte[] after = log();
		assertEquals(before + 2 + 5, after.length);
		assertEquals(45, after[before + 2]);
	}

	@Test
	public void emptyRepliesAreFailures() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange ->
		{
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("backtalk.analytics", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try
		{
			// An empty answer to the code request: no code, and the failure is logged.
			Activity activity = AppHost.start();
			await(() -> new String(log(), ISO_8859_1).indexOf(109) >= 0);
			assertEquals("00000", activity.loadKey("00000"));
			// With a code, the start's upload gets an empty answer: the log is kept and 108 added.
			activity.saveKey("ABCDE");
			AppHost.controller.pause().stop().destroy();
			AppHost.start();
			AppHost.controller.pause();
			byte[] kept = log();
			resumeAfterLongPause();
			await(() -> new String(log(), ISO_8859_1).indexOf(108, kept.length) >= 0);
			assertArrayEquals(kept, Arrays.copyOf(log(), kept.length));
		}
		finally
		{
			server.stop(0);
		}
	}

	private static void resumeAfterLongPause()
	{
		AppHost.idle(16 * 60000);
		AppHost.controller.resume();
	}

	private static byte[] log()
	{
		File file = Activity.instance.getFileStreamPath("analytics");
		try
		{
			return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Lets the background tasks talk to the stand-in and their results reach the main thread. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
