// Stand-in for the server-mods files service on 127.0.0.1: lists, oldest first, and serves the files that <folder>/<project id>/ holds.
package stub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpServer;

public class UpdateService {
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			byte[] body;
			if (query != null) {
				File[] files = new File(folder, query.replace("projectIds=", "")).listFiles();
				if (files == null) files = new File[0];
				Arrays.sort(files, Comparator.comparingLong(File::lastModified));
				JSONArray list = new JSONArray();
				for (File file : files) {
					JSONObject entry = new JSONObject();
					// Only name and downloadUrl are listed, while the real service also gives
					// fields such as fileName, gameVersion and releaseType.
					entry.put("name", file.getName().replaceFirst("\\.jar$", ""));
					entry.put("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + folder.toURI().relativize(file.toURI()));
					list.add(entry);
				}
				body = list.toJSONString().getBytes("UTF-8");
			} else {
				body = Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath()).toPath());
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
