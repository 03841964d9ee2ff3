// Small working replacements, on loopback, for the servers the app calls and that can't be had
// (www.icons.example, www.iconlabels.example, lab.zuimeia.com, translate.google.cn), written from the
// app's callers. The JVM setting -Djdk.net.hosts.file=target/hosts points those names at 127.0.0.1.
package com.tellaza.quicktouch.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.OpenSSLProvider;

/**
 * Starts the stand-in servers: HTTP on 127.0.0.1:80 (icons, labels, wallpapers) and HTTPS on
 * 127.0.0.1:443 (translation), reading stubs/data and target/stub-key.p12 from the working directory.
 * Robolectric loads test classes again in each of its sandboxes, so every public method here runs in
 * the one copy of this class in the system class loader, which holds the servers and their data.
 */
public final class StubServers {

	static final File DATA = new File("stubs/data");
	private static final char[] KEY_PASSWORD = "changeit".toCharArray();
	private static final Class<?> HOME = home();

	static volatile boolean fail;
	private static boolean started;

	private StubServers() {
	}

	public static synchronized void start() {
		if (HOME != StubServers.class) {
			atHome("start");
			return;
		}
		if (started) return;
		reset();
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			http.createContext("/gameadmin/api/", guard(IconServer::handle));
			http.createContext("/icons/", guard(IconServer::handle));
			http.createContext("/wallpaper/", guard(WallpaperServer::handle));
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/translate_a/single", guard(TranslationServer::handle));
			http.start();
			https.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	/** Reloads the data files (use counts back to theirs) and ends {@link #setFail}. */
	public static synchronized void reset() {
		if (HOME != StubServers.class) {
			atHome("reset");
			return;
		}
		IconServer.load();
		WallpaperServer.load();
		fail = false;
	}

	/** While on, every stand-in answers 500, for the code's failure paths. */
	public static void setFail(boolean on) {
		if (HOME != StubServers.class) atHome("setFail", on);
		else fail = on;
	}

	/** The use count the icon server holds for an icon, or -1 when it has no such icon. */
	public static int usedNum(int iconId) {
		return HOME != StubServers.class ? (Integer) atHome("usedNum", iconId) : IconServer.usedNum(iconId);
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub servers: http://127.0.0.1:80 (icons, labels, wallpapers), https://127.0.0.1:443 (translation)");
	}

	private static Class<?> home() {
		try {
			return Class.forName(StubServers.class.getName(), false, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return StubServers.class;
		}
	}

	private static Object atHome(String name, Object... args) {
		try {
			for (Method m : HOME.getMethods()) {
				if (m.getName().equals(name)) return m.invoke(null, args);
			}
			throw new NoSuchMethodException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The key made by build-resources.sh for translate.google.cn, served through Conscrypt (Robolectric's
	 * TLS): the JDK's own TLS server fails in a JVM where Robolectric has put Conscrypt first.
	 */
	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream("target/stub-key.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, KEY_PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS", new OpenSSLProvider());
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static HttpHandler guard(HttpHandler handler) {
		return ex -> {
			try {
				if (fail) send(ex, 500, "text/plain", "stub failure".getBytes(StandardCharsets.UTF_8));
				else handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	static String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** Answers JSON in ASCII (other characters as \\u escapes), whatever charset the reader decodes with. */
	static void json(HttpExchange ex, Object value) throws IOException {
		send(ex, 200, "application/json; charset=utf-8",
				JSON.toJSONString(value, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.UTF_8));
	}

	/** Answers a placeholder picture from stubs/data, or 404 when there is none. */
	static void image(HttpExchange ex, String name) throws IOException {
		if (name == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		File file = new File(DATA, name);
		send(ex, 200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file.toPath()));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
