package com.ixdanix.spilsdk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's backend, on localhost: keeps and prints every event, answers
 * requestGameConfig and requestPackages from two JSON files, others with an empty 200.
 * Run: java stubs/java/com/ixdanix/spilsdk/backend/BackendServer.java PORT CONFIG PACKAGES
 */
public class BackendServer {

	/** Every event received, as "name body". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		final String config = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8).trim();
		final String packages = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8).trim();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring(1);
				String event = name + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				events.add(event);
				System.out.println(event);

				String answer = "";
				if (name.equals("requestGameConfig")) {
					answer = response(name, "config", config);
				} else if (name.equals("requestPackages")) {
					answer = response(name, "packages", packages);
				}
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
	}

	private static String response(String name, String type, String data) {
		return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"action\":\"receive\",\"data\":" + data + "}";
	}
}
