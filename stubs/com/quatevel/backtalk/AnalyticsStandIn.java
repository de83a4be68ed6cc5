package com.quatevel.backtalk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * STAND-IN for the analytics server, which can't be had here. A small HTTP server on this machine
 * (loopback only) that answers AnalyticsLogger as the server would: a POST to id.php (the install
 * record) gets a new 5-character code, a POST to in.php ("GE" + code + log) is stored and answered
 * with "o". Point the app at it with -Dbacktalk.analytics=http://127.0.0.1:PORT/analytics/
 *
 * Start: java stubs/com/quatevel/backtalk/AnalyticsStandIn.java [port [folder]]
 * (port 8377 and folder target/analytics-stand-in unless given).
 */
final class AnalyticsStandIn
{
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	final List<String> codes = Collections.synchronizedList(new ArrayList<String>());     // issued, in order
	final List<byte[]> installs = Collections.synchronizedList(new ArrayList<byte[]>()); // id.php bodies
	final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());  // in.php bodies
	private final HttpServer server;
	private final File folder; // null keeps everything in memory only
	private final Random random = new Random();
	
	AnalyticsStandIn(int port, File folder) throws IOException
	{
		this.folder = folder;
		if(folder != null)
			folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/analytics/id.php", exchange -> answer(exchange, installs, "id-", newCode()));
		server.createContext("/analytics/in.php", exchange -> answer(exchange, uploads, "in-", "o"));
		server.start();
	}
	
	/** The value for the backtalk.analytics property. */
	String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/analytics/";
	}
	
	void stop()
	{
		server.stop(0);
	}
	
	private synchronized String newCode()
	{
		String code;
		do
		{
			code = "";
			for(int i = 0; i < 5; i++)
				code += LETTERS.charAt(random.nextInt(LETTERS.length()));
		}
		while(code.equals("00000") || codes.contains(code));
		codes.add(code);
		return code;
	}
	
	private void answer(HttpExchange exchange, List<byte[]> store, String prefix, String reply) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		String name;
		synchronized(store)
		{
			store.add(body);
			name = prefix + store.size() + ".bin";
		}
		if(folder != null)
			Files.write(new File(folder, name).toPath(), body);
		System.out.println(exchange.getRequestURI().getPath() + ": " + body.length + " bytes -> " + reply);
		byte[] out = (reply + "\n").getBytes("US-ASCII");
		exchange.sendResponseHeaders(200, out.length);
		try(OutputStream response = exchange.getResponseBody())
		{
			response.write(out);
		}
	}
	
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8377;
		File folder = new File(args.length > 1 ? args[1] : "target/analytics-stand-in");
		AnalyticsStandIn standIn = new AnalyticsStandIn(port, folder);
		System.out.println("Analytics stand-in at " + standIn.base() + ", storing in " + folder.getAbsolutePath());
	}
}
