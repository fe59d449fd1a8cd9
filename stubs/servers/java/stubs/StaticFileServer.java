/*
 * Stand-in for the game's update server, which only serves files: a static file server over a
 * folder (stubs/update/ holds the files of a server that has nothing new).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StaticFileServer extends StubServer {
	private final File root;

	public StaticFileServer(File root) {
		this.root = root;
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
			reply(exchange, 404, "not found");
		} else {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}
}
