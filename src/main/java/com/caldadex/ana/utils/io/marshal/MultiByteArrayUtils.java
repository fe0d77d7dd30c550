package com.caldadex.ana.utils.io.marshal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Splits a byte array into chunks
 * 
 *
 */
public class MultiByteArrayUtils
{
	public static final int DEFAULT_STD_CHUNK = 1000000;
	
	public static final String IO_BYTE_ARRAY_CHUNK_BYTES_PROP = "io.byte.array.chunk.bytes";
	
// 1MB chunks are good for network,
// intermediate garbage collection, 
// joining and splitting
	public static final int STD_CHUNK = Integer.parseInt(
			               System.getProperty(IO_BYTE_ARRAY_CHUNK_BYTES_PROP, 
					                                String.valueOf(DEFAULT_STD_CHUNK)));
	
	
	
	
	/**
	 * Slices the byte array into  arrays each no longer than chunkSize bytes
	 * @return array 
	 */
	public static byte[][] slice(byte[] data, int chunkSize)
	{
// trivial case if data are small enough
		if (data.length < chunkSize) {
			// Data shorter than chunkSize is returned as the same array, not a copy. Empty data
			// gives one empty chunk.
			return new byte[][] { data };
		}
		
		int chunks = MultiByteArrayUtils.numSlices(data.length, chunkSize); 
		byte[][] out = new byte[chunks][];
		
		for (int i = 0; i < chunks; i++) {
			// For example, 2,500,000 bytes in chunks of 1,000,000 give slices of 1,000,000,
			// 1,000,000 and 500,000.
			final int from = chunkSize * i;
			final int to = Math.min(chunkSize * (i + 1), data.length);
			
			out[i] = new byte[to - from];
			System.arraycopy(data, from, out[i], 0, to - from);
		} 
		
		
		assert data.length == calcByteLength(out);
		
		return out;
		
	}
	
	public static int calcByteLength(byte[][] data)
	{
		int len = 0;
		for (byte[] bytes: data) {
			len += bytes.length;
		}
		return len;
	}
	
	/**
	 * Combines two dimensional byte array into one continuous byte array
	 */
	public static byte[] combine(byte[][] data)
	{
		final int len = MultiByteArrayUtils.calcByteLength(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
		for (byte[] bytes : data) {
			try
			{
				// ByteArrayOutputStream.write does not throw IOException, so the catch block is
				// empty.
				bos.write(bytes);
			}
			catch (IOException e)
			{ 
				// never happens
			}
		}
		
		assert len == bos.size();
		
		return bos.toByteArray();
	}
	

	public static int numSlices(long total, int chunkSize)
	{
		// Rounds up, like a ceiling division: numSlices(2,500,000, 1,000,000) is 3. A chunkSize of
		// 0 throws ArithmeticException.
		int slices = (int) (total / chunkSize);
		slices += total % chunkSize > 0 ? 1 : 0;
		
		return slices;
	}


	/**
	 * Wraps byte array using standard chunk 
	 */
	public static SelfWriting.ByteArrayWrapper wrap(byte[] bytes)
	{
		// Uses STD_CHUNK, which is fixed when the class loads.
		return new SelfWriting.ByteArrayWrapper(bytes, STD_CHUNK);
	}

	public static SelfWriting.ByteArrayWrapper wrap(byte[][] bytes2d)
	{
		return new SelfWriting.ByteArrayWrapper(bytes2d);
	}
	
	/**
	 * Re-slices a two dimensional byte array into array of desired byte data buckets.  
	 * @param bytes2d
	 * @param newChunkSize The chunk size of the result like it was created by 
	 * {@linkplain MultiByteArrayUtils#slice(byte[],int)}
	 * @return 2 dimensional bucketed byte array of total lengths like 
	 * returned by {@linkplain MultiByteArrayUtils#slice(byte[],int)}
	 */
	public static byte[][] reslice(byte[][] bytes2d, final int newChunkSize)
	{
// total remaining length
		int len = calcByteLength(bytes2d);
// Result number of data packets
		final int packetNum = MultiByteArrayUtils.numSlices(len, newChunkSize);
// Resulting data packets
		byte[][] result = new byte[packetNum][];
// Which 2d byte bucket are we taking first byte from
		int srcByteArBucket = 0;
// And at what offset
		int srcBucketOffset = 0;
// so let's reslice	
		for (int i = 0; i < packetNum; i++) {
// where we are writing newly assigned bytes
			int targetBucketOffset = 0;
// how much should we write into the destination bucket
			int lengthInThisPacket = Math.min(newChunkSize, len - targetBucketOffset);
// ok data will be here	
			byte[] data = new byte[lengthInThisPacket];
// remaining lengths in the current packet that should be copied		
			int remainingLength = lengthInThisPacket;
// let's fill in data to our data bucket		
			while(remainingLength > 0) {
// how much do we copy from this byte array
				int writeNowLen = Math.min(remainingLength, bytes2d[srcByteArBucket].length - srcBucketOffset);
// copy writeNowLen bytes from srcByteArBucket starting with srcBucketOffset to bucket of result[i] at targetBucketOffset
				System.arraycopy(bytes2d[srcByteArBucket], srcBucketOffset, data, targetBucketOffset, writeNowLen);				
// let's update our counters
				remainingLength -= writeNowLen;
				srcBucketOffset += writeNowLen;
				targetBucketOffset +=writeNowLen;
// did we exhaust the byte array we were consuming?
				if (bytes2d[srcByteArBucket].length == srcBucketOffset)
				{
					// After a source array is used up, reading moves to the next one. Zero-length
					// sources copy nothing and are simply skipped.
					srcByteArBucket++;
					srcBucketOffset = 0;
// must automatically jump to the next byte array either
// because it has some data or because it's the last one	
				}				
			}
// well, let's store our precious bucket...
			result[i] = data;
// ... and update the total remaining length
			len -= lengthInThisPacket;
		}
// done, this is the result	 	 
	 return result;
	}
	
	
}
