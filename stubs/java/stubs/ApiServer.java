package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's HTTP server (Soap.BASE_URL), kept in memory on a local port.
 */
public class ApiServer {
	private final HttpServer http;

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.start();
	}

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	/** What Soap.BASE_URL is set to. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	public void stop() {
		http.stop(0);
	}
}
