/*
 * Stand-in for the two version-list servers that the installer reads, which these machines can't
 * reach. Started as "java stubs/VersionServer.java PORT FOLDER", it listens on 127.0.0.1:PORT and
 * answers a GET with the file FOLDER/<host>/<path> of the requested URL, 404 when there is none.
 * The installer reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so a request line
 * holds the whole URL and one server answers both hosts.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class VersionServer {

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]).getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		System.out.println("Serving " + folder + " on 127.0.0.1:" + args[0]);
	}


	private static void answer(HttpExchange exchange, File folder) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File file = new File(folder, (host == null ? "" : host.replaceAll(":.*", "")) + "/" + uri.getPath()).getCanonicalFile();
		boolean found = exchange.getRequestMethod().equals("GET") && file.isFile();
		byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}
}
