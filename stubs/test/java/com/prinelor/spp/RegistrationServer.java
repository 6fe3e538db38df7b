// Stand-in for the licence server that RegisterCheckTask posts to, which can't be had here.
// It listens on this machine at PayQiAplication.serverUrl's port and path (the test JVM's hosts
// file points the URL's host name here), records each form it is sent, and always refuses (403).
package com.prinelor.spp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class RegistrationServer implements HttpHandler {
	public final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();

	private final HttpServer server;

	public RegistrationServer() throws IOException {
		URL url = new URL(PayQiAplication.serverUrl);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
		server.createContext(url.getPath(), this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
		}
		forms.add(form);
		exchange.sendResponseHeaders(403, -1);
		exchange.close();
	}
}
