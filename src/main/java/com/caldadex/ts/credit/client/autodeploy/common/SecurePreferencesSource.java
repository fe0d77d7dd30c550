/*
 * Abstracts one encrypted properties file: its path and size limit, a readability check, encrypted
 * loading and saving, deletion, and release without deletion.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

public interface SecurePreferencesSource {
    String getFilePath();

    int getMaxFileSize();

    boolean removeEncryptedFile();

    void releaseEncryptedFile();

    boolean isAvailable();

    Properties loadFromEncryptedFile() throws IOException, GeneralSecurityException;

    void saveIntoEncryptedFile(Properties props) throws IOException, GeneralSecurityException;
    
}
