/*
 * Wraps one encrypted properties file as a token with an expiry time. storeToken adds the expiry
 * property and saves through a SecurePreferencesSource, with the locking or plain implementation
 * chosen at construction. fetchToken loads the file and checks the expiry, deleting the file when
 * the token is expired or malformed. After a successful fetch the caller either consumes the
 * token, deleting the file, or releases it, leaving it in place. I/O and security exceptions are
 * logged and reported as false or null.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecureFileToken {
    /**
     * Default cap on the token file size, used by the two-argument constructor.
     */
    private static final int MAX_TOKEN_FILE_SIZE = 10000;
    private static final String EXPIRES_PROPERTY = "SecureFileToken.expires";
    protected final Logger logger = LogManager.getLogger(getClass());
    private final SecurePreferencesSource securePreferencesSource;

    public SecureFileToken(String filePath, int maxFileSize, boolean locking) {
        if (locking) {
            this.securePreferencesSource = new SecurePreferencesSourceLockingImpl(filePath, maxFileSize);        
        }
        else {
            this.securePreferencesSource = new SecurePreferencesSourceImpl(filePath, maxFileSize);
        }
    }
    
    public SecureFileToken(String filePath, boolean locking) {
        this(filePath, MAX_TOKEN_FILE_SIZE, locking);
    }
    
    public boolean storeToken(Properties props, long expiration) {
        assert props != null;
        logger.info("Storing token " + this.securePreferencesSource.getFilePath()); 
        // This writes the expiry into the caller's Properties object, so the caller sees the added
        // entry afterwards.
        props.setProperty(EXPIRES_PROPERTY, Long.toString(expiration));
        try { 
            this.securePreferencesSource.saveIntoEncryptedFile(props);
        } catch (IOException ex) {
            logger.warn("Exception while trying to save token", ex);
            return false;
        } catch (GeneralSecurityException ex) {
            logger.warn("Exception while trying to save token", ex);
            return false;
        }
        return true;
    }

    public Properties fetchToken() {
        try {
            logger.info("Checking token " + this.securePreferencesSource.getFilePath()); 
            if (this.securePreferencesSource.isAvailable()) {
                Properties tokenProperties = this.securePreferencesSource.loadFromEncryptedFile();
                tokenProperties = verifyProperties(tokenProperties);
                // An expired token, or one without a parseable expiry, is deleted here, so a
                // directory scan removes stale tokens as it goes.
                if (tokenProperties == null) { // invalid token
                    logger.info("Token found, not verified");
                    consumeToken();
                }
                else {
                    logger.info("Token found, verified");
                }
                return tokenProperties;
            }
            logger.info("Token not found");
            return null;
        } catch (IOException ex) {
            logger.warn("Exception while trying to load token", ex);
            return null;
        } catch (GeneralSecurityException ex) {
            logger.warn("Exception while trying to load token", ex);
            return null;
        }
    }

    public void consumeToken() {
        logger.info("Consuming token " + this.securePreferencesSource.getFilePath());
        boolean deleted = this.securePreferencesSource.removeEncryptedFile();
        if (!deleted) {
            logger.warn("Could not remove consumed token");
        }
    }

    /**
     * Releases any hold the source has on the file without deleting it; for
     * SecurePreferencesSourceImpl this does nothing.
     */
    public void releaseToken() {
        logger.info("Releasing token " + this.securePreferencesSource.getFilePath());
        this.securePreferencesSource.releaseEncryptedFile();
    }

    /**
     *
     * @param props decrypted token properties
     * @return props if token is valid, or null
     */
    protected Properties verifyProperties(Properties props) {
        if (props == null) {
            return null;
        }
        String expiresStr = props.getProperty(EXPIRES_PROPERTY);
        if (expiresStr == null) {
            logger.warn("Token file exists, but expiration is not found");
            return null;
        }
        try {
            long expires = Long.valueOf(expiresStr);
            // The expiry instant itself still counts as valid; e.g. an expiry of 1000 is accepted
            // at time 1000 and rejected at 1001.
            if (expires >= System.currentTimeMillis()) {
                return props;
            }
            else {
                logger.warn("Autorestart token expired @" + expires + ", current time " + System.currentTimeMillis());
                return null;
            }
        }
        catch (NumberFormatException exc) {
            logger.warn("Could not parse the expiration");
            return null;
        }
    }


}
