package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.ana.utils.crypto.EncryptedInputStream;
import com.caldadex.ana.utils.crypto.EncryptedOutputStream;
import com.caldadex.ana.utils.exception.ExceptionUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IOStreamHelper is responsible for correctly decorating ObjectInput, InputStream and OutputStream objects appropriate for the present GFIObject implementation strategy.
 */
public class IOStreamHelper {

    /**
     * Used to log status
     */
    private static final Logger logger__ = LoggerFactory.getLogger(IOStreamHelper.class);

    /**
     * Option bits written as the first byte of the stream header.
     */
    static final short OPTION_ENCRYPTED = 0x40;  // 64
    static final short OPTION_COMPRESSED = 0x80; // 128
    static final short OPTION_SER_GFI = 0x02; // 2
    static final short OPTION_SER_JAVA = 0x00; // 0

    /**
     * Parent GFIObjectIO to which this IOStreamHelper belongs
     */
    private GFIObjectIO gfiObjectIO;

    /**
     * Kill switch for compression
     */
    private transient boolean globalCompressionShutoff;


    /**
     * Constructor
     */
    public IOStreamHelper(GFIObjectIO _gfiObjectIO) {
        gfiObjectIO = _gfiObjectIO;

        /*
         * If compression shutoff is specified via a system property
         * then globalCompressionShutoff is set to true.
         */
        if(Boolean.parseBoolean(System.getProperty("shutoff.compression"))) {

            globalCompressionShutoff = true;
            if(logger__.isInfoEnabled())
                logger__.info( "Compression Shutoff" );
        }
    }

    /**
     * Utility method to wrap the byte array in a ByteArrayInputStream and pass off to further processing.
     * @param data
     * @param gfiObjectIO
     * @return ObjectInput
     * @throws IOException
     */
    public ObjectInput createObjectInput(byte[] data, GFIObjectIO gfiObjectIO) throws IOException{

    	return new IOStreamHelper(gfiObjectIO).createObjectInput(new ByteArrayInputStream(data));
    }
    /**
     * Utility method to wrap the byte array in a ByteArrayInputStream and pass off to further processing.
     * @param data
     * @return ObjectInput
     * @throws IOException
     */
    public ObjectInput createObjectInput(byte[] data) throws IOException{

        return createObjectInput(new ByteArrayInputStream(data));
    }

    /**
     * Inspects the header of the given InputStream and returns the correct type of reader depending on what kind of serialization is appropriate for this datastream
     * @param in
     * @return ObjectInput
     * @throws IOException
     */
    public ObjectInput createObjectInput(InputStream in) throws IOException {

        InputStream topStream = in;
        if(topStream.markSupported()) {
            topStream.mark(2);
        }
        else {
            topStream = new PushbackInputStream(topStream, 2);
        }
        int firstByteOfHeader = topStream.read();

        if (firstByteOfHeader == -1) {
            throw new EOFException("EOF encountered when reading data stream header!");
        }

        if(logger__.isDebugEnabled()) {
            logger__.debug( "first byte read: " + firstByteOfHeader + " 0x" + Integer.toHexString(firstByteOfHeader).toUpperCase(Locale.US) + " (" + generateBinaryStringWithSpaces(firstByteOfHeader, 1) + ")" );
        }

        // high byte of the java serialization magic (0xAC)
        final short leftHalfOfMagic = 0xAC;

        if(firstByteOfHeader == leftHalfOfMagic) { // a standard java serialized stream starts with the magic value
            // reading the next 8 bits does not necessarily mean that it is truly content from the stream .. it could be the attempt to completely read another header to determine that we are actually dealing with a java serialized stream

            int secondByteOfHeader = topStream.read();

            short combinedHeader = (short) ((firstByteOfHeader << 8) | secondByteOfHeader);

            if(logger__.isInfoEnabled()) {
                logger__.info( "first 2 bytes read: " + combinedHeader + " 0x" + Integer.toHexString(combinedHeader).toUpperCase(Locale.US) + " (" + generateBinaryStringWithSpaces(combinedHeader, 2) + ")" );
            }

            if(combinedHeader == ObjectStreamConstants.STREAM_MAGIC) {
                logger__.info( "found magic header.  pushing back all bytes and returning std ObjectInputStream" );

                if(topStream.markSupported()) {
                    topStream.reset();
                }
                else {
                    ((PushbackInputStream) topStream).unread(secondByteOfHeader);
                    ((PushbackInputStream) topStream).unread(firstByteOfHeader);
                }

                return new ObjectInputStreamWithGfiParent(topStream, gfiObjectIO);
            }
            else {
                logger__.warn( "magic header not found in stream ... only first half ... bizarre" );
                if(topStream.markSupported()) {
                    topStream.reset();
                    topStream.read();
                }
                else {
                    ((PushbackInputStream) topStream).unread(secondByteOfHeader);
                }
                // fall through to normal behavior of looking for options
            }
        }
        short gfiOptions = (short)firstByteOfHeader;

        boolean isStreamEncrypted = (gfiOptions & OPTION_ENCRYPTED) == OPTION_ENCRYPTED;
        boolean isStreamCompressed = (gfiOptions & OPTION_COMPRESSED) == OPTION_COMPRESSED;
        boolean isStreamGfiStyle = (gfiOptions & OPTION_SER_GFI) == OPTION_SER_GFI;

        if(logger__.isDebugEnabled()) {
            logger__.debug("isStreamEncrypted [" + isStreamEncrypted + "] isStreamCompressed [" + isStreamCompressed + "] isStreamGfiStyle [" + isStreamGfiStyle + "]");
        }

        if(isStreamEncrypted) {
            if(logger__.isDebugEnabled()) {
                logger__.debug("found OPTION_ENCRYPTED in " + in);
            }
            try {
                topStream = new EncryptedInputStream(topStream);
            } catch (GeneralSecurityException e) {
                throw ExceptionUtils.wrapWithIOException(e);
            }
        }
        else {
            logger__.debug("stream is not encrypted");
        }

        /*
         * Building the buffer in the input
         */
        if(isStreamCompressed) {
            if(logger__.isDebugEnabled()) {
                logger__.debug("found OPTION_COMPRESSED in " + in);
            }
            // we buffer the input based on how large the compressed stream is
            topStream = new GZIPInputStream(topStream);
            int bufferSize = 2048;
            if (in instanceof ByteArrayInputStream) {
                if (in.available() > 1024) {
                    logger__.debug("compressed stream of type ByteArrayInputStream.  adjusting buffer size.");
                    bufferSize = Math.min(8096, in.available());
                } else {
                    logger__.debug("compressed stream of type ByteArrayInputStream. setting buffer size to zero.");
                    bufferSize = 0;
                }
            }
            else {
                logger__.debug("compressed stream is not of type ByteArrayInputStream");
            }
            if (bufferSize > 0) {
                topStream = new BufferedInputStream(topStream, bufferSize);
                if(logger__.isDebugEnabled()) {
                    logger__.debug("compressed stream using buffer of size " + bufferSize );
                }
            }
        }
        else {
            logger__.debug("stream is not compressed");
        }

        if(isStreamGfiStyle) {
            if(logger__.isDebugEnabled()) {
                logger__.debug("found OPTION_SER_GFI in " + in);
            }
            return new GFIObjectInputStream(topStream, gfiObjectIO);
        }
        // else OPTION_SER_JAVA

        if(logger__.isDebugEnabled()) {
            logger__.debug("apparently stream is standard java serialization" + in);
        }
        return new ObjectInputStreamWithGfiParent(topStream, gfiObjectIO) ;
    }

    /**
     * conversion method to handle number bytes to convert to binary String
     * @param valueToConvert
     * @param numberBytes
     * @return String
     */
    String generateBinaryStringWithSpaces(int valueToConvert, int numberBytes) {
        StringBuilder sb = new StringBuilder();
        String baseConverted = Integer.toBinaryString(valueToConvert);
        int charsMissing = (8 * numberBytes) - baseConverted.length();
        for(int i = 0; i < charsMissing; i++) {
            sb.append("0");
        }
        sb.append(baseConverted);
        int currentCountFromEnd = sb.length();
        for(int i = 0; i < (numberBytes * 2) - 1; i++) {
            sb.insert(currentCountFromEnd - 4, " ");
            currentCountFromEnd -= 4;
        }
        return sb.toString();
    }

    /**
     * Version that uses the default IdentitySet
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @param keyType
     * @return ObjectOutput
     * @throws IOException
     */
    public ObjectOutput createObjectOutput(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization, byte keyType) throws IOException {
        return createObjectOutput(os, shouldBeCompressed, shouldUseGfiSerialization, true, keyType, GFIObjectIO.lookupKey(keyType));
    }

    /**
     * Version that lets the caller choose the sparse IdentitySet
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @param useSparseIdentitySet
     * @param keyType
     * @return ObjectOutput
     * @throws IOException
     */
    public ObjectOutput createObjectOutput(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization, boolean useSparseIdentitySet, byte keyType) throws IOException {
        return createObjectOutput(os, shouldBeCompressed, shouldUseGfiSerialization, true, useSparseIdentitySet, keyType, GFIObjectIO.lookupKey(keyType));
    }

    /**
     * Version that uses the default IdentitySet
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @return ObjectOutput
     * @throws IOException
     */
    public ObjectOutput createObjectOutput(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization) throws IOException {
        return createObjectOutput(os, shouldBeCompressed, shouldUseGfiSerialization, (byte)0);
    }

    /**
     * Version that lets the caller choose the sparse IdentitySet
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @param useSparseIdentitySet
     * @return ObjectOutput
     * @throws IOException
     */
    public ObjectOutput createObjectOutput(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization, boolean useSparseIdentitySet) throws IOException {
        return createObjectOutput(os, shouldBeCompressed, shouldUseGfiSerialization, useSparseIdentitySet, (byte)0);
    }

    /**
     * Whether the parent GFIObjectIO uses back references
     * @return boolean
     */
    protected boolean useBackReferences() {

       return gfiObjectIO.useBackReferences();

    }

    /**
     * Build the OutputStream
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @param keyType
     * @param key
     * @param skipWrapping
     * @return OutputStream
     * @throws IOException
     */
    public OutputStream createIntermediateOutputStream(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization, byte keyType, Key key, boolean skipWrapping) throws IOException {
        short options = 0;
        if(shouldUseGfiSerialization) {
            options |= OPTION_SER_GFI;
        }
        if(shouldBeCompressed) {
            options |= OPTION_COMPRESSED;
        }
        if (keyType != CryptoManager.KEY_TYPE_NO_ENCRYPTION) {
            logger__.debug( "we noticed a key type that was not zero ... therefore we will turn on encryption" );
            options |= OPTION_ENCRYPTED;
        }
        int optionsAsInt = options;

        boolean shouldBeEncrypted = (optionsAsInt & OPTION_ENCRYPTED) == OPTION_ENCRYPTED;

        if(logger__.isDebugEnabled()) {
            String optionsAsHex = "0x" + Integer.toHexString(optionsAsInt);
            String optionsAsBinary = generateBinaryStringWithSpaces(optionsAsInt, 1);
            logger__.debug("shouldBeEncrypted [" + shouldBeEncrypted + "] shouldBeCompressed [" + shouldBeCompressed + "] shouldUseGfiSerialization [" + shouldUseGfiSerialization + "]");
            logger__.debug("writing options header: " + optionsAsInt + " " + optionsAsHex + " (" + optionsAsBinary + ")");
        }
        os.write(options);

        /*
         * When skipWrapping is set the option bits are still written above,
         * but the stream is not wrapped for encryption or compression.
         */
        if (shouldBeEncrypted && skipWrapping == false) {
            try {
                logger__.debug("attempting encryption");
                os = new EncryptedOutputStream(os, keyType, key);
            } catch (GeneralSecurityException e) {
                throw new GFIMarshalException(e);
            }
        }

        if (shouldBeCompressed && skipWrapping == false) {
            logger__.debug("zipping stream");
            os = new GZIPOutputStream(os);
        }

        return os;

    }

    /**
     * Create reusable output
     * @param initialBufferSize
     * @param shouldBeCompressed
     * @param keyType
     * @param key
     * @return ReusableObjectOutput
     * @throws IOException
     */
    public ReusableObjectOutput createReusableObjectOutput(int initialBufferSize, boolean shouldBeCompressed, byte keyType, Key key) throws IOException {

        if(logger__.isDebugEnabled()) {
            logger__.debug("creating reusable high custom output stream.");
        }

        return ReusableGFIObjectOutputStream.makeInstance(initialBufferSize, GfiOOSConfiguration.configurationBuilder().setShouldUseBackReferences(useBackReferences()).setShouldBeCompressed(shouldBeCompressed).setKey(key).setKeyType(keyType).setGfiObjectIO(gfiObjectIO).build() );

    }

    /**
     * Construct and return a new ObjectOutput given the following provenance 
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @param shouldUseAnyReferences
     * @param keyType
     * @param key
     * @return ObjectOutput
     * @throws IOException
     */
    public ObjectOutput createObjectOutput(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization, boolean shouldUseAnyReferences, byte keyType, Key key) throws IOException {

        return createObjectOutput( os, shouldBeCompressed, shouldUseGfiSerialization, shouldUseAnyReferences, false, keyType, key );

    }

    /**
     * Construct and return a new ObjectOutput given the following provenance 
     * @param os
     * @param shouldBeCompressed
     * @param shouldUseGfiSerialization
     * @param shouldUseAnyReferences
     * @param useSparseIdentitySet
     * @param keyType
     * @param key
     * @return ObjectOutput
     * @throws IOException
     */
    public ObjectOutput createObjectOutput(OutputStream os, boolean shouldBeCompressed, boolean shouldUseGfiSerialization, boolean shouldUseAnyReferences, boolean useSparseIdentitySet, byte keyType, Key key) throws IOException {

        shouldBeCompressed = !globalCompressionShutoff && shouldBeCompressed;
        os = createIntermediateOutputStream(os, shouldBeCompressed, shouldUseGfiSerialization, keyType, key, false);

        if(shouldUseGfiSerialization) {
            if(logger__.isDebugEnabled()) {
                logger__.debug("creating high custom output stream.");
            }
            final IdentitySetIFactory identitySetIFactory = useSparseIdentitySet ? IdentitySetMapImpl.FACTORY : IdentitySetIFactory.DEFAULT;
            return new GFIObjectOutputStream(os, gfiObjectIO, identitySetIFactory, shouldUseAnyReferences, useBackReferences(), false);
        }
        // else OPTION_SER_JAVA
        if(logger__.isDebugEnabled()) {
            logger__.debug("creating high standard output stream.");
        }
        ObjectOutputStream oos = new ObjectOutputStream(os);
        return oos;
    }

    /**
     * Construct and return a new GFIObjectOutput given the following provenance 
     * @param os
     * @param shouldUseAnyReferences
     * @param shouldUseBackReferences
     * @return GfiObjectOutput
     * @throws IOException
     */
    public GfiObjectOutput createObjectFragmentOutputStream(OutputStream os, boolean shouldUseAnyReferences, boolean shouldUseBackReferences) throws IOException {
        if (shouldUseAnyReferences && !shouldUseBackReferences) {
            throw new IllegalArgumentException("Serialization fragments cannot use forward references");
        }
        return new GFIObjectOutputStream(os, gfiObjectIO, shouldUseAnyReferences, shouldUseBackReferences, true);
    }

}
