// Stand-in for the retired feed-finding service that TaskSearchFeeds reads, and a server for feeds
// and pages on this machine. Start: java stubs/SearchServer.java PORT DIR
// It serves the files of DIR, and answers /search?q=TEXT with the RSS files of DIR whose channel
// title holds TEXT (case-insensitive), as JSON responseData.entries[] of title and url.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class SearchServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " on http://localhost:" + args[0] + "/");
	}

	public static HttpServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/search")) {
				String query = exchange.getRequestURI().getQuery();
				String text = (query == null ? "" : query.replaceFirst("^q=", "")).toLowerCase();
				StringBuilder entries = new StringBuilder();
				File[] files = dir.listFiles();
				java.util.Arrays.sort(files);
				for (File file : files) {
					String title = channelTitle(file);
					if (title != null && title.toLowerCase().contains(text)) {
						entries.append(entries.length() > 0 ? "," : "").append("{\"title\":\"").append(json(title))
								.append("\",\"url\":\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
								.append("/").append(json(file.getName())).append("\"}");
					}
				}
				reply(exchange, 200, "application/json",
						("{\"responseData\":{\"entries\":[" + entries + "]}}").getBytes(StandardCharsets.UTF_8));
			} else {
				File file = new File(dir, path);
				if (file.isFile())
					reply(exchange, 200, path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/xml",
							Files.readAllBytes(file.toPath()));
				else
					reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	/** The RSS channel title of a file, or null when it is no RSS */
	private static String channelTitle(File file) {
		try {
			String title = XPathFactory.newInstance().newXPath().evaluate("/rss/channel/title",
					new InputSource(file.toURI().toString()));
			return title.isEmpty() ? null : title;
		} catch (Exception e) {
			return null;
		}
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
