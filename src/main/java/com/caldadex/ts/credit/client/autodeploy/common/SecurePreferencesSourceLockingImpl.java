/*
 * Keeps a Properties set in an encrypted file that one process at a time can hold, using an
 * exclusive file lock taken through a RandomAccessFile. The open handle is the shared state:
 * lazyOpenFile sets it only when tryLock succeeds, and it stays open, keeping the lock, until
 * closeFile, releaseEncryptedFile or removeEncryptedFile clears it. isAvailable and
 * loadFromEncryptedFile leave the lock held, while saveIntoEncryptedFile opens, writes and closes
 * in one call, so a caller must release after a read before it can save.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.GeneralSecurityException;
import java.util.Properties;

public class SecurePreferencesSourceLockingImpl implements SecurePreferencesSource
{
    private final File file;
    /**
     * Non-null exactly while this object holds the lock; the lock lasts as long as this handle is
     * open.
     */
    private RandomAccessFile randomAccessFile;
    private final String filePath;
    private final int maxFileSize;

    public SecurePreferencesSourceLockingImpl(String filePath, int maxFileSize)
    {
        this.filePath = filePath;
        this.maxFileSize = maxFileSize;
        this.file = new File(filePath);
    }

    // -- use RandomAccessFile BLOCK --

    protected boolean lazyOpenFile()
    {
        // Reuses the handle that already holds the lock, so repeated calls never try to lock
        // twice.
        if (this.randomAccessFile != null)
            return true;

        try {
            // Mode "rw" creates the file if it is missing and gives the writable channel that an
            // exclusive lock needs.
            RandomAccessFile raf = new RandomAccessFile(this.file, "rw");
            FileChannel channel = raf.getChannel();
            // tryLock returns null at once when another process holds the lock, so a busy file
            // gives false instead of blocking.
            FileLock lock =  channel.tryLock();
            if (lock != null)
            {
                this.randomAccessFile = raf;
                return true;
            }
            else
            {
                raf.close();
                this.randomAccessFile = null;
                return false;
            }
        } catch (IOException e) {
            this.randomAccessFile = null;
            return false;
        }
    }

    protected void closeFile()
    {
        if (this.randomAccessFile == null)
            return;
        try {
            // Closing the file releases its lock; a failed close is ignored and the handle is
            // still dropped so the next open starts fresh.
            this.randomAccessFile.close();
        } catch (IOException e) {
        }
        this.randomAccessFile = null;
    }

    // -- END use RandomAccessFile BLOCK --

    @Override
    public String getFilePath()
    {
        return this.filePath;
    }

    @Override
    public int getMaxFileSize()
    {
        return this.maxFileSize;
    }

    @Override
    public void releaseEncryptedFile()
    {
        closeFile();
    }

    @Override
    public boolean removeEncryptedFile()
    {
        if (this.randomAccessFile != null)
        {
            try {
                // When this object holds the lock, the contents are truncated first, so the file
                // is left empty even if the later delete returns false.
                this.randomAccessFile.setLength(0);
            } catch (IOException e) {
            }
            try {
                this.randomAccessFile.close();
            } catch (IOException e) {
            }
            this.randomAccessFile = null;
        }

        return this.file.delete();
    }

    /**
     * Test whether this Secure Preferences Source is available for read and write operations (ie it's not in use by another process)
     * @return true if the source is available, false otherwise
     */
    @Override
    public boolean isAvailable()
    {
        // A missing or unreadable file is reported unavailable without opening it, so this check
        // never creates the file; a true result leaves the lock held.
        if (! this.file.exists() || ! this.file.canRead())
            return false;
        return this.lazyOpenFile();
    }

    @Override
    public Properties loadFromEncryptedFile() throws IOException, GeneralSecurityException
    {
        // Returns null, not an exception, when another process holds the lock.
        if (! this.lazyOpenFile())
            return null;
        byte[] encryptedContents = Utility.getBytesFromFile(this.randomAccessFile, this.maxFileSize);
        byte[] contents = decrypt(encryptedContents);

        Properties props = new Properties();
        props.load(new ByteArrayInputStream(contents));
        
        return props;
    }

    @Override
    public void saveIntoEncryptedFile(Properties props) throws IOException, GeneralSecurityException
    {
        // A handle still open from an earlier load or availability check must be released first;
        // with assertions on, the assert fires before the IOException.
        assert(this.randomAccessFile == null);
        if (this.randomAccessFile != null)
            throw new IOException("Cannot write a file that is being read");
        if (!lazyOpenFile())
            throw new IOException("Cannot open a file");
        try
        {
            // Only an empty file is written, so data is never appended or overwritten; a file just
            // created by the "rw" open counts as empty.
            if (this.randomAccessFile.length() > 0)
                throw new IOException("File is not empty");

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            props.store(outputStream, "Secure Preferences @" + System.currentTimeMillis());
            byte[] contents = outputStream.toByteArray();
            byte[] encryptedContents = encrypt(contents);
            this.randomAccessFile.write(encryptedContents);
        }
        finally
        {
            // The lock is released whether the write succeeds or throws.
            closeFile();
        }
    }

    private static byte[] encrypt(byte[] input) throws GeneralSecurityException
    {
        if (input == null)
            return null;
        // Encrypt and decrypt give CryptoManager the same byte argument; a null input passes
        // through as null.
        return CryptoManager.getInstance().encrypt(input, (byte) 5);
    }

    private static byte[] decrypt(byte[] input) throws GeneralSecurityException
    {
        if (input == null)
            return null;
        return CryptoManager.getInstance().decrypt(input, (byte) 5);
    }
}
