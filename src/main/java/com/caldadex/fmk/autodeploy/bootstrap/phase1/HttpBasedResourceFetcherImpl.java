/*
 * Downloads one resource over HTTP or HTTPS into a caller's stream. The resource path is joined to
 * the connection manager's base URL, and any parameters are sent as a form-encoded POST body. A
 * gzip-encoded response is decompressed before being copied through an optional progress monitor.
 * The three shorter fetchResource overloads all delegate to the four-argument one, passing null
 * for the parameters or monitor they lack. Each call takes a connection from the shared
 * ConnectionManager and hands it back, and closes every stream it touches, including the caller's.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.ana.utils.io.ProgressMonitorInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpBasedResourceFetcherImpl implements UrlDownloader.ResourceFetcherWithParameters {
	protected Logger logger = LogManager.getLogger(getClass());

	private final ConnectionManager connectionManager;

	/**
	 * Size of both the buffered input and output streams of each fetch; a change applies to later
	 * fetches.
	 */
	private int bufferSize = 65536; // 2^16

	public HttpBasedResourceFetcherImpl(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	protected ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * Only for https URLs, returns the JDK's internal https handler, loaded by reflection. For any
	 * other URL, or if loading fails, it returns null, and new URL then uses the default handler
	 * for the protocol.
	 */
	private URLStreamHandler makeUrlStreamHandler(String url) {
		if (url.startsWith("https://")) {
			try {
				return (URLStreamHandler) Class.forName(
						"sun.net.www.protocol.https.Handler").newInstance();
			} catch (Throwable e) {
				return null;
			}
		}

		return null;
	}

	@Override
	public int fetchResource(String resourcePath, OutputStream rawOut)
			throws IOException {
		return fetchResource(resourcePath, rawOut, null);
	}

	@Override
	public int fetchResource(String resourcePath, OutputStream rawOut,
			ProgressMonitor progressMonitor) throws IOException {
		return fetchResource(resourcePath, null, rawOut, progressMonitor);
	}

	@Override
	public int fetchResource(String resourcePath,
			Map<String, String> parameters, OutputStream rawOut)
			throws IOException {
		return fetchResource(resourcePath, parameters, rawOut, null);
	}

	@Override
	public int fetchResource(String resourcePath,
			Map<String, String> parameters, OutputStream rawOut,
			ProgressMonitor progressMonitor) throws IOException {
		String baseUrl = getConnectionManager().getPotentiallyOverriddenBaseURL().toString();
		String resourceUrl = mergeBaseAndPath(baseUrl, resourcePath);

		InputStream in = null;
		OutputStream out = null;
		int bytesCopied = 0;
		URLConnection uc = null;
		URL url = null;

		try {
			url = new URL(null, resourceUrl, makeUrlStreamHandler(resourceUrl));

			logger.info(
					"Fetching resource from base {}://{}/{} with param names {}",
					url.getProtocol(), url.getAuthority(), url.getPath(),
					parameters != null ? parameters.keySet() : "None");

			uc = getConnectionManager().getConnection(url);
			uc.setRequestProperty("Accept-Encoding", "gzip");
			logger.info("Connection created to {}", url.getPath());

			// The request body must be written before getInputStream, because that call sends the
			// request and reads the response.
			postData(uc, parameters);
			InputStream rawIn = uc.getInputStream();
			out = new BufferedOutputStream(rawOut, bufferSize);

			// if content is GZIPped, process it as if it was a regular input
			// stream
			String encoding = uc.getHeaderField("Content-Encoding");
			if ("gzip".equalsIgnoreCase(encoding)) {
				in = new BufferedInputStream(new GZIPInputStream(rawIn),
						bufferSize);
			} else {
				in = new BufferedInputStream(rawIn, bufferSize);
			}

			// The count is of bytes after decompression, since it is taken from the stream that
			// may be gzip-wrapped.
			bytesCopied = (int) JrIOUtils.copyStream(
					new ProgressMonitorInputStream(progressMonitor, in), out);
		} catch (IOException e) {
			if (url != null) {
				logger.error("Error fetching " + url);
			}

			// When a detailed exception can be built from the error and the connection, it is
			// thrown in place of the original; otherwise the original is rethrown.
			JrIOUtils.MoreDetailedIOException moreDetailedException = JrIOUtils.createMoreDetailedIOException(
					e, uc);

			if (moreDetailedException != null) {
				logger.warn(moreDetailedException.getDetails());

				throw moreDetailedException;
			} else {
				logger.warn(e.getMessage(), e);

				throw e;
			}
		} catch (RuntimeException | Error e) {
			// unexpected errors are logged and rethrown
			logger.fatal("Unexpected serious error", e);
			throw e;
		} finally {
			// Runs on success and failure alike, so the connection is released and the caller's
			// rawOut closed even when an exception propagates; a failed fetch therefore also logs
			// the zero-byte error.
			getConnectionManager().releaseConnection(uc);

			JrIOUtils.close(in, out, rawOut);
			if (bytesCopied == 0) {
				logger.error("No bytes copied and no clear error!");
			}
		}

		return bytesCopied;
	}

	private String mergeBaseAndPath(String base, String path) {
		StringBuilder sb = new StringBuilder(base);

		if (!base.endsWith("/")) {
			sb.append("/");
		}

		if (path.startsWith("/")) {
			sb.append(path.substring(1));
		} else {
			sb.append(path);
		}

		return sb.toString();
	}

	private void postData(URLConnection uc, Map<String, String> parameters)
			throws IOException {
		if (parameters == null || parameters.isEmpty()) {
			return;
		}

		// Sending parameters requires an HTTP connection, since this cast fails for other
		// connection types.
		HttpURLConnection http = (HttpURLConnection) uc;
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");

		DataOutputStream out = null;
		try {
			out = new DataOutputStream(http.getOutputStream());
			// writeBytes keeps only the low byte of each char, which is enough because URL-encoded
			// text is ASCII.
			out.writeBytes(getParamsString(parameters));
			out.flush();
		} finally {
			JrIOUtils.close(out);
		}
	}

	private String getParamsString(Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			result.append("&");
		}

		// Example: entries a="x y" and b="1" give "a=x+y&b=1" once the trailing ampersand is
		// dropped; an empty map gives an empty string.
		return result.length() > 0 ? result.substring(0, result.length() - 1)
				: result.toString();
	}
}
