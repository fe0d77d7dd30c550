/*
 * Looks up hosts and addresses for this machine and for remote IPs, and appends query parameters
 * to URL strings. Most methods catch their own failures and return a fallback ("localhost",
 * "Unknown", false or an empty array). The exceptions are asResolved, which lets
 * UnknownHostException through, and appendParamToURL, which wraps MalformedURLException in a
 * RuntimeException. The only shared state is the logger.
 */
package com.caldadex.ana.utils.io;

import com.caldadex.ana.utils.collections.JrCollections;
import com.caldadex.ana.utils.threading.AbstractTask;
import com.caldadex.ana.utils.threading.TimedTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetUtils {
	private static Logger logger = LoggerFactory.getLogger(NetUtils.class);

	public static boolean isLocalHost(String nameOrIp) {
		try {
			InetAddress ina = InetAddress.getByName(nameOrIp);
			// getByInetAddress returns null when no local interface carries the address, so a
			// non-null result means the name or IP is bound here.
			NetworkInterface ni = NetworkInterface.getByInetAddress(ina);
			return ni != null;

		} catch (UnknownHostException e) {
			// An unresolvable name is logged with its message only; any other failure is logged
			// with its stack trace.
			logger.warn("No InetAddress is found for name or IP " + nameOrIp + ": " + e.getMessage());
			return false;
		} catch (Exception e) {
			logger.warn("No InetAddress is found for name or IP " + nameOrIp, e);
			return false;
		}

	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static String getNameForIP(String ip, long timeout) {
		try {
			// Forward resolution runs outside the TimedTask, so the timeout covers only the
			// reverse lookup in getHostName.
			final InetAddress ia = InetAddress.getByName(ip);
			TimedTask tt = new TimedTask(new AbstractTask() {
				public Object execute() throws Exception {
					return ia.getHostName();
				}
			}, timeout);
			return (String) tt.execute();

		} catch (Exception e) {
			// Any exception from resolving, from the task or from the cast yields "Unknown".
			return "Unknown";
		}
	}

	/**
	 * 
	 * resolves the given address if unresolved
	 * 
	 * @param addr
	 * @return
	 * @throws UnknownHostException
	 */
	public static InetSocketAddress asResolved(InetSocketAddress addr) throws UnknownHostException {
		if (addr.isUnresolved()) {
			InetAddress iAddr = InetAddress.getByName(addr.getHostName());
			// The port is kept and only the host is resolved; an address that is already resolved
			// comes back as the same instance.
			return new InetSocketAddress(iAddr, addr.getPort());
		} else {
			return addr;
		}
	}

	public static String appendParamToURL(String url, String param, String value) {
		StringBuilder buf = new StringBuilder(url);
		try {
			if (new URL(url).getQuery() == null) { // no query string
				buf.append('?');
			} else
				buf.append('&');
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		buf.append(param);
		// A null value appends the bare name, as in "?a".
		if (value != null) {
			buf.append('=').append(value);
		}

		return buf.toString();
	}

	public static InetAddress[] findMyHostIps() {
		try {
			return JrCollections.enumerationAsStream(NetworkInterface.getNetworkInterfaces())
					.filter(networkInterface -> {
						try {
							// isLoopback and isUp can throw SocketException, and an interface that
							// throws is dropped.
							return !networkInterface.isLoopback() && networkInterface.isUp();
						} catch (SocketException e1) {
							return false;
						}
					}
					).flatMap(networkInterface -> JrCollections.enumerationAsStream(networkInterface.getInetAddresses()))
					.distinct().toArray(InetAddress[]::new);
		} catch (Throwable e) {
			// Any failure, including in getNetworkInterfaces itself, yields an empty array.
			return new InetAddress[0];
		}
	}

}
