package com.caldadex.ana.utils.io.marshal;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 * Implements a ByteArrayOutputStream merging multiple blocks of output, just like
 * the original does, but allowing for gradual increase of byte buckets used to
 * store the bytes. Each byte array (except the last one) will be exactly
 * chunkSize bytes long.
 * 
 */
public class MultiByteArraysOutputStream extends java.io.OutputStream implements SelfWritingStream
{

	/**
	 * A constant used for creating more buckets of bytes. 
	 */
	protected final int chunkSize;

	/**
	 * The buffers where data is stored however it's always the same byte array
	 * that is written into until the current buffer is full
	 */
	protected byte[][] buf;

	/**
	 * The number of valid bytes in the buffers
	 */
	protected int count;

	/**
	 * Index of the bucket now being written. Every bucket before it is completely full.
	 */
	protected int currentBucket;

	/**
	 * the position in the current bucket
	 */
	protected int currentBucketCount;

	/**
	 * The total capacity provided
	 */
	protected int capacity;

	/**
	 * The maximum size of array to allocate. Some VMs reserve some header words
	 * in an array. Attempts to allocate larger arrays may result in
	 * OutOfMemoryError: Requested array size exceeds VM limit
	 */
	private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

	/**
	 * Creates a new byte array output stream.
	 * 
	 * The buffer capacity is initially 32 bytes, though its size
	 * increases if necessary.
	 * 
	 */
	public MultiByteArraysOutputStream()
	{
		// Starts with one 32-byte bucket, which grows in place until it reaches chunkSize.
		this(32, MultiByteArrayUtils.STD_CHUNK);
	}

	/**
	 * Creates a new byte array output stream, with a buffer capacity of the
	 * specified size, in bytes.
	 * 
	 * @param size
	 *            the initial size.
	 * @param chunkSize
	 *            the size of a single bucket of the internal 2d array List
	 * 
	 * @exception IllegalArgumentException
	 *                if size is negative or exceeds chunkSize.
	 */
	public MultiByteArraysOutputStream(int size, int chunkSize)
	{
		super();
		if (size < 0)
		{
			throw new IllegalArgumentException("Negative initial size: " + size);
		}

		// The first bucket must fit in one chunk, because only the last bucket ever grows toward
		// chunkSize.
		if (size > chunkSize)
		{
			throw new IllegalArgumentException("Initial size cannot exceed chunk size");
		}

		this.chunkSize = chunkSize;
		this.buf = new byte[1][size];
		this.capacity = buf[0].length;
		this.ensureCapacity(size);
		this.capacity = size;
	}

	/**
	 * Increases the capacity if necessary to ensure that it can hold at least the number of elements
	 * specified by the minimum capacity argument.
	 * 
	 * @param minCapacity
	 *            the desired minimum capacity
	 */
	private void ensureCapacity(int minCapacity)
	{
		// overflow-conscious code
		if (minCapacity - capacity > 0)
		{
			grow(minCapacity);
		}
	}

	/**
	 * Increases the capacity to ensure that it can hold at least the
	 * number of elements specified by the minimum capacity argument.
	 * 
	 * @param minCapacity
	 *            the desired minimum capacity
	 */
	private void grow(int minCapacity)
	{
		// overflow-conscious code
		int oldCapacity = capacity;
		// Doubling keeps growth amortised. For example, capacity 32 needing 33 becomes 64, still
		// inside the first bucket.
		int newCapacity = oldCapacity << 1;
		if (newCapacity - minCapacity < 0)
			newCapacity = minCapacity;
		if (newCapacity - MAX_ARRAY_SIZE > 0)
			newCapacity = hugeCapacity(minCapacity);

		int addTotalCapacity = newCapacity - oldCapacity;

		if (addTotalCapacity > 0)
		{// Must allocate new buffers
			final int lastBucket = buf.length - 1;
// First: how much the last bucket can still grow up to chunkSize
			final int addCapacity = Math.min(addTotalCapacity, chunkSize - buf[lastBucket].length);
// buffer data
			{
				byte[] interim = Arrays.copyOf(buf[lastBucket], buf[lastBucket].length + addCapacity);
				buf[lastBucket] = interim;
			}

			addTotalCapacity -= addCapacity;

// Second: add more buckets if needed
			if (addTotalCapacity > 0)
			{

				// For example, a full 1,000,000-byte bucket doubled to 2,000,000 adds one new
				// bucket of 1,000,000.
				int moreBuckets = MultiByteArrayUtils.numSlices(addTotalCapacity, chunkSize);

				buf = Arrays.copyOf(buf, buf.length + moreBuckets);

				for (int i = 0; i < moreBuckets; i++)
				{
					// The final new bucket takes only what is left, so it can be shorter than
					// chunkSize.
					buf[lastBucket + i + 1] = new byte[Math.min(chunkSize, addTotalCapacity)];
					addTotalCapacity -= buf[lastBucket + i + 1].length;
				}
			}

		}

		capacity = newCapacity;
	}

	private static int hugeCapacity(int minCapacity)
	{
		if (minCapacity < 0) // overflow
			throw new OutOfMemoryError();
		return minCapacity > MAX_ARRAY_SIZE ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
	}

	/**
	 * Writes the specified byte to this byte array output stream.
	 * 
	 * @param b
	 *            the byte to be written.
	 */
	@Override
	public synchronized void write(int b)
	{
// check file write capacity
		ensureCapacity(count + 1);

// check buffer capacity
		final int thisBucketRemains = buf[currentBucket].length - currentBucketCount;

		int writeToThisBucketLen = Math.min(1, thisBucketRemains);

// buffer is full go to the next one
		if (writeToThisBucketLen <= 0)
		{
			currentBucket++;
			currentBucketCount = 0;
		}

// set bucket value
		buf[currentBucket][currentBucketCount] = (byte) b;

		count += 1;

		currentBucketCount++;
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off to
	 * this byte array output stream.
	 * 
	 * @param b
	 *            the data.
	 * @param off
	 *            the start offset in the data.
	 * @param len
	 *            the number of bytes to write.
	 */
	@Override
	public synchronized void write(byte b[], int off, int len)
	{
		// Subtracting b.length keeps the bounds check correct even if off + len overflows.
		if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) - b.length > 0))
		{
			throw new IndexOutOfBoundsException();
		}

		// All space is reserved before copying, so the loop can move into later buckets without
		// checking capacity.
		ensureCapacity(count + len);

		int writeRemains = len;

// now this loop copies as many bytes as possible from the source bytes array
// to the internal bytes arrays, it may span multiple internal bucket arrays
		while (writeRemains > 0)
		{

// check buffer capacity
			final int thisBucketRemains = buf[currentBucket].length - currentBucketCount;

// minimum out of write requirement and bucket buffer capacity
			int writeToThisBucketLen = Math.min(writeRemains, thisBucketRemains);

			System.arraycopy(b, off, buf[currentBucket], currentBucketCount,
					writeToThisBucketLen);

			currentBucketCount += writeToThisBucketLen;
			writeRemains -= writeToThisBucketLen;
			off += writeToThisBucketLen;

// are there any remaining bytes to write to another array?			
			if (writeRemains > 0)
			{
				// The bucket index advances only while bytes remain, so after a write that ends
				// exactly on a bucket boundary, currentBucketCount equals the bucket's length.
				currentBucket++;
				currentBucketCount = 0;
			}

		}

		count += len;
	}

	/**
	 * Writes the complete contents of this byte array output stream to the
	 * specified output stream argument.
	 * 
	 * @param out
	 *            the output stream to which to write the data.
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	public synchronized void writeTo(OutputStream out) throws IOException
	{
		writeContentsInto(out);
	}

	/**
	 * Resets the count field of this byte array output stream to zero, so that
	 * all currently accumulated output in the output stream is discarded. The
	 * output stream can be used again, reusing the already allocated buffer
	 * space.
	 * 
	 */
	@Override
	public synchronized void reset()
	{
		// Buckets are kept for reuse. Old bytes stay in them but lie beyond count.
		count = 0;
		currentBucketCount = 0;
		currentBucket = 0;
	}

	/**
	 * Creates a newly allocated byte array. Its size is the current size of
	 * this output stream and the valid contents of the buffer have been copied
	 * into it.
	 * 
	 * @return the current contents of this output stream, as a byte array.
	 * @see java.io.ByteArrayOutputStream#size()
	 */
	@Override
	@Deprecated
	public synchronized byte[] toByteArray()
	{
		// combine covers every allocated bucket, including unused space. Truncating to count keeps
		// only the written bytes.
		return Arrays.copyOf(MultiByteArrayUtils.combine(buf), count);
	}

	@Override
	public synchronized byte[][] toByteArrays()
	{
		// Returns independent copies. The last array is trimmed to the bytes actually written, so
		// later writes do not show through.
		byte[][] copy = Arrays.copyOf(buf, currentBucket + 1);
		for (int i = 0; i < currentBucket; i++)
		{
			copy[i] = buf[i].clone();
		}

		copy[currentBucket] = Arrays.copyOf(copy[currentBucket], currentBucketCount);
		
		return copy;
	}

	/**
	 * Returns the current size of the buffer.
	 * 
	 * @return the value of the count field, which is the number of valid bytes in this output stream.
	 * @see java.io.ByteArrayOutputStream#count
	 */
	@Override
	public synchronized int size()
	{
		return count;
	}

	/**
	 * Converts the buffer's contents into a string decoding bytes using the platform's default character set. The length of the new <code>String</code> is a
	 * function of the character set, and hence may not be equal to the size of the buffer.
	 * 
	 * 
	 * @return String decoded from the buffer's contents.
	 */
	@Override
	public synchronized String toString()
	{
		// Decodes only the first count bytes. Unused capacity after them is ignored.
		return new String(MultiByteArrayUtils.combine(buf), 0, count);
	}

	/**
	 * Converts the buffer's contents into a string by decoding the bytes using the named charset.
	 * 
	 * @param charsetName
	 *            the name of the charset to use to decode the bytes
	 * @exception UnsupportedEncodingException
	 *                If the named charset is not supported
	 * @return String decoded from the buffer's contents.
	 */
	public synchronized String toString(String charsetName) throws UnsupportedEncodingException
	{
		return new String(MultiByteArrayUtils.combine(buf), 0, count, charsetName);
	}

	/**
	 * Converts the buffer's contents into a string, using the given value as the high byte of each character.
	 * 
	 * @param hibyte
	 *            the high byte of each resulting character
	 * @return String built from the buffer's contents.
	 * @deprecated This method does not properly convert bytes into characters. Use <code>toString(String charsetName)</code>
	 *             or <code>toString()</code> instead.
	 */
	@Deprecated
	public synchronized String toString(int hibyte)
	{
		return new String(MultiByteArrayUtils.combine(buf), hibyte, 0, count);
	}

	/**
	 * Closing this stream has no effect. The methods in this class can be called after the stream has been closed without generating an
	 * <tt>IOException</tt>.
	 */
	@Override
	public void close() throws IOException
	{
	}

	@Override
	public int getCapacity()
	{
		// Total allocated bytes, which can be more than size().
		return Stream.of(buf).mapToInt(bytes -> bytes.length).sum();
	}
	
	
	@Override
	public void writeContentsInto(OutputStream outputStream) throws IOException
	{
		// Full buckets are written whole. The current bucket is written only up to
		// currentBucketCount.
		for ( int i = 0; i < currentBucket; i ++ ) {
			outputStream.write( buf[i] );
		}
		
		outputStream.write( buf[currentBucket], 0, currentBucketCount );
	}

	@Override
	public void writeContentsInto(DataOutput dataOutput) throws IOException
	{
		for ( int i = 0; i < currentBucket; i ++ ) {
			dataOutput.write( buf[i] );
		}
		
		dataOutput.write( buf[currentBucket], 0, currentBucketCount );
	}

	@Override
	public void writeContentsInto(BytesMessage dataOutput) throws JMSException
	{
		for ( int i = 0; i < currentBucket; i ++ ) {
			dataOutput.writeBytes( buf[i] );
		}
		
		dataOutput.writeBytes( buf[currentBucket], 0, currentBucketCount );
	}	
	
	@Override
	public InputStream toInputStream()
	{
		// Built from a copy, so writes after this call are not visible in the returned stream.
		return new MultiByteArraysInputStream(toByteArrays());
	}
}
