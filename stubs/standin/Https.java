/*
 * Stand-in helper (not the app's code): the TLS part that every stand-in server in stubs/ shares.
 * It opens a JDK HttpsServer on an address and port with the certificate in stubs/server.p12
 * (PKCS12, password "changeit"), whose names cover the shop's and the payment gateway's hosts
 * (stubs/hosts points them at 127.0.0.2 and 127.0.0.3; the test JVM trusts stubs/trust.p12).
 * Paths are relative to the working directory, the project's root.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Https {

	/** An HttpsServer bound to address:port, not yet started. */
	public static HttpsServer server(String address, int port) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/server.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		return server;
	}
}
