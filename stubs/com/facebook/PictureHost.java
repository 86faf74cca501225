// Stand-in for Facebook's picture and graph host (graph.facebook.com): a small HTTP server on
// the address that name resolves to (127.0.0.1 by stubs/hosts), port 80, answering
//   GET /{id}/picture[?type=small|normal|large|square]  a PNG in the user's own solid colour
//                                                       (50, 100 or 200 pixels square)
//   GET /{id}                                           {"id": ..., "name": ...}
// for the users of users.json (GraphData), 404 for other ids or paths.
// Runs resolve graph.facebook.com to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
// start() is idempotent; the server's threads are daemon threads.
package com.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class PictureHost {

	private static final int[] COLOURS = { 0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA,
			0x00ACC1, 0xFDD835, 0x6D4C41 };

	private static HttpServer server;

	private PictureHost() {
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		final int port = 80;
		final IOException[] failure = new IOException[1];
		// Threads inherit daemon status from the thread that makes them, so the server is
		// made and started on a daemon thread.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress(
							InetAddress.getByName("graph.facebook.com"), port), 0);
					s.createContext("/", new HttpHandler() {
						@Override
						public void handle(HttpExchange exchange) throws IOException {
							answer(exchange);
						}
					});
					s.start();
					server = s;
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		}, "PictureHost-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (server == null) {
			throw new IllegalStateException("PictureHost cannot listen on graph.facebook.com:" + port,
					failure[0]);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		String query = exchange.getRequestURI().getQuery();
		int status = 404;
		String type = "text/plain";
		byte[] body = "Not found".getBytes("UTF-8");
		if ("GET".equals(exchange.getRequestMethod()) && parts.length >= 2
				&& parts[0].isEmpty() && GraphData.name(parts[1]) != null) {
			String id = parts[1];
			if (parts.length == 2) {
				try {
					body = new JSONObject().put("id", id).put("name", GraphData.name(id))
							.toString().getBytes("UTF-8");
				} catch (JSONException e) {
					throw new IOException(e);
				}
				status = 200;
				type = "application/json";
			} else if (parts.length == 3 && parts[2].equals("picture")) {
				int size = 50;
				if (query != null && query.contains("type=normal")) {
					size = 100;
				} else if (query != null && query.contains("type=large")) {
					size = 200;
				}
				body = png(size, COLOURS[Math.floorMod(id.hashCode(), COLOURS.length)]);
				status = 200;
				type = "image/png";
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// A size x size PNG of one RGB colour.
	private static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < size; y++) {
			deflater.write(0);
			for (int x = 0; x < size; x++) {
				deflater.write(rgb >> 16);
				deflater.write(rgb >> 8);
				deflater.write(rgb);
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data)
			throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(png, data.length);
		png.write(name);
		png.write(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
