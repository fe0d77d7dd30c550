package com.caldadex.ana.utils.io.marshal;

import java.io.InputStream;

/**
 * Reads a list of byte arrays, such as the chunks of {@link MultiByteArraysOutputStream}, as one
 * stream. The arrays are read in place, not copied; empty arrays are skipped.
 */
public class MultiByteArraysInputStream extends InputStream
{
	private final byte[][] data;

	/** index of the array being read */
	private int bucket;

	/** position in that array */
	private int pos;

	/** bytes left in the whole stream */
	private int remaining;

	public MultiByteArraysInputStream(byte[][] data)
	{
		this.data = data;
		this.remaining = MultiByteArrayUtils.calcByteLength(data);
	}

	/**
	 * Moves past used-up arrays; only called while bytes remain, so an array with data follows.
	 */
	private void nextBucket()
	{
		while (pos >= data[bucket].length) {
			bucket++;
			pos = 0;
		}
	}

	@Override
	public int read()
	{
		if (remaining <= 0) {
			return -1;
		}
		nextBucket();
		remaining--;
		return data[bucket][pos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len)
	{
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (remaining <= 0) {
			return -1;
		}
		int done = 0;
		while (done < len && remaining > 0) {
			nextBucket();
			int n = Math.min(len - done, data[bucket].length - pos);
			System.arraycopy(data[bucket], pos, b, off + done, n);
			pos += n;
			done += n;
			remaining -= n;
		}
		return done;
	}

	@Override
	public int available()
	{
		return remaining;
	}
}
