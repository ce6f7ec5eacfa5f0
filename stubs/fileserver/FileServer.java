// Stand-in for the tune servers (storage.example, media.example) and the more-apps catalogue server: serves a
// folder by URL path over HTTPS on 127.0.0.1:443 (any host name), 404 when the file is missing. The JVM points the
// names here with -Djdk.net.hosts.file=stubs/hosts and trusts stubs/server.p12 as its trust store.
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer {
	// The root lives in a system property, so one server per JVM serves it whichever class loader calls serve().
	private static final String ROOT = "fileserver.root";
	private static HttpsServer server;

	public static synchronized void serve(File root) {
		boolean running = System.getProperty(ROOT) != null;
		System.setProperty(ROOT, root.getAbsolutePath());
		if (running) return;
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server.p12"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", FileServer::handle);
			server.start();
		} catch (Exception e) {
			System.clearProperty(ROOT);
			throw new IllegalStateException("FileServer: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
		System.clearProperty(ROOT);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		File file = new File(System.getProperty(ROOT), exchange.getRequestURI().getPath());
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(200, head ? -1 : body.length);
			if (!head) exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
