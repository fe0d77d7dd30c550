package com.caldadex.ts.credit.autodeploy;

/**
 * Some constants that are shared between BootStrapper and BootstrapAuthenticatorServlet.
 */
public interface BootstrapSharedConsts {
	/** Url parameter name of the servlet.  */
	public static final String BOOTSTRAP_AUTH_SERVLET_USERNAME_ATTRIBUTE = "login";
	/**
	 * These names form the request contract between BootStrapper and the servlet, so renaming one
	 * on one side alone breaks the request.
	 */
	public static final String BOOTSTRAP_AUTH_SERVLET_PASSWORD_ATTRIBUTE = "password";
	/**
	 * This is the bootstrapper's own version, kept apart from the application version sent under
	 * "version".
	 */
	public static final String BOOTSTRAP_AUTH_SERVLET_BOOTSTRAPPER_VERSION_ATTRIBUTE = "bootstrapVersion";
	public static final String BOOTSTRAP_AUTH_SERVLET_REAL_VERSION_ATTRIBUTE = "version";
	public static final String BOOTSTRAP_AUTH_SERVLET_RELAUNCH_LATENCY_ATTRIBUTE = "relaunchLatency";

	/** Url parameter names that are shared by BootStrapper and the BootstrapAuthenticatorServlet. */
	public static final String BOOTSTRAP_ENV_ATTRIBUTE = "env";
	/**
	 * Its value only has to differ between requests, so caches cannot hand back an earlier
	 * response.
	 */
	public static final String BOOTSTRAP_CACHE_DISCRIMINATOR_ATTRIBUTE = "unique";

	/** Expected handshake string. */
	public static final String BOOTSTRAP_HANDSHAKE_EXPECTED_STRING = "hi there";

	/** Name of the Java property to hold the auto-updaters user name. */
	public static final String BOOTSTRAP_USERNAME_ATTRIBUTE = "autoupdate.user";

	/** algorithm to calculate the hash signatures of the jnlp files to determine freshness. */
	public static final String BOOTSTRAP_CACHE_XML_HASH_ALG = "CRC32";

	/** A Java system property that indicates whether to auto relogin. */
	public static final String BOOTSTRAP_AUTO_RELOGIN_FLAG = "client.auto.relogin";
}
