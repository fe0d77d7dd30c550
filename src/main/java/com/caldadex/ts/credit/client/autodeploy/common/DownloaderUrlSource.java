/*
 * Builds relative download paths under a per-user folder, "clients/user/<encoded name>/". Each
 * path carries the bootstrapper version, the env system property and the current time in
 * milliseconds as query parameters.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.fmk.autodeploy.bootstrap.phase1.UrlDownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloaderUrlSource implements UrlDownloader.UrlSource {


	private final String baseUrl;
	private final String bootstrapperVersion;

	public DownloaderUrlSource(String userName, String bootstrapperVersion ) {
		this.bootstrapperVersion = bootstrapperVersion;
    try {
      // URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F". UTF-8 is a
      // standard charset, so the catch is not reached.
      baseUrl = "clients/user/" + URLEncoder.encode(userName, "UTF-8") + "/";
    } catch (UnsupportedEncodingException e) {
      assert false;
      throw new RuntimeException(e);
    }
  }

	@Override
	public String getCacheDescriptorDownloadPath() {
		// If env is unset, the concatenation writes "null". The millisecond value makes successive
		// request paths differ.
		return baseUrl + "cache.xml?" + 
				"bootstrapVersion" + "=" + bootstrapperVersion + "&" + 
				"env" + "=" + System.getProperty("env") + "&" +
        "unique=" + System.currentTimeMillis();
	}

	@Override
	public String getFileDownloadPath(String name) {

    return baseUrl + name + "?" +
			"bootstrapVersion" + "=" + bootstrapperVersion + "&" +
			"env" + "=" + System.getProperty("env") + "&" +
      "unique=" + System.currentTimeMillis();
	}
}
