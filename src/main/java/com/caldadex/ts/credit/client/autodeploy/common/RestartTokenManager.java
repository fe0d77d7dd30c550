/*
 * Passes credentials across an application relaunch through short-lived encrypted token files in
 * one directory. storeAutorelaunchWithPassword writes a token under a random name beginning with
 * the prefix, with an expiry lifespan milliseconds ahead. consumeToken scans the directory for the
 * first valid, unexpired token, checks its user name and deletes it so it is handed out once. Each
 * file is handled through a locking SecureFileToken, which also deletes expired or unverifiable
 * tokens during the scan. A default Token, with isFromRelaunch false, stands for no usable token.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import java.io.File;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class RestartTokenManager {
    public static final long NOT_FROM_RELAUNCH = Long.MIN_VALUE;
    /**
     * A distinct String object compared by reference in verifySameUsername, so only this exact
     * sentinel, not an equal string a caller passes, turns the user name check off.
     */
    private static final String DONT_VERIFY = new String();

    private static final String TOKEN_PASSWORD_PROPERTY = "bootstrapper.autorelaunch.password";
    private static final String TOKEN_USERNAME_PROPERTY = "bootstrapper.autorelaunch.username";
    private static final String TOKEN_RESTART_INDICATOR_PROPERTY = "bootstrapper.autorelaunch.indicator";
    private static final String TOKEN_BIRTHTIME_PROPERTY = "bootstrapper.autorelaunch.time";
    
    private static final int DEFAULT_LIFESPAN = 2*60*1000; // 2 minutes
    private int lifespan = DEFAULT_LIFESPAN;
    private final String path;
    private final String prefix;
    
    /**
     * Set by the constructor even when assertions are disabled, but only checked when they are
     * enabled.
     */
    private static boolean __instanceExists = false;
    
    public static class Token {
        public final boolean isFromRelaunch;
        public final String password;
        public final String username;
        public final long timeCreated;
        public final long timeFetched;

        public Token() {
            this.isFromRelaunch = false;
            this.password = null;
            this.username = null;
            this.timeCreated = 0;
            this.timeFetched = 0;
        }

        private Token(final boolean fromRelaunch, final String password, final String username, final String timeCreated) {
            this.isFromRelaunch = fromRelaunch;
            this.password = password;
            this.username = username;
            long tc = Long.MIN_VALUE;
            try {
                // A missing or non-numeric creation time leaves timeCreated at Long.MIN_VALUE
                // rather than rejecting the token.
                tc = timeCreated != null ? Long.valueOf(timeCreated) : Long.MIN_VALUE;
            }
            catch (NumberFormatException e) {
            }
            this.timeCreated = tc;
            // timeFetched records when the token was read, not when it was written.
            this.timeFetched = System.currentTimeMillis();
        }
    }

    /**
     * Only a single instance of this class is expected per process (checked by assertion).
     * @param path the path where the token files are, full path (NO FILENAME)
     * @param prefix all token files MUST start with a fixed name prefix in path
     */
    public RestartTokenManager(String path, String prefix) {
        assert !__instanceExists;
        __instanceExists = true;
        assert path != null;
        assert prefix != null;
        this.path = path;
        this.prefix = prefix;
    }

    public void setLifespan(int lifespan) {
        this.lifespan = lifespan;
    }

    public boolean storeAutorelaunchWithPassword(String userName, String password) {
        assert userName != null;
        final long time = System.currentTimeMillis();
        // Whitespace is stripped, e.g. " ab c " becomes "abc", and a name that ends up empty is
        // treated as absent, so no user name property is written.
        userName = userName != null ? userName.replaceAll("\\s", "") : null;
        userName = "".equals(userName)? null : userName;
        final Properties props = new Properties();
        if (password != null) {
            props.setProperty(TOKEN_PASSWORD_PROPERTY, password);
        }
        if (userName != null) {
            props.setProperty(TOKEN_USERNAME_PROPERTY, userName);
        }
        props.setProperty(TOKEN_RESTART_INDICATOR_PROPERTY, "true");
        props.setProperty(TOKEN_BIRTHTIME_PROPERTY, Long.toString(time));
        Random rnd = ThreadLocalRandom.current();
        // Up to 15 random file names are tried and the first successful store wins; false means
        // all 15 writes failed. The same props object is reused, so each attempt rewrites the
        // expiry with the same value.
        for (int i = 0; i < 15; i++) {
            // The suffix is the random number in hexadecimal, e.g. 255 gives prefix + "ff".
            File f = new File(path, prefix + Integer.toString(Math.abs(rnd.nextInt()), 16));
            SecureFileToken sft = new SecureFileToken(f.getAbsolutePath(), true);
            // Expiry is the store time plus lifespan; with the default 120000 ms a token written
            // at time t stays valid until t + 120000.
            final boolean result = sft.storeToken(props, time + lifespan);
            if (result) {
                return true;
            }
        }
        return false;
    }

    public boolean storeAutorelaunch(final String userName) {
        return storeAutorelaunchWithPassword(userName, null);
    }

    public Token consumeToken(final String forUserName) {
        final File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            // Files are visited in whatever order listFiles returns them; the first token that
            // fetchToken accepts decides the result, and later files are not examined.
            for (File f : dir.listFiles()) {
                if (f.isFile() && f.getName().startsWith(prefix)) {
                    final SecureFileToken token = new SecureFileToken(f.getAbsolutePath(), true);
                    final Properties props = token.fetchToken();
                    if (props != null) {
                        // On a user name mismatch the token is released rather than deleted, so it
                        // is left on disk, and the scan stops with an empty Token.
                        if (!verifySameUsername(props, forUserName)) {
                            token.releaseToken();
                            return new Token();
                        }
                        // The file is removed before returning, so a later scan will not hand out
                        // the same token again unless deletion fails.
                        token.consumeToken();
                        // isFromRelaunch is true whenever the indicator property is present,
                        // whatever its value.
                        return new Token(props.getProperty(TOKEN_RESTART_INDICATOR_PROPERTY) != null, 
                                         props.getProperty(TOKEN_PASSWORD_PROPERTY),
                                         props.getProperty(TOKEN_USERNAME_PROPERTY),
                                         props.getProperty(TOKEN_BIRTHTIME_PROPERTY));
                    }
                }
            }
            return new Token();
        }
        else {
            return new Token();
        }
    }

    /**
     * Skips the user name check by passing the DONT_VERIFY sentinel.
     */
    public Token consumeToken() {
        return consumeToken(DONT_VERIFY);
    }
    private boolean verifySameUsername(final Properties props, final String userName) {
        if (userName == DONT_VERIFY) {
            return true;
        }
        // The caller's name has its whitespace stripped just as at store time; a null caller name
        // never matches, and neither does a token stored without a user name.
        return userName != null && userName.replaceAll("\\s", "").equals(props.getProperty(TOKEN_USERNAME_PROPERTY));
    }
}
