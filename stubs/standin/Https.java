/*
 * Stand-in helper (not the app's code): what every stand-in server in stubs/ shares. It opens a JDK
 * HttpsServer on an address and port with the certificate in stubs/server.p12
 * (PKCS12, password "changeit"), whose names cover the shop's and the payment gateway's hosts
 * (stubs/hosts points them at 127.0.0.2 and 127.0.0.3; the test JVM trusts stubs/trust.p12).
 * Paths are relative to the working directory, the project's root. Robolectric loads a stand-in
 * anew in each sandbox; home and atHome reach the copy that serves, the one on the system class
 * path. read, form and send are the request and answer parts both servers use.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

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

	/** The copy of a stand-in class on the system class path, or the class itself without one. */
	static Class<?> home(Class<?> standIn) {
		try {
			return ClassLoader.getSystemClassLoader().loadClass(standIn.getName());
		} catch (ClassNotFoundException e) {
			return standIn;
		}
	}

	/** Calls a public static method of the stand-in's serving copy. */
	static Object atHome(Class<?> standIn, String name, Object... args) {
		try {
			for (Method m : home(standIn).getMethods())
				if (m.getName().equals(name))
					return m.invoke(null, args);
			throw new NoSuchMethodException(name);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> form(String raw, String charset) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(pair.substring(0, i), charset), URLDecoder.decode(pair.substring(i + 1), charset));
			}
		return m;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
	}
}
