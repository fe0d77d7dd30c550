package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.collections.JrArrays;
import com.caldadex.ana.utils.reflect.ClassUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.zip.DeflaterOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This base class can be used for implementations of the {@link GfiObjectOutput} interface. An instance of this
 * class will take a byte-oriented output stream.
 * <p/>
 * Subclasses must implement the writeObject() method.
 * <p/>
 */
public abstract class GFIAbstractOutputStream extends UnsyncBufferedOutputStream implements GfiObjectOutput {


	protected static final Logger logger_ = LoggerFactory.getLogger(GFIAbstractOutputStream.class);
	protected final GFIObjectIO gfiObjectIO_;
	private boolean symbolsEnabled = true;

	/**
	 * Constructs the object and delegates the responsibility on marshal/unmarshal objects to the GFIObjectIO provided.
	 *
	 * @param os         the underlying output stream
	 * @param gfiObjectIO the GFIObjectIO to use for object marshalling and unmarshalling
	 * @throws GFIMarshalException if the GFIObjectIO has not been properly configured
	 */
	public GFIAbstractOutputStream(OutputStream os, GFIObjectIO gfiObjectIO) throws GFIMarshalException {
		super(os, 2048);
		// The check runs before the field is set, so an unconfigured GFIObjectIO fails the
		// constructor with GFIMarshalException.
		gfiObjectIO.assertPTConfigured();
		gfiObjectIO_ = gfiObjectIO;
	}

	/**
	 * Notifies the underlying output stream that no more data will be written to the stream. If the underlying output
	 * stream is a DeflaterOutputStream, it finishes writing the compressed data. Note that this method does not close
	 * the underlying stream.
	 *
	 * @throws IOException
	 */
	public final void finish() throws IOException {
		// Buffered bytes are flushed first, then the underlying stream is finished.
		flush();
		if (out instanceof DeflaterOutputStream) {
			((DeflaterOutputStream) out).finish();
		}
	}

	/**
	 * Writes a boolean to the stream.
	 */
	@Override
	public final void writeBoolean(boolean v) throws IOException {
		write(v ? 1 : 0);
	}

	/**
	 * Writes an 8-bit byte to the stream.
	 */
	@Override
	public final void writeByte(int v) throws IOException {
		write(v);
	}

	/**
	 * Writes a 16-bit short to the stream.
	 */
	@Override
	public final void writeShort(int value) throws IOException {
		// The top two bits of the first byte pick the form. 00 is 0..63 in one byte, 01 is -1..-64
		// in one byte, 10 is two bytes with 0x20 set for negatives, and 11 (0xC0) is a marker
		// followed by two bytes.
		if (value >= 0) { // value is positive or zero
			// values in the range 0..63 are stored right away in one byte
			if (value <= 63) { // ....111111 => 00111111
				write((byte) value);
			} else if (value <= 8191) { // values in 64..8191 are stored in two
				// bytes
				write((byte) (((value >> 8) & 0xFF) | 0x80));
				// For example 300 (0x012C) is written as 0x81 0x2C.
				write(value & 0xFF);
			} else {
				// marker byte followed by the full 16 bits
				write(0xC0);
				// Only the low 16 bits of value are written after the marker.
				write((value >> 8) & 0xFF);
				write(value & 0xFF);
			}
		} else { // value is negative
			// -1 becomes 0x7F and -64 becomes 0x40, so these never overlap the 0x00..0x3F positive
			// range.
			if (value >= -64) { // values in -1..-64 are stored in one byte as
				// the two's complement of the 7 least significant bits
				write(value & 0x7F);
			} else if (value >= -8192) { // otherwise, two bytes
				// Clearing bit 0x40 keeps the 10 prefix while the sign-extended 0x20 bit stays
				// set; -100 (0xFF9C) is written as 0xBF 0x9C.
				write(((value >> 8) & 0xFF) & 0xBF);
				write(value & 0xFF);
			} else {
				write(0xC0);
				write((value >> 8) & 0xFF);
				write(value & 0xFF);
			}
		}
	}

	/**
	 * Writes a 16-bit char to the stream.
	 */
	@Override
	public final void writeChar(int v) throws IOException {
		// A char is passed as a positive int, so one above 0x1FFF takes the marker form; 0x9C40
		// becomes 0xC0 0x9C 0x40.
		writeShort(v);
	}

	/**
	 * Writes a 32-bit int to the stream.
	 */
	@Override
	public final void writeInt(int value) throws IOException {
		// The first byte holds the sign in bit 0x80, the number of bytes that follow in bits 0x70,
		// and the top bits of the magnitude in the low nibble.
		byte firstByte = (byte) 0;
		// Negating MIN_VALUE overflows, so it is written as code 0x40 and the raw bytes 0x80 00 00
		// 00, without the sign flag.
		if (value == Integer.MIN_VALUE) { // the only value that does not have
			// a positive representation
			write(0x40); // encode by hand
			write(0x80);
			write(0);
			write(0);
			write(0);
			return;
		}
		if (value < 0) { // negative values are stored as their absolute value
			// with the sign bit set
			value = -value; // get absolute value
			firstByte = (byte) 0x80; // set the sign bit
		}
		// Bounds are strict, so 15 already needs two bytes (0x10 0x0F). 300 (0x12C) is 0x11 0x2C
		// and -300 is 0x91 0x2C.
		if (value < 15) { // value can be fully stored within first byte
			write((firstByte | (value & 0x0F)));
		} else if (value < 4095) {
			write((firstByte | 0x10 | ((value >> 8) & 0x0F)));
			write((value & 0xFF));
		} else if (value < 1048575) {
			write((firstByte | 0x20 | ((value >> 16) & 0x0F)));
			// The cast binds before the mask here; the mask still yields a byte in 0..255.
			write((byte) (value >> 8) & 0xFF);
			write((value & 0xFF));
		} else if (value < 268435455) {
			write((firstByte | 0x30 | ((value >> 24) & 0x0F)));
			write(((byte) (value >> 16) & 0xFF));
			write(((value >> 8) & 0xFF));
			write((value & 0xFF));
		} else { // value does not fit in lower 28 bits, must use the whole four
			// byte group
			write((firstByte | 0x40));
			write(((value >> 24) & 0xFF));
			write(((value >> 16) & 0xFF));
			write(((value >> 8) & 0xFF));
			write((value & 0xFF));
		}
	}

	/**
	 * Writes a 64-bit long to the stream.
	 */

	@Override
	public final void writeLong(long value) throws IOException {
		// Same header layout as writeInt, with length codes 0x10 to 0x60 giving one to six extra
		// bytes; the 0x70 form carries all eight magnitude bytes.
		byte firstByte = (byte) 0;
		if (value == Long.MIN_VALUE) { // no positive representation: code 0x70 and its eight raw bytes
			write(0x70);
			write8Bytes(value);
			return;
		}
		if (value < 0) { // negative values are stored as their absolute value
			// with the sign bit set
			value = -value; // get absolute value
			firstByte = (byte) 0x80; // set the sign bit
		}
		if (value < 15) { // value can be fully stored within first byte
			write((byte) (firstByte | (value & 0x0F)));
		} else if (value < 4095) {
			write((byte) (firstByte | 0x10 | ((value >> 8) & 0x0F)));
			write((byte) (value & 0xFF));
		} else if (value < 1048575) {
			write((byte) (firstByte | 0x20 | ((value >> 16) & 0x0F)));
			write((byte) (value >> 8) & 0xFF);
			write((byte) (value & 0xFF));
		} else if (value < 268435455) {
			write((byte) (firstByte | 0x30 | ((value >> 24) & 0x0F)));
			write((byte) (value >> 16) & 0xFF);
			write((byte) ((value >> 8) & 0xFF));
			write((byte) (value & 0xFF));
		} else if (value < 68719476735L) {
			write((byte) (firstByte | 0x40 | ((value >> 32) & 0x0F)));
			write((byte) (value >> 24) & 0xFF);
			write((byte) ((value >> 16) & 0xFF));
			write((byte) ((value >> 8) & 0xFF));
			write((byte) (value & 0xFF));
		} else if (value < 17592186044415L) {
			write((byte) (firstByte | 0x50 | ((value >> 40) & 0x0F)));
			write((byte) (value >> 32) & 0xFF);
			write((byte) ((value >> 24) & 0xFF));
			write((byte) ((value >> 16) & 0xFF));
			write((byte) ((value >> 8) & 0xFF));
			write((byte) (value & 0xFF));
		} else if (value < 4503599627370495L) {
			write((byte) (firstByte | 0x60 | ((value >> 48) & 0x0F)));
			write((byte) (value >> 40) & 0xFF);
			write((byte) ((value >> 32) & 0xFF));
			write((byte) ((value >> 24) & 0xFF));
			write((byte) ((value >> 16) & 0xFF));
			write((byte) ((value >> 8) & 0xFF));
			write((byte) (value & 0xFF));
		} else if (value < 1152921504606846975L) {
			// marker byte followed by all eight bytes
			write((byte) (firstByte | 0x70));
			write((byte) ((value >> 56) & 0xFF));
			write((byte) ((value >> 48) & 0xFF));
			write((byte) ((value >> 40) & 0xFF));
			write((byte) ((value >> 32) & 0xFF));
			write((byte) ((value >> 24) & 0xFF));
			write((byte) ((value >> 16) & 0xFF));
			write((byte) ((value >> 8) & 0xFF));
			write((byte) (value & 0xFF));
		} else {
			write(firstByte | (byte) 0x70);
			write((byte) ((value >> 56) & 0xFF));
			write((byte) ((value >> 48) & 0xFF));
			write((byte) ((value >> 40) & 0xFF));
			write((byte) ((value >> 32) & 0xFF));
			write((byte) ((value >> 24) & 0xFF));
			write((byte) ((value >> 16) & 0xFF));
			write((byte) ((value >> 8) & 0xFF));
			write((byte) (value & 0xFF));
		}
	}

	/**
	 * Writes a 32-bit float to the stream.
	 */
	@Override
	public final void writeFloat(float v) throws IOException {
		// Widening keeps the float's binary error. 0.1f becomes about 0.10000000149, which is
		// 1.5e-9 off any multiple of 0.01 or 0.001, so it is written as a header and eight raw
		// bytes.
		writeDouble(v);
	}

	/**
	 * Writes a 64-bit double to the stream. Values that are multiples of 0.01 or 0.001 are stored as scaled integers;
	 * other values are stored as their raw eight bytes.
	 */
	@Override
	public final void writeDouble(double value) throws IOException {
		// Header byte: 0x80 is the sign, 0x10 zero, 0x20 infinity, 0x40 NaN and 0x08 thousandths
		// rather than hundredths. The low three bits give the count (1..7) of scaled magnitude
		// bytes that follow. A header with no count bits is followed by the raw eight bytes.
		long lval = Double.doubleToLongBits(value);
		byte firstByte = (byte) 0;
		if ((lval & 0x8000000000000000L) != 0) { // extract sign bit
			// firstByte is a byte, so this leaves 0x80 in it. Later ORs sign-extend it to int, and
			// by the OutputStream contract write(int) keeps only the low eight bits, e.g. 0x90 for
			// -0.0.
			firstByte |= 0xFFFFFF80;
			// The sign travels only in the header, so any raw eight bytes written later hold the
			// magnitude.
			lval ^= 0x8000000000000000L; // remove sign bit
			value = -value;
		}
		int binExp = (int) ((lval & 0x7FF0000000000000L) >> 52);
		long fractBits = lval & 0xFFFFFFFFFFFFFL;
		if (binExp == 0x7ff) {
			// IEEE infinity or not-a-number
			write(firstByte | (fractBits == 0 ? 0x20 : 0x40));
			return;
		} else if (binExp == 0 && fractBits == 0) {
			// floating point zero
			write(firstByte | 0x10);
			return;
		}

		// A value within 1e-10 of a multiple of 0.01 counts as exact. 0.1 + 0.2
		// (0.30000000000000004) is written as 30 hundredths, 0x01 0x1E, and 12.34 as 0x02 0x04
		// 0xD2.
		double rem = Math.IEEEremainder(value, 0.01);

		if (Math.abs(rem) < 1e-10 && value >= 1e-10) {
			long mval = Math.round((value / 0.01));
			if (mval <= 0xFF) {
				write((firstByte | 0x01));
				write((byte) mval);
			} else if (mval <= 0xFFFF) {
				write((firstByte | 0x02));
				write((byte) ((mval >> 8) & 0xFF));
				write((byte) mval);
			} else if (mval <= 0xFFFFFF) {
				write((firstByte | 0x03));
				write((byte) ((mval >> 16) & 0xFF));
				write((byte) ((mval >> 8) & 0xFF));
				write((byte) mval);
			} else if (mval <= 0xFFFFFFFF) {
				write((firstByte | 0x04));
				write((byte) ((mval >> 24) & 0xFF));
				write((byte) ((mval >> 16) & 0xFF));
				write((byte) ((mval >> 8) & 0xFF));
				write((byte) mval);
			} else if (mval <= 0xFFFFFFFFFFL) {
				write((firstByte | 0x05));
				write((byte) ((mval >> 32) & 0xFF));
				write((byte) ((mval >> 24) & 0xFF));
				write((byte) ((mval >> 16) & 0xFF));
				write((byte) ((mval >> 8) & 0xFF));
				write((byte) mval);
			} else if (mval <= 0xFFFFFFFFFFFFL) {
				write((firstByte | 0x06));
				write((byte) ((mval >> 40) & 0xFF));
				write((byte) ((mval >> 32) & 0xFF));
				write((byte) ((mval >> 24) & 0xFF));
				write((byte) ((mval >> 16) & 0xFF));
				write((byte) ((mval >> 8) & 0xFF));
				write((byte) mval);
			} else if (mval <= 0xFFFFFFFFFFFFFFL) {
				write((firstByte | 0x07));
				write((byte) ((mval >> 48) & 0xFF));
				write((byte) ((mval >> 40) & 0xFF));
				write((byte) ((mval >> 32) & 0xFF));
				write((byte) ((mval >> 24) & 0xFF));
				write((byte) ((mval >> 16) & 0xFF));
				write((byte) ((mval >> 8) & 0xFF));
				write((byte) mval);
			} else {
				write(firstByte & 0x80);
				write8Bytes(lval);
			}
		} else {
			// Thousandths are tried only after hundredths fail; 1.234 becomes 1234 with header
			// 0x0A, then 0x04 0xD2.
			rem = Math.IEEEremainder(value, 0.001);
			if (Math.abs(rem) < 1e-10 && value >= 1e-10) {
				long mval = Math.round((value / 0.001));
				firstByte |= 0x00000008;
				if (mval <= 0xFF) {
					write((firstByte | 0x01));
					write((byte) mval);
				} else if (mval <= 0xFFFF) {
					write((firstByte | 0x02));
					write((byte) ((mval >> 8) & 0xFF));
					write((byte) mval);
				} else if (mval <= 0xFFFFFF) {
					write((firstByte | 0x03));
					write((byte) ((mval >> 16) & 0xFF));
					write((byte) ((mval >> 8) & 0xFF));
					write((byte) mval);
				} else if (mval <= 0xFFFFFFFF) {
					write((firstByte | 0x04));
					write((byte) ((mval >> 24) & 0xFF));
					write((byte) ((mval >> 16) & 0xFF));
					write((byte) ((mval >> 8) & 0xFF));
					write((byte) mval);
				} else if (mval <= 0xFFFFFFFFFFL) {
					write((firstByte | 0x05));
					write((byte) ((mval >> 32) & 0xFF));
					write((byte) ((mval >> 24) & 0xFF));
					write((byte) ((mval >> 16) & 0xFF));
					write((byte) ((mval >> 8) & 0xFF));
					write((byte) mval);
				} else if (mval <= 0xFFFFFFFFFFFFL) {
					write((firstByte | 0x06));
					write((byte) ((mval >> 40) & 0xFF));
					write((byte) ((mval >> 32) & 0xFF));
					write((byte) ((mval >> 24) & 0xFF));
					write((byte) ((mval >> 16) & 0xFF));
					write((byte) ((mval >> 8) & 0xFF));
					write((byte) mval);
				} else if (mval <= 0xFFFFFFFFFFFFFFL) {
					write((firstByte | 0x07));
					write((byte) ((mval >> 48) & 0xFF));
					write((byte) ((mval >> 40) & 0xFF));
					write((byte) ((mval >> 32) & 0xFF));
					write((byte) ((mval >> 24) & 0xFF));
					write((byte) ((mval >> 16) & 0xFF));
					write((byte) ((mval >> 8) & 0xFF));
					write((byte) mval);
				} else {
					write(firstByte & 0x80);
					write8Bytes(lval);
				}
			} else {
				// No count bits are set, which marks the raw form: header 0x00 or 0x80, then the
				// eight bits of the magnitude.
				write(firstByte);
				write8Bytes(lval);
			}
		}
	}

	/**
	 * Writes the given long as eight bytes, most significant byte first.
	 *
	 * @param mval the bits to write
	 * @throws IOException
	 */
	private void write8Bytes(long mval) throws IOException {
		write((byte) ((mval >> 56) & 0xFF));
		write((byte) ((mval >> 48) & 0xFF));
		write((byte) (mval >> 40) & 0xFF);
		write((byte) (mval >> 32) & 0xFF);
		write((byte) (mval >> 24) & 0xFF);
		write((byte) ((mval >> 16) & 0xFF));
		write((byte) (mval >> 8) & 0xFF);
		write((byte) mval);
	}

	/**
	 * Writes a string into the stream as a sequence of 8-bit characters, without any length information. The length
	 * must be know when read back.
	 */
	@Override
	public final void writeBytes(String s) throws IOException {
		int len = s.length();
		for (int i = 0; i < len; i++) {
			// The cast keeps only the low eight bits of each char.
			write((byte) s.charAt(i));
		}
	}

	/**
	 * Writes a string into the stream as a sequence of 16-bit characters, without any length information. The length
	 * must be known when read back.
	 */
	@Override
	public final void writeChars(String s) throws IOException {
		int len = s.length();
		for (int i = 0; i < len; i++) {
			int v = s.charAt(i);
			write((v >>> 8) & 0xFF);
			write((v >>> 0) & 0xFF);
		}
	}

	/**
	 * Method to write strings. It simply redirects everything to {@link #writeUTF(String)}.
	 *
	 * @param string
	 * @throws IOException
	 */
	@Override
	public final void writeString(String string) throws IOException {
		writeUTF(string);
	}

	/**
	 * This method uses a mixed 8-bit and 16-bit character format. The string is prefixed by a one to three byte header
	 * holding the string length. If the string uses only Latin-1 characters, the string is encoded as only 8-bit
	 * characters. String with characters outside the Latin-1 set 0x0000-0x00FF are encoded using 16-bit characters and
	 * therefore consume twice the number of bytes. The maximum string length that can be encoded is 524287 characters.
	 * <p/>
	 * A null string is represented by the single byte 0xFF.
	 *
	 * @throws IOException
	 */
	@Override
	public final void writeUTF(String string) throws IOException {
		if (string == null) {
			write(0xFF);
			return;
		}

		int len = string.length();
		// 524288 is 2^19: the three-byte header holds 3 + 16 length bits.
		if (len >= 524288) {
			throw new IOException("This method cannot be used for strings longer than 524287 symbols");
		}
		boolean dByte = false;
		// Length counts UTF-16 units. A char such as 0xE9 stays single-byte, while any char above
		// 0xFF, including each surrogate half, switches the whole string to two bytes per char.
		for (int i = 0; i < len; i++) {
			// if code point is not within Latin-1 range (00-FF)
			if (string.charAt(i) > 0xff) {
				// then the string must be encoded with two bytes
				dByte = true;
				break;
			}
		}
		// The largest possible first header byte is 0x77, so the 0xFF null marker is never read as
		// a length. An empty string is the single byte 0x00.
		if (len < 16) {
			// the length fits within the lower 4 bits of a single byte.
			// bit 0x40 flags doubly encoded characters.
			write(len | (dByte ? 0x40 : 0x00));
		} else if (len < 2048) {
			// the length fits within the lower 11 bits of two bytes,
			// flagged by bit 0x20.
			write(0x20 | (dByte ? 0x40 : 0x00) | ((len >> 8) & 0xFF));
			// For example, length 100 is written as 0x20 0x64.
			write(len & 0xFF);
		} else {
			// three bytes, flagged by bits 0x20 and 0x10.
			write(0x20 | (dByte ? 0x40 : 0x00) | 0x10 | ((len >> 16) & 0xFF));
			// Length 3000 (0x0BB8) is written as 0x30 0x0B 0xB8.
			write((len >> 8) & 0xFF);
			write(len & 0xFF);
		}
		if (dByte) {
			for (int i = 0; i < len; i++) {
				char c = string.charAt(i);
				write((c >> 8) & 0xFF);
				write(c & 0xFF);
			}
		} else {
			for (int i = 0; i < len; i++) {
				// Every char here is at most 0xFF, so writing its low eight bits loses nothing.
				write(string.charAt(i));
			}
		}
	}

	/**
	 * Writes a date into the stream. A null date is written as -1, so a time of -1 milliseconds is written as -2.
	 *
	 * @throws IOException
	 */
	@Override
	public final void writeDate(Date stamp) throws IOException {
		if (stamp == null) {
			writeLong(-1L);
		} else {
			long msec = stamp.getTime();
			// -1 is reserved for null, so an instant of -1 ms becomes -2 and cannot be told apart
			// from a real -2 ms.
			if (msec == -1) {
				msec = -2L;
			}
			writeLong(msec);
		}
	}

	/**
	 * Writes a byte array into the stream. An int preceeds the array that represents the array size. If the array is
	 * null, then writes only -1 as the header. Use this method if you want to store an array of bytes, but you
	 * know you will be working with encapsulated heterogeneous streams.
	 *
	 * @throws IOException
	 */
	@Override
	public final void writeByteArray(byte[] bytes) throws IOException {
		// -1 marks null, keeping it distinct from an empty array, whose header is the single byte
		// 0x00.
		if (bytes == null) {
			writeInt(-1);
		} else {
			writeInt(bytes.length);
			write(bytes);
		}
	}

	/**
	 * Writes a short array into the stream. An int preceeds the array that represents the array size. If the array is
	 * null, then only -1 is written out to the stream. Use this method if you know you will be working with
	 * encapsulated heterogeneous streams.
	 *
	 * @throws IOException
	 */
	final void writeShortArray(short[] value) throws IOException {
		if (value == null) {
			writeInt(-1);
		} else {
			writeInt(value.length);
			for (int aValue : value) {
				writeShort(aValue);
			}
		}
	}

	/**
	 * Writes an int array into the stream. An int preceeds the array that represents the array size. If the array is
	 * null, then only -1 is written out to the stream. Use this method if you know that the stream will be
	 * heterogeneous and contain other data and know how to read it back.
	 */
	@Override
	public final void writeIntArray(int[] value) throws IOException {
		if (value == null) {
			writeInt(-1);
		} else {
			writeInt(value.length);
			for (int aValue : value) {
				writeInt(aValue);
			}
		}
	}

	/**
	 * Writes an array of booleans into the stream An int preceeds the array that represents the array size. If the array
	 * is null, then only -1 is written out to the stream. Use this method if you know that the stream will be
	 * heterogeneous and contain other data and know how to read it back.
	 */
	@Override
	public final void writeBooleanArray(boolean[] value) throws IOException {
		if (value == null) {
			writeInt(-1);
		} else {
			writeInt(value.length);
			for (boolean aValue : value) {
				// Each element takes one byte, since writeInt of 0 or 1 fits in the first byte.
				writeInt(aValue ? 1 : 0);
			}
		}
	}

	/**
	 * Writes an array of doubles into the stream. An int preceeds the array that represents the array size. If the array
	 * is null, then only -1 is written out to the stream. Use this method if you know that the stream will be
	 * heterogeneous and contain other data and know how to read it back.
	 */
	@Override
	public final void writeDoubleArray(double[] value) throws IOException {
		if (value == null) {
			writeInt(-1);
		} else {
			writeInt(value.length);
			for (double aValue : value) {
				writeDouble(aValue);
			}
		}
	}

	/**
	 * Writes an array of longs into the stream. An int preceeds the array that represents the array size. If the array
	 * is null, then only -1 is written out to the stream. Use this method if you know that the stream will be
	 * heterogeneous and contain other data and know how to read it back.
	 */
	@Override
	public final void writeLongArray(long[] value) throws IOException {
		if (value == null) {
			writeInt(-1);
		} else {
			writeInt(value.length);
			for (long aValue : value) {
				writeLong(aValue);
			}
		}
	}

	/**
	 * Writes an array of Java objects into the stream. An int preceeds the array that represents the array size. If the
	 * array is null, then only -1 is written out to the stream. Use this method if you know that the stream will be
	 * heterogeneous and contain other data and know how to read it back.
	 *
	 * @throws IOException
	 */
	@Override
	public final void writeObjectArray(Object[] obj) throws IOException {
		if (obj == null) {
			writeInt(-1);
		} else {
			writeInt(obj.length);
			for (Object anObj : obj) {
				writeObject(anObj);
			}
		}
	}

	/**
	 * Writes a {@link java.util.Map} into the stream. The Map is serialized as a list of object pairs and terminated
	 * with one null as the key object. If the referenced Map is null then it is skipped, but the termination mark is
	 * still written. A null object is treated as an empty Map.
	 *
	 * @throws IOException
	 */
	@Override
	public final void writeMap(Map map) throws IOException {
		// A null map and an empty map produce the same bytes, and a null key inside the map is
		// written just like the terminator.
		if (map != null) {
			for (Object o : map.entrySet()) {
				java.util.Map.Entry entry = (java.util.Map.Entry) o;
				writeObject(entry.getKey());
				writeObject(entry.getValue());
			}
		}
		// terminates collection
		writeObject(null);
	}

	/**
	 * Writes a {@link java.util.Collection} into the stream. The Collection is serialized as its size followed by the
	 * sequence of its objects. Use this method if your collections contain Java objects of disjoint types or classes.
	 *
	 * @throws IOException
	 */
	@Override
	public final void writeCollection(Collection obj) throws IOException {
		// There is no null check: a null collection throws NullPointerException here, unlike the
		// array writers, which write -1.
		writeInt(obj.size());
		if (obj.size() > 0) {
			// RandomAccess lists are read by index; other collections are written in iteration
			// order.
			if (obj instanceof List && obj instanceof RandomAccess) {
				List list = (List) obj;
				int c = list.size();
				for (int i = 0; i < c; i++) {
					writeObject(list.get(i));
				}
			} else {
				for (Object anObj : obj) {
					writeObject(anObj);
				}
			}
		}
	}

	/**
	 * This method breaks the object into its components using Java reflection and marshalls them out to the stream.
	 * Each getter returned by {@link GFIObjectIO#getGetters(Class)} is invoked; primitive values are written with the
	 * matching primitive method, strings with writeSymbol() and all other values with writeObject().
	 */
	@Override
	public final void writeObjectProperties(Object obj) throws IOException {
		final Object[] param = JrArrays.EMPTY_ARRAY;
		// obj must not be null, or getClass() throws NullPointerException. The order of this array
		// is the order of the values in the stream.
		Method[] flist = GFIObjectIO.getGetters(obj.getClass());
		try {
			for (Method method : flist) {
				if (method.getReturnType() == byte.class) {
					// Unboxing passes the byte to write(int), so it takes exactly one byte.
					write(((Byte) method.invoke(obj, param)));
				} else if (method.getReturnType() == short.class) {
					writeShort(((Short) method.invoke(obj, param)));
				} else if (method.getReturnType() == int.class) {
					writeInt(((Integer) method.invoke(obj, param)));
				} else if (method.getReturnType() == long.class) {
					writeLong(((Long) method.invoke(obj, param)));
				} else if (method.getReturnType() == float.class) {
					// Floats are widened and written as doubles, as writeFloat does.
					writeDouble(((Float) method.invoke(obj, param)));
				} else if (method.getReturnType() == double.class) {
					writeDouble(((Double) method.invoke(obj, param)));
				} else if (method.getReturnType() == boolean.class) {
					writeBoolean(((Boolean) method.invoke(obj, param)));
				} else if (method.getReturnType() == String.class) {
					writeSymbol((String) method.invoke(obj, param));
				} else {
					final Object objToWrite = method.invoke(obj, param);
					writeObject(objToWrite);
				}
			}
		} catch (IllegalAccessException ex) {
			throw new GFIMarshalException(ex);
		} catch (InvocationTargetException ex) {
			// A getter's own exception is unwrapped, logged and rethrown; access failures above
			// are wrapped without logging.
			logger_.error("writeObjectProperties() failed!", ex.getTargetException());
			throw new GFIMarshalException(ex.getTargetException());
		}
	}

	/**
	 * Writes an object through Java Serialization into the stream as a byte array. A warning is logged if the class
	 * is not a known serialized class of the persistence table.
	 */
	@Override
	public void writeSerialized(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (logger_.isDebugEnabled()) {
			logger_.debug("creating lower standard ObjectOutput");
		}
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			oos.writeObject(obj);
			// flush() pushes the buffered object data into bos before its bytes are copied, and
			// close() runs even if writeObject fails.
			oos.flush();
		} finally {
			oos.close();
		}
		writeByteArray(bos.toByteArray());

		// The check runs after the bytes are written, so an unknown class only produces a warning
		// and the object is still sent.
		boolean knownCase = gfiObjectIO_.getPersistenceTable().isKnownSerializedClass(obj.getClass());

		// if it is not known, then output a warning
		if (!knownCase) {
			Long uidInUse = ClassUtils.determineUidInUse(obj);

			logger_.warn("WRITE SERIALIZED: explicitUid [" + uidInUse + "] " + obj.getClass() + ", marshallingTableUsed: [" +
					getGfiObjectIO().getPersistenceTable().getClass().getSimpleName()
					+ "]");
		}
	}

	@Override
	public int getRegisteredObjectCount() {
		// Always 0 in this class.
		return 0;
	}

	@Override
	public GFIObjectIO getGfiObjectIO() {
		return gfiObjectIO_;
	}

	@Override
	public boolean setSymbolsEnabled(boolean enabled) {
		// Returns the previous setting so a caller can restore it.
		boolean lastVal = symbolsEnabled;
		symbolsEnabled = enabled;
		return lastVal;
	}

	public boolean areSymbolsEnabled() {
		return symbolsEnabled;
	}

	// redirects everything to super()
	@Override
	public void write(byte[] b) throws IOException {
		super.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
	}

	@Override
	public void write(int b) throws IOException {
		super.write(b);
	}

	@Override
	public void close() throws IOException {
		super.close();
	}
}
