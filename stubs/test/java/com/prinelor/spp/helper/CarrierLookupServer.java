// Stand-in for the number-lookup web service that CarrierLookupTask posts mobileCode to, which
// can't be had here. It listens on this machine on port 80 (the test JVM's hosts file points the
// service's host name here) and answers from the table of number prefixes it is given, in the form
// the task parses: "<string>number region carrier</string>". A number no prefix matches gets 404.
package com.prinelor.spp.helper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class CarrierLookupServer implements HttpHandler {
	private final Map<String, String> table;

	private final HttpServer server;

	/** table: number prefix to "region carrier". */
	public CarrierLookupServer(Map<String, String> table) throws IOException {
		this.table = table;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/WebServices/MobileCodeWS.asmx/getMobileCodeInfo", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String number = "";
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			if (pair.startsWith("mobileCode=")) {
				number = URLDecoder.decode(pair.substring(11), "UTF-8");
			}
		}
		String answer = null;
		for (Map.Entry<String, String> row : table.entrySet()) {
			if (number.startsWith(row.getKey())) {
				answer = "<string>" + number + " " + row.getValue() + "</string>";
			}
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
