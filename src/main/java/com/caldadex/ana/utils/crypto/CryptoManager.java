package com.caldadex.ana.utils.crypto;

import com.caldadex.ana.utils.crypto.bouncycastle.BouncyCastleHelper;
import com.caldadex.ana.utils.text.Base64;
import com.caldadex.ana.utils.threading.GFIThread;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.util.encoders.UrlBase64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Handles "SessionKey" level encryption. Provides a facility to generate and
 *  maintain a "Session Key" Provides the Cipher objects to encrypt/decrypt a stream
 *  using SessionKeys Provides the Cipher objects to just encrypt strings
 *  (used in tokens while authentication)
 *
 */
public class CryptoManager {
    
    //Various key types
    /**
     * Key type 'no encryption'.
     */
    public final static byte KEY_TYPE_NO_ENCRYPTION = 0;
    /**
     * The KEY_TYPE_GLOBAL_SESSION is the global session key.
     */
    public final static byte KEY_TYPE_GLOBAL_SESSION = 1;
    /**
     * The KEY_TYPE_CLIENT_SESSION is the client session key.
     */
    public final static byte KEY_TYPE_CLIENT_SESSION = 2;
    /**
     * The KEY_TYPE_SERVER_PRIVATE is the RSA private key of the server,
     * used for decryption and signing.
     */
    public final static byte KEY_TYPE_SERVER_PRIVATE = 3;
    /**
     * The KEY_TYPE_SERVER_PUBLIC is the RSA public key of the server,
     * used for encryption and signature verification.
     */
    public final static byte KEY_TYPE_SERVER_PUBLIC = 4;
    /**
     * The KEY_TYPE_STATIC is the static key loaded from the static key file.
     */
    public final static byte KEY_TYPE_STATIC = 5;
    /**
     * The KEY_TYPE_SECRECY is the secrecy key.
     */
    public final static byte KEY_TYPE_SECRECY = 6;


    //Properties file/keys
    /**
     * The PROPERTIES_FILE is where the crypto manager looks for default options.
     */
    private final static String PROPERTIES_FILE = 
        "resources/cryptomanager.properties"; 

/**
 * The DEFAULT_PUB_KEY is used to find the public key that may be used to encrypt
 * messages and verify signatures.
 */
    private final static String DEFAULT_PUB_KEY =
        "/resources/security/pub.key"; 

/**
 * The DEFAULT_PRI_KEY is used to perform decryption of RSA
 * keys and signing of data.
 */
    private final static String DEFAULT_PRI_KEY =
        "/resources/security/priv.key"; 

/**
 * The DEFAULT_STATIC_KEY is the default path of the static key.
 */
    private final static String DEFAULT_STATIC_KEY =
        "/resources/security/static.key"; 
    
/**
 * DEFAULT_SESSION_ALGORITHM is used to determine the algorithm
 * by which CryptoManager.init(Properties) will generate keys of
 * type KEY_TYPE_GLOBAL_SESSION and KEY_TYPE_CLIENT_SESSION.
 * The default is 'Blowfish', not 'RSA'.
 */
    private final static String DEFAULT_SESSION_ALGORITHM = "Blowfish";
    
/**
 * The DEFAULT_SESSION_KEY_LENGTH determines what the 
 * length of keys by key type CryptoManager.KEY_TYPE_GLOBAL_SESSION and
 * CryptoManager.KEY_TYPE_CLIENT_SESSION generated on init CryptoManager.init(Properties).
 */
    private final static String DEFAULT_SESSION_KEY_LENGTH = "128";
    
	/**
     * The _instance is the singleton value of this CryptoManager.
     */
    private static CryptoManager _instance = null;

    /**
 * ENCRYPTION.ENABLED tells the CryptoManager whether encryption is enabled
 * (defaults to true).
 */
    public static final String PROPERTY_ENCRYPTION_ENABLED = "ENCRYPTION.ENABLED";

/**
 * PROVIDER.CLASS is interpreted by CryptoManager as
 * the java cryptology provider to extend or insert into the JVM.
 */
    public static final String PROPERTY_PROVIDER_CLASS = "PROVIDER.CLASS";

/**
 * PROVIDER.INSERT.AT is interpreted by CryptoManager as
 * the position passed to Security.insertProviderAt when greater
 * than zero; otherwise the provider is appended with Security.addProvider.
 */
    public static final String PROPERTY_PROVIDER_INSERT_AT = "PROVIDER.INSERT.AT";

/**
 * PUBLICKEY is interpreted by CryptoManager as the path to
 * the public RSA key file that it has to load.  Default is DEFAULT_PUB_KEY.
 */
    public static final String PROPERTY_PUBLIC_KEY_FILE = "PUBLICKEY";

/**
 * PRIVATEKEY is interpreted by CryptoManager as the path to
 * the private RSA key file that it has to load.  Default is DEFAULT_PRI_KEY.
 */
    public static final String PROPERTY_PRIVATE_KEY_FILE = "PRIVATEKEY";

/**
 * STATICKEY is interpreted by CryptoManager as the path to
 * the static key file that it has to load.  Default is DEFAULT_STATIC_KEY.
 */
    public static final String PROPERTY_STATIC_KEY_FILE = "STATICKEY";

/**
 * SESSIONKEY.GEN.TYPE is interpreted by CryptoManager as 
 * the (on server start) session or client key to generate on
 * start up (null, "global", "client")
 */
    public static final String PROPERTY_SESSION_KEY_GEN_TYPE = "SESSIONKEY.GEN.TYPE";
 
/**
 * SESSIONKEY.GEN.LEN is interpreted by CryptoManager as 
 * the number of bits to generate the session key.
 * Defaults to DEFAULT_SESSION_KEY_LENGTH.
 */ 
    public static final String PROPERTY_SESSION_KEY_GEN_LENGTH = "SESSIONKEY.GEN.LEN";
    
/**
 * SESSIONKEY.GEN.ALGORITHM is interpreted by CryptoManager as 
 * the algorithm to generate a KEY_TYPE_GLOBAL_SESSION or
 * KEY_TYPE_CLIENT_SESSION.
 *
 */  
    public static final String PROPERTY_SESSION_KEY_GEN_ALGORITHM = "SESSIONKEY.GEN.ALGORITHM";

    private static final Logger logger = LoggerFactory.getLogger(CryptoManager.class);

    private boolean encryptionEnabled = false;
    private Provider secProvider;

    private HashMap keyMap = new HashMap();
    private final BouncyCastleHelper bch_ = new BouncyCastleHelper();
    
    // maps key types to a CRC-32 of their key
    private HashMap keyCRC32Map = new HashMap();

    //Provider that we will uninstall at destroy.    
    private boolean newProviderInstalled = false;

    private static final String SIGNATURE_ALG = "SHA1withRSA";


    /**
     *  Constructor for the CryptoManager object. Reads its settings from the
     *  given properties (or the default properties file when null), installs
     *  the configured provider, loads the key files and generates the
     *  configured session key.
     *
     */
    protected CryptoManager(Properties props) {
        long start = System.currentTimeMillis();
        logger.info("Initializing Crypto Manager ... ");

        if (props == null) {
            props=loadProperties();
        }

        this.encryptionEnabled = "true".equalsIgnoreCase(props.getProperty(CryptoManager.PROPERTY_ENCRYPTION_ENABLED, "true"));
        logger.info("Enable security for this server session? = " + this.encryptionEnabled);
        String secProviderClassName = props.getProperty(CryptoManager.PROPERTY_PROVIDER_CLASS);
        int providerInsertAt = Integer.parseInt(props.getProperty(CryptoManager.PROPERTY_PROVIDER_INSERT_AT, "0"));
        
        String publicKey = props.getProperty(CryptoManager.PROPERTY_PUBLIC_KEY_FILE, DEFAULT_PUB_KEY);
        String privateKey = props.getProperty(CryptoManager.PROPERTY_PRIVATE_KEY_FILE, DEFAULT_PRI_KEY);
        String staticKey = props.getProperty(CryptoManager.PROPERTY_STATIC_KEY_FILE, DEFAULT_STATIC_KEY);

        String sessionKeyType = props.getProperty(CryptoManager.PROPERTY_SESSION_KEY_GEN_TYPE, null);
        int sessionKeyLength = Integer.parseInt(props.getProperty(CryptoManager.PROPERTY_SESSION_KEY_GEN_LENGTH, DEFAULT_SESSION_KEY_LENGTH));
        String sessionAlg = props.getProperty(PROPERTY_SESSION_KEY_GEN_ALGORITHM, DEFAULT_SESSION_ALGORITHM);
        
        if (logger.isDebugEnabled()) {
            logger.debug("Encryption Enabled = " + this.encryptionEnabled +
                         ", secProviderClassName = " + secProviderClassName +
                         ", publicKey = " + publicKey +
                         ", privateKey = " + privateKey +
                         ", staticKey = " + staticKey +
                         ", sessionKeyType = " + sessionKeyType +
                         ", sessionKeyLength = " + sessionKeyLength +	
                         ", sessionAlg = " + sessionAlg);			              
        }

        //Install the configured provider, if any
        if (secProviderClassName != null) {
            try {
                loadProvider(secProviderClassName, providerInsertAt);
            }
            catch (Exception e) {
                logger.error("failed to load provider " + secProviderClassName);
                throw new RuntimeException(e);
            }
        }

        loadKey(publicKey, CryptoManager.KEY_TYPE_SERVER_PUBLIC);
        loadKey(privateKey, CryptoManager.KEY_TYPE_SERVER_PRIVATE);
        loadKey(staticKey, CryptoManager.KEY_TYPE_STATIC);	 
        
        // generate the configured session key, if any
        generateKey(sessionKeyType, sessionAlg, sessionKeyLength);	

        long time = System.currentTimeMillis() - start;
        logger.info("Crypto Manager initialized ("+time+"ms)");
    }

    
    /**
     * Removes the provider installed by this manager, if any, and drops the singleton.
     */
    public static synchronized void destroy() {
		if (_instance != null) {
			if (_instance.newProviderInstalled) {
        		Security.removeProvider(_instance.secProvider.getName());
			}
		}
		_instance = null;
    }
    
    public static void asyncInit() {
    	if (null == _instance) {
    		Thread t = new GFIThread() {
				@Override
				public void run() {
					getInstance();
				}
    		};
    		t.setPriority(Thread.NORM_PRIORITY - 2);
    		t.start();
    	}
    }
    
    /**
   * Returns the singleton, creating it from the default properties on first use.
   */
    public synchronized static CryptoManager getInstance() {
	if (null == _instance) {
	    _instance = new CryptoManager(null);
	}
	return _instance;
    }
    
    /**
     *  Gets the Provider used by CryptoManager
     *
     *@return    Provider
     */
    public Provider getProvider() throws CryptoManagerException {
        return secProvider;
    }



    /**
     *  This encrypt() method returns encrypted text based on the type of
     *  key selected.
     *
     *@param  input            byte[] to be encrypted    byte[]
     *@param  keyType         Type of key to be used to encrypt the text
     *@return                  byte[] representing the encrypted text
     *
     */
    public byte[] encrypt(byte[] input, byte keyType) throws GeneralSecurityException {
	//Get the key
    	Key key = getKey(keyType);

    	if (key instanceof RSAKey) { // is asymmetric key
    		return bch_.process(input, (RSAKey)key, Cipher.ENCRYPT_MODE);
    	} // else symetric encryption
    	
	//Get the Cipher and encrypt
        return getCipher(key, Cipher.ENCRYPT_MODE).doFinal(input);
    }
    
    public byte[] sign(byte[] input) throws GeneralSecurityException {
    	Signature sig = Signature.getInstance(SIGNATURE_ALG);
    	sig.initSign((PrivateKey)getKey(KEY_TYPE_SERVER_PRIVATE));
    	sig.update(input);
    	return sig.sign();
    }
    
    public boolean verify(byte[] input, byte[] sigBytes) throws GeneralSecurityException {
    	Signature sig = Signature.getInstance(SIGNATURE_ALG);
    	sig.initVerify((PublicKey)getKey(KEY_TYPE_SERVER_PUBLIC));
    	sig.update(input);
    	return sig.verify(sigBytes);
    }
    
    public String sign(String input) throws GeneralSecurityException {
		return new String(
				UrlBase64.encode(
					sign(input.getBytes())));
	}
    
    public boolean verify(String input, String sig) throws GeneralSecurityException {
    	byte[] sigBytes;
    	try {
    		sigBytes = UrlBase64.decode(sig.getBytes());
    	}
    	catch (Exception e) {
    		logger.warn("Signature decoding failed for " + input + " sig="+sig);
    		return false;
    	}
    	return verify(input.getBytes(), sigBytes);
    }    
    
    public String encrypt(String input, byte keyType) throws GeneralSecurityException {
		return com.caldadex.ana.utils.text.Base64.encode( encrypt(input.getBytes(), keyType) );
    }
    
    public String decrypt(String base64, byte keyType) throws GeneralSecurityException {
    	byte[] bytes = com.caldadex.ana.utils.text.Base64.decode(base64);
    	return new String(decrypt(bytes, keyType));
	}    
    

    /**
     *  This decrypt() method returns decrypted text based on the type of
     *  key selected.
     *
     *@param  input            byte[] to be decrypted
     *@param  keyType         Type of key to be used to decrypt the text
     *@return                  byte[] representing decrypted text
     *
     */
    public byte[] decrypt(byte[] input, byte keyType) throws GeneralSecurityException {
    	Key key = getKey(keyType);
    	if (key instanceof RSAKey) { // is asymmetric key
    		return bch_.process(input, (RSAKey)key, Cipher.DECRYPT_MODE);
    	} // else symetric encryption
    	return getCipher(keyType, Cipher.DECRYPT_MODE).doFinal(input);
    }

    public boolean isEncryptionEnabled() {
    	return encryptionEnabled;
    }
    
    public void setEncryptionEnabled(boolean encryptionEnabled) {
    	this.encryptionEnabled = encryptionEnabled;
    }

    /**
     *  Stores the key of the given type, replacing any previous one.
     *
     *@param  type            Type of the key
     *@param  key             The key that the CryptoManager should start to use
     *
     */
    public synchronized void putKey(byte type, Key key) {
    	switch (type) {
    	case KEY_TYPE_GLOBAL_SESSION:
    	case KEY_TYPE_CLIENT_SESSION:
    	case KEY_TYPE_SERVER_PRIVATE:
    	case KEY_TYPE_SERVER_PUBLIC:
    	case KEY_TYPE_STATIC:
    	case KEY_TYPE_SECRECY:
    		break;
    	default: 
    		throw new IllegalArgumentException("Unknown Key Type!");
    	}

    	final Byte keyType = type;
    	if (null != keyMap.put(keyType, key)) {
    		logger.warn("Over-riding key type: " + type);
    	}
    	logger.info("putKey: type=" + type + ", key=" + describeKey(key));

    	// save the 4 byte CRC32 hash of secret keys
    	if (key instanceof SecretKey) {
    		keyCRC32Map.put(keyType, generateHash(key));
    	}
    }
    
    /**
     * Describes the key by its class, algorithm and format, without its content.
     * @param key
     * @return
     */
    String describeKey(Key key) {
    	 return key.getClass().getName() + " [ Algorithm=" + key.getAlgorithm() + ", Format=" + key.getFormat();
    }

    /**
     * Removes the key of the mentioned type
     * @param type byte
     */
    public synchronized void removeKey(byte type) {
        Byte keyType=type;
    	keyMap.remove(keyType);
    	keyCRC32Map.remove(keyType);
    }

    /**
     * Use it to get the Key of a particular type
     * @param type byte
     * @return Key
     * @throws KeyStoreException
     */
    public synchronized Key getKey(byte type) throws KeyStoreException {
    	final Key key = (Key) keyMap.get(type);
    	if (key == null) throw new KeyStoreException("Key of type = "+type+" not found!");

    	return key;
    }


    /**
     * gets the KeyHash of a particular type
     *
     * @param type byte
     * @return KeyHash - 4 bytes
     * @throws CryptoManagerException
     */
    public synchronized byte[] getHash(byte type) throws CryptoManagerException {
        byte[] hash = (byte[])keyCRC32Map.get(type);
        if (hash == null) throw new CryptoManagerException("KeyHash for key of type = " + type + " not found!");

        return hash;
    }

    /**
     * gets the KeyHash of a particular type, generating it from the key if none is stored
     *
     * @param type byte
     * @param key Key 
     * @return KeyHash - 4 bytes
     */
    public synchronized byte[] getHash(byte type, Key key) {
        byte[] hash = (byte[])keyCRC32Map.get(type);
        if (hash == null) {
            hash = generateHash(key);
        }

        return hash;
    }
    /**
     * Generates and returns the KeyHash of the passed in key
     *
     * @param key Key 
     * @return KeyHash - 4 bytes
     */
    public byte[] generateHash(Key key) {
        byte[] keyAsBytes = key.getEncoded();
        return getCRC32AsByteArray(keyAsBytes);
    }

    /**
     *  Getter for the Cipher object. The Cipher object is created based on the
     *  type of key that is asked for .
     *
     *@param  keyType The type of the key
     *@param  mode    The mode for which the cipher is to be used.
     *          (Encryption/Decryption)
     *@return reference to the Cipher object
     */
    public Cipher getCipher(byte keyType, int mode) throws GeneralSecurityException {
    	final Key key = getKey(keyType);

    	return getCipher(key, mode);
    }
    
    /**
     *  Getter for the Cipher object. The Cipher object is created based on the
     *  type of key that is asked for .
     *
     *@param  key The key to load into the cipher
     *@param  mode    The mode for which the cipher is to be used.
     *          (Encryption/Decryption)
     *@return reference to the Cipher object
     */
    public Cipher getCipher(Key key, int mode) throws GeneralSecurityException {
    	String algorithm = key.getAlgorithm();
        
    	if (key instanceof RSAKey) {
    		throw new IllegalStateException("access to getCipher() not allowed for RSAKey");
    	}

    	// get an instance of the cipher for the requested algorithm
    	Cipher cipher; 
    	if (secProvider == null) {
    		cipher = Cipher.getInstance(algorithm);
    	}
    	else {
    		cipher = Cipher.getInstance(algorithm, secProvider);
    	}

    	// Now initialize with the right key
    	cipher.init(mode, key);
    	// And return the cipher
    	return cipher;
    }


    /**
     *  Generates a session key with the given algorithm and bit length.
     *
     *@param  algo    the key generation algorithm
     *@param  length  the key length in bits
     *@return Key
     */
    private  Key generateSessionKey(String algo, int length) throws NoSuchAlgorithmException {
    	KeyGenerator kg;

    	// get an instance of the keygenerator for the requested algorithm
    	if (secProvider == null) {
    		kg = KeyGenerator.getInstance(algo);
    	} else {
    		kg = KeyGenerator.getInstance(algo, secProvider);
    	}
    	logger.debug("Instantiated KeyGenerator...");
    	
    	// initialize the keygenerator, and generate the key
    	kg.init(length); // bitlength
    	logger.info("Initalized KeyGenerator with key length = "+length+" bits");

        // Retry (up to 5 attempts) while the generated key is empty or its first byte is zero
        SecretKey generatedKey=null;
        int attempts=0;
        do{
        	if (++attempts > 1) {
                logger.info("Attempt number {} to generate key since generatedKey: '{}' was empty or first element was 0 ", 
                		attempts, isSecretKeyEmpty(generatedKey) ? "empty" : "<hidden>");
            }

        	generatedKey=kg.generateKey();        	
        } while((isSecretKeyEmpty(generatedKey) || generatedKey.getEncoded()[0]==0) && attempts<5);

    	return generatedKey;
    }

    private boolean isSecretKeyEmpty(SecretKey generatedKey) {
		return generatedKey==null || generatedKey.getEncoded()==null || generatedKey.getEncoded().length==0;
	}

    public static Properties loadProperties() {
        Properties properties = new Properties();
        logger.debug("Locating the properties file ...");
        URL url = CryptoManager.class.getClassLoader().getResource(PROPERTIES_FILE);
        if (url != null) {
            try {
                logger.info("Loading properties from "+url.toExternalForm());
                try (InputStream in = url.openStream()) {
                    properties.load(in);
                }
            } catch (Exception e) {
            	throw new RuntimeException("failed to read properties from " + url.toExternalForm(), e);
            }
        }
        return properties;
    }

    public static synchronized void init(Properties props) {
    	_instance = new CryptoManager(props);
    }
    
    private void generateKey(String type, String algorithm, int length) {
    		try {
	            if("global".equalsIgnoreCase(type)) {
	                logger.info("generating KEY_TYPE_GLOBAL_SESSION");
	                putKey(KEY_TYPE_GLOBAL_SESSION, generateSessionKey(algorithm, length));
	            }else if("client".equalsIgnoreCase(type)) {
	                logger.info("generating KEY_TYPE_CLIENT_SESSION");
	                putKey(KEY_TYPE_CLIENT_SESSION, generateSessionKey(algorithm, length));
	            }
	        } catch (Exception gse) {
	        	logger.error("failed to generate key of type "+type+" algorithm = " + algorithm + " len = " + length, gse);
	        } 
    	
    }
    
    private void loadProvider(String secProviderClassName, int insertAt) throws Exception {
        Class secProviderClass = Class.forName(secProviderClassName);
        secProvider = (Provider) secProviderClass.newInstance();
        
        Provider loadedProvider = Security.getProvider(secProvider.getName());
        if (loadedProvider != null && loadedProvider.getClass().getClassLoader() != secProvider.getClass().getClassLoader()) {
        	Security.removeProvider(secProvider.getName());
        }
        if (insertAt > 0) {
        	newProviderInstalled = (Security.insertProviderAt(secProvider, insertAt) != -1);
        }
        else {
        	newProviderInstalled = (Security.addProvider(secProvider) != -1);
        }
    }

    /**
     * Computes the CRC32 of the data as 4 big-endian bytes.
     * @param data
     * @return
     */
    private byte[] getCRC32AsByteArray(byte[] data)
    {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        int crc32Val = (int)crc32.getValue();

        byte[] b = new byte[4];
        for (int i = 0, shift = 24; i < 4; i++, shift -= 8)
        {
        b[i] = (byte)(0xFF & (crc32Val >> shift));
        }
        return b;
    }

    /**
 * Tries to load a serialized key from a classpath resource.
 * @param keyFile:  the resource path of the serialized key.
 * @param keyType:  the key type under which the key is stored
 * 					in the CryptoManager.
 * @return boolean:  will only return true if file was located and key
 * 					loaded correctly.
 */
    private boolean loadKey(String keyFile, byte keyType) {
    	
    	InputStream in = getClass().getResourceAsStream(keyFile);
    	if (null != in) {
    		logger.info("located key file "+keyFile);
    	    try {
				in = new ObjectInputStream(in);
		    	Key key = (Key) ((ObjectInputStream)in).readObject();
				in.close();
		    	putKey(keyType, key);
	        	return true;
			} 
	        catch (Exception e) {
	        	logger.error("failed to load key from "+keyFile+" type = "+keyType, e);
	        	return false;
			}    	
    	} else {
    		logger.info("Key file "+keyFile+" was not found, key "+keyType+" not loaded");
		    return false;
    	}
    }

    public void addTestClientKey() throws NoSuchAlgorithmException {
    	try { 
    		getKey(KEY_TYPE_CLIENT_SESSION);
    	}
    	catch (KeyStoreException e) {
    		KeyGenerator kg;
    		kg = KeyGenerator.getInstance("Blowfish");
            kg.init(56); // bit length
            SecretKey key = kg.generateKey();
        	putKey(KEY_TYPE_CLIENT_SESSION, key);
        	putKey(KEY_TYPE_STATIC, key);
    	}
	}




}
