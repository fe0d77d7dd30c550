/*
 * Stores a Properties object in one file encrypted through CryptoManager, without any file
 * locking. Saving serializes the properties to bytes, encrypts them and overwrites the file;
 * loading reads the file through Utility.getBytesFromFile with the size limit, decrypts it and
 * parses the result.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

public class SecurePreferencesSourceImpl implements SecurePreferencesSource {
    private final File file;
    private final String filePath;
    private final int maxFileSize;

    public SecurePreferencesSourceImpl(final String filePath, final int maxFileSize) {
        this.filePath = filePath;
        this.maxFileSize = maxFileSize;
        this.file = new File(filePath);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getMaxFileSize() {
        return maxFileSize;
    }

    public boolean removeEncryptedFile() {
        return this.file.delete();
    }

    /**
     * Nothing is held on the file between calls, so there is nothing to release.
     */
    public void releaseEncryptedFile() {
    }

    public boolean isAvailable() {
        // Only existence and readability are checked; whether the content is valid shows up later,
        // on load.
        return this.file.exists() && this.file.canRead();
    }

    public Properties loadFromEncryptedFile() throws IOException, GeneralSecurityException {
        byte[] encryptedContents = Utility.getBytesFromFile(this.file, this.maxFileSize);
        byte[] contents = decrypt(encryptedContents);
        Properties props = new Properties();
        // Properties.load reads the decrypted bytes as ISO 8859-1, the same encoding
        // Properties.store uses when saving.
        props.load(new ByteArrayInputStream(contents));
        return props;
    }

    /**
     * Saves properties into file, encrypting file's contents.
     */
    public void saveIntoEncryptedFile(Properties props) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The header holds the save time; it is written as a comment line, so loading ignores it.
        props.store(outputStream, "Secure Preferences @" + System.currentTimeMillis());
        byte[] contents = outputStream.toByteArray();
        byte[] encryptedContents = encrypt(contents);
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file, so the new content replaces any
            // previous token.
            fos = new FileOutputStream(this.file);
            fos.write(encryptedContents);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    // close failures are ignored
                }
            }
        }
    }

    private static byte[] encrypt(byte[] input) throws GeneralSecurityException {
        // A null input passes through as null instead of reaching CryptoManager; decrypt does the
        // same.
        if (input == null) {
            return null;
        }
        return CryptoManager.getInstance().encrypt(input, (byte)5);
    }

    private static byte[] decrypt(byte[] input) throws GeneralSecurityException {
        if (input == null) {
            return null;
        }
        return CryptoManager.getInstance().decrypt(input, (byte)5);
    }
}
