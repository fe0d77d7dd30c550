package com.caldadex.ana.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * An abstract template for performing a synchronized operation between java processes.
 * A file named by lockFileName will be created on the filesystem.  A lock will be held on this
 * until run() completes; afterwards the file is deleted.
 * If running blocking, when the lock is acquired, run() [implemented by derived classes]
 * will be called,
 * and then the lock will be released.
 * If running non-blocking, if the lock is acquired run() [implemented by derived classes]
 * will be called, and then the lock will be released. otherwise an exception will be thrown
 * 
 *
 */
public abstract class SynchronizedInterProcess {
	
	private String lockFileName;
	private boolean tryMode;
	
	/**
	 * Set while the lock file is opened and the lock acquired, and cleared just before run(); it
	 * stays true if acquisition throws.
	 */
	private volatile boolean _inLockCode;
	
	public static final String LOCK_NOT_ACQUIRED = "Lock could not be acquired";
	
	/**
	 * constructor for BLOCKING  
	 * @param lockFileName
	 */
	protected SynchronizedInterProcess(String lockFileName){
		this.lockFileName = lockFileName;
	}
	
	/**
	 * Constructor for nonblocking tryMode
	 * @param lockFileName
	 * @param tryMode
	 */
	protected SynchronizedInterProcess(String lockFileName, boolean tryMode){
		this.lockFileName = lockFileName;
		this.tryMode = tryMode;
	}
	
	/**
	 * executes in a synchronized way with other processes on the machine
	 * @throws Exception
	 */
	public void go() throws Exception {
		File lockFile = null;
		RandomAccessFile raf = null;
		FileLock lock = null;
		try {
			_inLockCode = true;
			lockFile = new File(lockFileName);
			while (true) {
				// Mode "rw" creates the lock file when it is absent.
				raf = new RandomAccessFile(lockFile, "rw");
				FileChannel channel = raf.getChannel();
				if (tryMode) {
					// tryLock returns null when another process holds the lock; the IOException
					// carries LOCK_NOT_ACQUIRED so callers can match the message.
					lock = channel.tryLock();
					if (lock == null) {
						throw new IOException(LOCK_NOT_ACQUIRED);
					}				
				} else {
					lock = channel.lock();
				}
				// A non-empty file was unlinked by its last holder; lock the current one instead.
				if (raf.length() == 0) {
					break;
				}
				lock.release();
				lock = null;
				raf.close();
				raf = null;
			}
			_inLockCode = false;
			run();
		}
		finally {
			// Delete, release and close run in this order, whether run() returns or throws.
			// Only the holder deletes, and marks the unlinked file so waiters on it re-open the path.
			if (lock != null){
				if (lockFile.delete()) {
					raf.write(1);
				}
				lock.release();
			}
			if (raf != null){
				raf.close();
			}
		}
	}

	public abstract void run() throws Exception;

	public boolean isInLockCode() {
		return _inLockCode;
	}

}
