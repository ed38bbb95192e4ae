// Stand-in (not part of the program) for the trip server and Dropbox's content server, which cannot be had here; see the class comment.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two servers the program fetches remote trips from, which cannot be had here
 * (JDK only; run as root, it needs port 443):
 * - the trip server, https://my.tracker.example/app/mobileServlet (port 443): a GET_COMPRESSED_TRIP
 *   request gets the trip file named by compressed_trip_id, hex-encoded in compressed_trip_data,
 *   or the error code WRONG_COMPRESSED_TRIP_ID when there is no such file (the user id is not
 *   checked); any other action gets UNHANDLED_ERROR;
 * - Dropbox's content server, https://api-content.dropbox.com/1/files/sandbox/... (port 443):
 *   a file download gets the file kept at that path in the trip folder, with the
 *   X-Dropbox-Metadata header the SDK needs, or 404 when there is no such file.
 * Trip files (the raw bytes of one complete trip segment) are kept in the folder given first on
 * the command line: a server trip under its trip id, a Dropbox file at its Dropbox path. On first start a key pair for
 * my.tracker.example and api-content.dropbox.com (standin.p12) and a
 * truststore holding its certificate (truststore.jks) are made with keytool in the keys folder
 * given second (default stubs/keys). The program reaches the stand-in unchanged with
 *   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=<keys folder>/truststore.jks
 * Usage: java stubs/TripStandIn.java TRIP_FOLDER [KEYS_FOLDER]   (prints "ready" once listening)
 */
public class TripStandIn {
	private static final String DROPBOX_HOST = "api-content.dropbox.com";
	private static final String TRIP_HOST = "my.tracker.example";
	private static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/TripStandIn.java TRIP_FOLDER [KEYS_FOLDER]");
			System.exit(2);
		}
		File trips = new File(args[0]);
		File keys = new File(args.length > 1 ? args[1] : "stubs/keys");
		File keyStore = makeKeys(keys);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/app/mobileServlet", ex -> tripServer(ex, trips));
		https.createContext("/1/files/sandbox/", ex -> dropbox(ex, trips));
		https.start();
		System.out.println("ready");
	}

	/** makes the key pair and the truststore when they are missing; returns the key store */
	private static File makeKeys(File dir) throws Exception {
		File keyStore = new File(dir, "standin.p12");
		File trustStore = new File(dir, "truststore.jks");
		if (keyStore.exists() && trustStore.exists())
			return keyStore;
		dir.mkdirs();
		keyStore.delete();
		trustStore.delete();
		File cert = new File(dir, "standin.crt");
		String pass = new String(PASSWORD);
		keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + DROPBOX_HOST, "-ext", "SAN=dns:" + DROPBOX_HOST + ",dns:" + TRIP_HOST, "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", pass);
		keytool("-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", pass, "-file", cert.getPath());
		// a JKS truststore can be read without its password, so the one JVM option is enough
		keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trustStore.getPath(),
				"-storetype", "JKS", "-storepass", pass);
		return keyStore;
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + out);
	}

	/** the trip file of that name in the folder, or null */
	private static File tripFile(File folder, String name) {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
			return null;
		File f = new File(folder, name);
		return f.isFile() ? f : null;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static void tripServer(HttpExchange ex, File folder) throws IOException {
		String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String action = field(request, "action");
		String id = field(request, "compressed_trip_id");
		String answer;
		File f = tripFile(folder, id);
		if (!"GET_COMPRESSED_TRIP".equals(action))
			answer = "{\"error_code\":\"UNHANDLED_ERROR\"}";
		else if (f == null)
			answer = "{\"action\":\"GET_COMPRESSED_TRIP\",\"error_code\":\"WRONG_COMPRESSED_TRIP_ID\"}";
		else
			answer = "{\"action\":\"GET_COMPRESSED_TRIP\",\"compressed_trip_id\":\"" + id + "\",\"compressed_trip_data\":\""
					+ HexFormat.of().withUpperCase().formatHex(Files.readAllBytes(f.toPath())) + "\"}";
		ex.getResponseHeaders().set("Content-Type", "application/json");
		send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void dropbox(HttpExchange ex, File folder) throws IOException {
		// the file is kept in the folder at its Dropbox path, e.g. Exports/PrivateFormat/<name>
		String path = ex.getRequestURI().getPath().substring("/1/files/sandbox".length());
		File f = new File(folder, path);
		// No authorization is checked here, whereas Dropbox's content server refuses a download
		// without a valid OAuth token.
		if (!"GET".equals(ex.getRequestMethod()) || path.contains("..") || !f.isFile()) {
			ex.getResponseHeaders().set("Content-Type", "application/json");
			send(ex, 404, "{\"error\": \"File not found\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		// Only bytes, size and path follow the file. rev is always "1" and fields such as modified
		// are left out, whereas Dropbox gives each file revision its own rev.
		ex.getResponseHeaders().set("X-Dropbox-Metadata", "{\"bytes\": " + data.length + ", \"size\": \"" + data.length
				+ " bytes\", \"path\": \"" + path + "\", \"is_dir\": false, \"root\": \"app_folder\", \"rev\": \"1\"}");
		send(ex, 200, data);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
