/*
 * Stands in for the update/login server that can't be had here. It serves, on the loopback
 * address only, what the bootstrapper asks of it:
 *   GET  /handshake                          -> "hi there"
 *   POST /clients/auth                       login and password RSA-encrypted with the client's public
 *                                            key (CryptoManager key type 4); decrypted here with the
 *                                            private key (type 3) and checked against the users file;
 *                                            answers XML with status="ok" and the usercode, or a message,
 *                                            and opens a session (one Set-Cookie)
 *   GET  /clients/user/<login>/cache.xml     descriptor of the payload folder, computed on each request
 *   GET  /clients/user/<login>/<file>        the file, gzipped when the client accepts gzip
 *   GET  /clients/unauth                     ends the session
 *   POST /clients/pwdreset                   makes a reset token and prints it on the console
 *   GET  /clients/pwdreset?token=<token>     sets a new temporary password: "Temporary Password:<pwd>"
 * The user files need the session cookie of a login of the same user.
 *
 * Start:  UpdateServer [port [payloadFolder [usersFile]]]
 *   or -Dstubs.server.port=, -Dstubs.server.payload=, -Dstubs.server.users=  (defaults 18080,
 *   stubs/server/payload, stubs/server/users.properties); tests call start(port, payload, users).
 */
package stubs.server;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;
import com.caldadex.ts.credit.auth.TokenGenerator;
import com.caldadex.ts.credit.autodeploy.BootstrapSharedConsts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class UpdateServer {

	public static final String SESSION_COOKIE = "STUBSESSION";
	public static final String FAILED_LOGIN_MESSAGE = "Invalid user name or password";
	private static final String USER_PATH = "/clients/user/";
	private static final long TOKEN_LIFETIME_MS = 30 * 60 * 1000L;
	private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final HttpServer http;
	private final ExecutorService executor;
	private final File payloadDir;
	private final UserStore users;
	private final SecureRandom random = new SecureRandom();
	/** session id -> login */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** reset token -> {login, expiry time} */
	private final Map<String, Object[]> resetTokens = new ConcurrentHashMap<>();

	private UpdateServer(int port, File payloadDir, File usersFile) throws IOException {
		this.payloadDir = payloadDir;
		this.users = new UserStore(usersFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-update-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/**
	 * Starts a server on 127.0.0.1 (port 0 picks a free port, see getPort()).
	 */
	public static UpdateServer start(int port, File payloadDir, File usersFile) throws IOException {
		UpdateServer server = new UpdateServer(port, payloadDir, usersFile);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		int status;
		try {
			if (path.equals("/handshake")) {
				status = reply(ex, 200, "text/plain", BootstrapSharedConsts.BOOTSTRAP_HANDSHAKE_EXPECTED_STRING);
			} else if (path.equals("/clients/auth")) {
				status = auth(ex);
			} else if (path.equals("/clients/unauth")) {
				String login = sessions.remove(String.valueOf(sessionId(ex)));
				status = reply(ex, 200, "text/plain", login != null ? "Logged out " + login : "No session");
			} else if (path.equals("/clients/pwdreset")) {
				status = "POST".equals(ex.getRequestMethod()) ? resetRequest(ex) : resetConfirm(ex);
			} else if (path.startsWith(USER_PATH)) {
				status = userFile(ex, path.substring(USER_PATH.length()));
			} else {
				status = reply(ex, 404, "text/plain", "Not found: " + path);
			}
		} catch (Exception e) {
			log("error on " + path + ": " + e);
			status = reply(ex, 500, "text/plain", "Server error: " + e.getMessage());
		} finally {
			ex.close();
		}
		log(ex.getRequestMethod() + " " + path + " -> " + status);
	}

	private int auth(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String login;
		String password;
		try {
			login = decrypt(params.get("login"));
			password = decrypt(params.get("password"));
			if (login != null && !login.codePoints().allMatch(c -> c >= ' ' && !Character.isISOControl(c))) {
				throw new GeneralSecurityException("not a readable login");
			}
		} catch (GeneralSecurityException | RuntimeException e) {
			log("cannot decrypt login details: " + e);
			return reply(ex, 200, "text/xml", authXml("failed", "message", "The login details could not be read"));
		}
		String usercode = login == null ? null : users.check(login, password);
		log("login of " + login + " (bootstrapVersion=" + params.get("bootstrapVersion") + ", version=" + params.get("version")
				+ ", env=" + params.get("env") + ", manual=" + params.get("client.login.manual.click") + "): "
				+ (usercode != null ? "ok" : "refused"));
		if (usercode == null) {
			return reply(ex, 200, "text/xml", authXml("failed", "message", FAILED_LOGIN_MESSAGE));
		}
		String session = TokenGenerator.getToken();
		sessions.put(session, login.trim().toLowerCase(Locale.ROOT));
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
		return reply(ex, 200, "text/xml", authXml("ok", "usercode", usercode));
	}

	private int resetRequest(HttpExchange ex) throws IOException {
		String login;
		try {
			login = decrypt(params(ex).get("login"));
		} catch (GeneralSecurityException | RuntimeException e) {
			return reply(ex, 400, "text/plain", "The login could not be read");
		}
		if (login != null && users.exists(login)) {
			String token = TokenGenerator.getToken();
			resetTokens.put(token, new Object[] {login, System.currentTimeMillis() + TOKEN_LIFETIME_MS});
			log("PASSWORD RESET for " + login + ": type this token into the password field within 30 minutes: " + token);
		} else {
			log("password reset asked for unknown user " + login);
		}
		return reply(ex, 200, "text/plain", "Password reset requested");
	}

	private int resetConfirm(HttpExchange ex) throws IOException {
		Object[] entry = resetTokens.remove(String.valueOf(params(ex).get("token")));
		if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
			return reply(ex, 200, "text/plain", "Unknown or expired password reset token");
		}
		String login = (String) entry[0];
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			pwd.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		users.setPassword(login, pwd.toString());
		log("temporary password set for " + login);
		return reply(ex, 200, "text/plain", "Temporary Password:" + pwd);
	}

	/**
	 * rest = "<url-encoded login>/<name>"
	 */
	private int userFile(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		if (slash < 0) {
			return reply(ex, 404, "text/plain", "Not found");
		}
		String login = URLDecoder.decode(rest.substring(0, slash), "UTF-8");
		String name = URLDecoder.decode(rest.substring(slash + 1), "UTF-8");
		String sessionLogin = sessions.get(String.valueOf(sessionId(ex)));
		if (sessionLogin == null || !sessionLogin.equalsIgnoreCase(login.trim())) {
			return reply(ex, 403, "text/plain", "Not logged in as " + login);
		}
		if (!payloadDir.isDirectory()) {
			return reply(ex, 404, "text/plain", "No payload for " + login);
		}
		if (name.equals("cache.xml")) {
			return reply(ex, 200, "text/xml", cacheXml(login));
		}
		File file = Arrays.asList(listPayload()).contains(name) ? new File(payloadDir, name) : null;
		if (file == null) {
			return reply(ex, 404, "text/plain", "Not found: " + name);
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
				Files.copy(file.toPath(), out);
			}
		} else {
			ex.sendResponseHeaders(200, file.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
		return 200;
	}

	/** The files served: plain files of the payload folder, without hidden ones and a cache.xml of its own. */
	private String[] listPayload() {
		String[] names = payloadDir.list((dir, n) -> !n.startsWith(".") && !n.equals("cache.xml") && new File(dir, n).isFile());
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	private String cacheXml(String login) throws IOException {
		String alg = BootstrapSharedConsts.BOOTSTRAP_CACHE_XML_HASH_ALG;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<cache hash-algorithm=\"").append(alg).append("\" user=\"").append(escape(login)).append("\">\n");
		for (String name : listPayload()) {
			File f = new File(payloadDir, name);
			xml.append("  <file name=\"").append(escape(name)).append("\" size=\"").append(f.length())
					.append("\" hash=\"").append(SyncUtils.computeHash(f, alg)).append("\"/>\n");
		}
		return xml.append("</cache>\n").toString();
	}

	private static String authXml(String status, String attribute, String value) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<auth status=\"" + status + "\" " + attribute + "=\"" + escape(value) + "\"/>\n";
	}

	private static String decrypt(String base64) throws GeneralSecurityException {
		return base64 == null ? null : CryptoManager.getInstance().decrypt(base64, CryptoManager.KEY_TYPE_SERVER_PRIVATE);
	}

	private static String sessionId(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] nv = c.trim().split("=", 2);
				if (nv.length == 2 && nv[0].equals(SESSION_COOKIE)) {
					return nv[1];
				}
			}
		}
		return null;
	}

	/** Query parameters, and for POST the form fields of the body (UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			parseForm(body.toString(StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static int reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		return status;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void log(String message) {
		System.out.println("[stub update server] " + message);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 4 && args[0].equals("hash")) {
			System.out.println(UserStore.format(args[1], args[2], args[3]));
			return;
		}
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.server.port", "18080"));
		File payload = new File(args.length > 1 ? args[1] : System.getProperty("stubs.server.payload", "stubs/server/payload"));
		File usersFile = new File(args.length > 2 ? args[2] : System.getProperty("stubs.server.users", "stubs/server/users.properties"));
		UpdateServer server = start(port, payload, usersFile);
		log("listening on http://127.0.0.1:" + server.getPort() + "/ payload " + payload.getAbsolutePath() + ", users " + usersFile.getAbsolutePath());
	}
}
