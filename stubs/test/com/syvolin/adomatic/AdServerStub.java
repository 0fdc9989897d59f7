// Stand-in for the ad server (ad services are not rebuilt): HTTPS on 127.0.0.1:443, which the
// hosts file stubs/hosts names ads.example. GET /serve answers a small ad page that names the
// product and holds one link of each kind AdomaticDialog handles; any other path answers 404.
// Its key is the trust store that the build makes.
package com.syvolin.adomatic;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServerStub {
	private final HttpsServer mServer;

	public AdServerStub() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/serve")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String product = "";
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				if (pair.startsWith("product=")) {
					product = pair.substring("product=".length());
				}
			}
			byte[] page = ("<html><body><h1>" + product + "</h1>"
					+ "<a href=\"null:close\">Close</a>"
					+ "<a href=\"market://details?id=" + product + "\">Store</a>"
					+ "<a href=\"external://ads.example/" + product + "\">Web</a>"
					+ "<a href=\"externals://ads.example/" + product + "\">Secure web</a>"
					+ "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}
}
