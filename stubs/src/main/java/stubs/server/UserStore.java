/*
 * Part of the stand-in for the update/login server that can't be had here: the users it knows.
 *
 * One user a line in a plain text file:  login = usercode : SHA-256 of "login:password" (lowercase hex)
 * Blank lines and lines starting with # are kept as they are. Logins are compared ignoring case.
 * A line for a new password can be made with:  UpdateServer hash <login> <usercode> <password>
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserStore {

	private final File file;

	public UserStore(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("Users file not found: " + file.getAbsolutePath());
		}
		this.file = file;
	}

	/**
	 * Returns the usercode when the login and password match a line of the file, otherwise null.
	 * The file is read on every call, so edits apply at once.
	 */
	public synchronized String check(String login, String password) throws IOException {
		String[] entry = find(login);
		if (entry == null || password == null) {
			return null;
		}
		String expected = entry[2];
		String actual = hash(login, password);
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), actual.getBytes(StandardCharsets.US_ASCII))
				? entry[1] : null;
	}

	public synchronized boolean exists(String login) throws IOException {
		return find(login) != null;
	}

	/**
	 * Replaces the password of the user in the file; other lines stay as they are.
	 */
	public synchronized void setPassword(String login, String password) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		List<String> out = new ArrayList<>(lines.size());
		boolean found = false;
		for (String line : lines) {
			String[] entry = parse(line);
			if (entry != null && entry[0].equals(key(login))) {
				line = format(entry[0], entry[1], password);
				found = true;
			}
			out.add(line);
		}
		if (!found) {
			throw new IOException("No such user: " + login);
		}
		File tmp = new File(file.getPath() + ".tmp");
		Files.write(tmp.toPath(), out, StandardCharsets.UTF_8);
		Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	private String[] find(String login) throws IOException {
		if (login == null) {
			return null;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] entry = parse(line);
			if (entry != null && entry[0].equals(key(login))) {
				return entry;
			}
		}
		return null;
	}

	/** {login (lowercase), usercode, hash}, or null for comments, blank and malformed lines. */
	private static String[] parse(String line) {
		String t = line.trim();
		int eq = t.indexOf('=');
		int colon = t.lastIndexOf(':');
		if (t.isEmpty() || t.startsWith("#") || eq <= 0 || colon < eq) {
			return null;
		}
		return new String[] {key(t.substring(0, eq).trim()), t.substring(eq + 1, colon).trim(), t.substring(colon + 1).trim()};
	}

	private static String key(String login) {
		return login.trim().toLowerCase(Locale.ROOT);
	}

	static String format(String login, String usercode, String password) {
		return key(login) + " = " + usercode + " : " + hash(login, password);
	}

	static String hash(String login, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((key(login) + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
