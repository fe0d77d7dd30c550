/*
 * Turns objects into byte arrays, optionally compressed and encrypted, and reads them back, using
 * a marshalling table and a serialization definition cache. A shared instance starts with no table
 * until initialize or initializeForTesting sets one, and instances can also be built directly with
 * their own table and cache. Writes reuse a pooled output source when encryption is off and a
 * matching source has been set; otherwise they build a fresh stream through IOStreamHelper, which
 * also builds every input stream for reads. Every read and write is bracketed by a usage-count
 * increment and decrement on the cache. Static caches hold each class's serializable fields and
 * its paired bean getters and setters for reflective marshalling.
 */
package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinitionCache;
import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinitionCacheMarshallerComparisonImpl;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinitionGenerator;
import com.caldadex.ana.utils.reflect.ClassUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marshals and unmarshals objects to and from byte arrays, driven by a marshalling table
 * and a serialization definition cache.
 */
public class GFIObjectIO {

	private static final Logger logger__ = LoggerFactory.getLogger(GFIObjectIO.class);

	/**
	 * Per-class result of getFields, filled on first request and never cleared.
	 */
	private static final Map<Class<?>, Field[]> fields__ = new ConcurrentHashMap<Class<?>, Field[]>();
	/**
	 * Parallel to setters__: index i of a class's getter array and index i of its setter array
	 * belong to the same property name, since initProperties fills both together.
	 */
	private static final Map<Class<?>, Method[]> getters__ = new ConcurrentHashMap<Class<?>, Method[]>();
	private static final Map<Class<?>, Method[]> setters__ = new ConcurrentHashMap<Class<?>, Method[]>();

	static final byte ARRAYMASK = 1;
	public static final byte _NULL = 0;
	public static final byte _NONE = 2;
	static final byte _SYMBOL = 3;
	static final byte _STRING = 4;
	static final byte _DOUBLE = 5;
	static final byte _FLOAT = 6;
	static final byte _INT = 7;
	static final byte _SHORT = 8;
	static final byte _LONG = 9;
	static final byte _BOOL = 10;
	static final byte _BYTE = 11;
	static final byte _REF = 12;
	static final byte _INST = 13;

	static final short _REF_BACK = (short)0xfffe;

	static final byte CHAR_DBYTE = 0x40, CHAR_SLEN = 0x20, CHAR_GIANT_LENGTH = 0x10;

	static final long SIGN_MASK = 0x8000000000000000L;
	static final long EXP_MASK = 0x7ff0000000000000L;
	static final long FRACT_MASK = 0x000fffffffffffffL;
	static final int EXP_SHIFT = 52;
	static final int EXP_BIAS = 1023;

	static final int SIGN = (byte)0x80;
	static final int NAN = 0x40;
	static final int INF = 0x20;
	static final int ZERO = 0x10;
	static final int P3 = 0x08;

	static final double PRECISION3 = 1e-03;
	static final double PRECISION2 = 1e-02;

	static final long UNO_BYTE = 0x00ffL;
	static final long DUE_BYTE = 0xffffL;
	static final long TRE_BYTE = 0x00ffffffL;
	static final long QUATRO_BYTE = 0xffffffffL;
	static final long CINQUA_BYTE = 0x000000ffffffffffL;
	static final long SEI_BYTE = 0x0000ffffffffffffL;
	static final long SETTE_BYTE = 0x00ffffffffffffffL;

	static final double ALMOST_ZERO = 1e-10;

	static final byte VERSION_NO = 3;
	/**
	 * Built with the private no-arg constructor, so its table is null and canUseCustomPersistence
	 * returns false until a static initialize call sets it.
	 */
	private static GFIObjectIO instance__ = new GFIObjectIO();
	private AbstractMarshallingTable marshallingTable_;
	/**
	 * Instantiated reflectively by initializeNonStaticStyle when no cache is supplied; changing it
	 * affects only initializations made afterwards.
	 */
	private static Class<? extends SerializationDefinitionCache> defaultSDCClass__ = SerializationDefinitionCacheMarshallerComparisonImpl.class;
	private SerializationDefinitionCache serializationDefinitionCache;
	/**
	 * Receives this instance and builds the streams for the non-pooled write paths and for every
	 * read.
	 */
	private final IOStreamHelper ioStreamHelper = new IOStreamHelper(this);

	/**
	 * When set, unencrypted compressed writes borrow an output from it instead of building a new
	 * stream; plainOutputStreamSource does the same for uncompressed writes.
	 */
	private ExposedGFIObjectOutputStreamSource compressingOutputStreamSource;
	private ExposedGFIObjectOutputStreamSource plainOutputStreamSource;

	private boolean useBackReferences = false;
	private boolean interruptible = false;

	private boolean preservePremarshallableOnDeserialization = false;

	/**
	 * Hash of a definition generated from the marshalling table, set by every
	 * initializeNonStaticStyle path; it stays 0 on the uninitialized shared instance and on copies
	 * made by the protected constructor.
	 */
	private int localDefinitionHash;

	public GFIObjectIO(AbstractMarshallingTable pt)
	{
		// A null cache makes initialization instantiate defaultSDCClass__.
		this(pt, (SerializationDefinitionCache) null);
	}

	public GFIObjectIO(AbstractMarshallingTable pt, SerializationDefinitionCache serializationDefinitionCache)
	{
		if(logger__.isInfoEnabled()){logger__.info("constructor called with table ["+pt+"] and cache ["+serializationDefinitionCache+"]");}
		this.initializeNonStaticStyle(pt, serializationDefinitionCache);
	}

	public GFIObjectIO(AbstractMarshallingTable pt, Class<? extends SerializationDefinitionCache> serializationDefinitionCacheClass)
	{
		if(logger__.isInfoEnabled()){logger__.info("constructor called with table ["+pt+"] and cache ["+serializationDefinitionCacheClass+"]");}
		this.initializeNonStaticStyle(pt, serializationDefinitionCacheClass);
	}

	public void initializeNonStaticStyle(AbstractMarshallingTable pt)
	{
		this.initializeNonStaticStyle(pt, (SerializationDefinitionCache)null);
	}

	public static void setDefaultSerializationDefinitionCacheClass(Class<? extends SerializationDefinitionCache> defaultSDCClass)
	{
		defaultSDCClass__ = defaultSDCClass;
	}

	private int calculateLocalDefinitionHash(){
		DynamicMarshallerDefinitionGenerator marshallerDefGenerator = new DynamicMarshallerDefinitionGenerator();
		DynamicMarshallerDefinition localDef = marshallerDefGenerator.generateSimpleMarshaller(marshallingTable_);
		return localDef.getHashValue();
	}

	public int getLocalSerializationDefinitionHash(){
		return this.localDefinitionHash;
	}

	public void initializeNonStaticStyle(AbstractMarshallingTable pt, Class<? extends SerializationDefinitionCache> serializationDefinitionCacheClass)
	{
		if(logger__.isInfoEnabled()){logger__.info("address["+System.identityHashCode(this)+"] initializeNonStaticStyle called with table ["+pt+"] and cache ["+serializationDefinitionCacheClass+"]");}
		// The table is completed before it is stored, because the definition generator reads
		// marshallingTable_ right after.
		pt.complete();
		marshallingTable_ = pt;
		SerializationDefinitionCache defToUse;
		try{
			// The class needs an accessible no-arg constructor; any failure, including a null
			// class, becomes a RuntimeException after marshallingTable_ has already been replaced
			// but before the cache and hash are updated.
			SerializationDefinitionCache temp = serializationDefinitionCacheClass.newInstance();
			DynamicMarshallerDefinitionGenerator marshalleDefGenerator = new DynamicMarshallerDefinitionGenerator();
			DynamicMarshallerDefinition localDef = marshalleDefGenerator.generateSimpleMarshaller(marshallingTable_);
			temp.redefine(localDef, localDef);//local and remote are the same so local and remote reference the same instance
			defToUse = temp;
			this.localDefinitionHash = localDef.getHashValue();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (GFIMarshalException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		this.serializationDefinitionCache = defToUse;
		logger__.info("GFIObjectIO initialized with " + marshallingTable_);
	}

	public void initializeNonStaticStyle(AbstractMarshallingTable pt, SerializationDefinitionCache sdc)
	{
		if(logger__.isInfoEnabled()){logger__.info("initializeNonStaticStyle called with table ["+pt+"] and cache ["+sdc+"]");}
		pt.complete();
		marshallingTable_ = pt;
		SerializationDefinitionCache defToUse = sdc;
		if(sdc == null){
			try{
				SerializationDefinitionCache temp = defaultSDCClass__.newInstance();
				DynamicMarshallerDefinitionGenerator marshalleDefGenerator = new DynamicMarshallerDefinitionGenerator();
				DynamicMarshallerDefinition localDef = marshalleDefGenerator.generateSimpleMarshaller(marshallingTable_);
				temp.redefine(localDef, localDef);//local and remote are the same so local and remote reference the same instance
				defToUse = temp;
				this.localDefinitionHash = localDef.getHashValue();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (GFIMarshalException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}else{
			// A supplied cache is used as given, without a redefine call; only the local hash is
			// computed, from a freshly generated definition.
			this.localDefinitionHash = this.calculateLocalDefinitionHash();
		}
		this.serializationDefinitionCache = defToUse;
		logger__.info("GFIObjectIO initialized with " + marshallingTable_);
	}

	protected GFIObjectIO(GFIObjectIO instance)
	{
		// Only the table is shared; serializationDefinitionCache stays null, so the usage-count
		// calls do nothing for such a copy, and the pooled sources and flags keep their defaults.
		marshallingTable_ = instance.getPersistenceTable();
	}

	private GFIObjectIO()
	{
	}

	public static synchronized GFIObjectIO getInstance()
	{
		return instance__;
	}

	public static synchronized void initializeIfNeeded(AbstractMarshallingTable table)
	{
		// Unlike initialize, an instance that already has a table returns without comparing it to
		// the argument.
		if (!instance__.canUseCustomPersistence())
		{
			initialize(table);
		}
	}

	public static synchronized void initialize(AbstractMarshallingTable marshallingTable) {
		logger__.info("static initialization called with mt ["+marshallingTable+"].  delegating to instance version of 'static' instance.  Will not create a new instance.");
		// The first call stores the table; a later call with an equal table does nothing, and a
		// later call with a different table throws IllegalStateException.
		if (instance__.marshallingTable_ == null) {
			init(marshallingTable);
		} else if (!instance__.marshallingTable_.equals(marshallingTable)) {
			throw new IllegalStateException("Cannot reinitialize persistence table");
		}
	}

	/**
	 * Not synchronized and without the equality check, so it replaces the shared instance's table
	 * and cache unconditionally.
	 */
	public static void initializeForTesting(AbstractMarshallingTable marshallingTable)
	{
		init(marshallingTable);
	}

	private static void init(AbstractMarshallingTable marshallingTable)
	{
		instance__.initializeNonStaticStyle(marshallingTable);
	}

	public static void initialize(String className) throws GFIMarshalException
	{
		try
		{
			// The named class needs a no-arg constructor and must be a MarshallingTable; lookup,
			// construction and cast failures are all wrapped in GFIMarshalException.
			initialize((MarshallingTable)Class.forName(className).newInstance());
		}
		catch(Exception ex)
		{
			throw GFIMarshalException.wrapThrowable(ex);
		}
	}

	public boolean canUseCustomPersistence()
	{
		return marshallingTable_ != null;
	}

	protected void assertPTConfigured() throws GFIMarshalException
	{
		if(marshallingTable_ == null)
		{
			throw new GFIMarshalException("persistence table not configured");
		}
	}


	public byte[] toByteArray(Object obj, boolean compress) throws GFIMarshalException
	{
		return this.toByteArray(obj, compress, (byte)0);
	}

	public byte[][] toByteArrays(Object obj, boolean compress) throws GFIMarshalException
	{
		return this.toByteArrays(obj, compress, (byte)0);
	}

	public byte[] toByteArray(Object obj, boolean compress, byte keyType) throws GFIMarshalException
	{
		try{
			// The key is resolved before writing; symbols stay enabled, and the written chunks are
			// joined into one array.
			return MultiByteArrayUtils.combine(this.toByteArrays(obj, compress, keyType, lookupKey(keyType), false));
		}catch(Exception e){
			throw GFIMarshalException.wrapThrowable(e);
		}
	}

	public byte[][] toByteArrays(Object obj, boolean compress, byte keyType) throws GFIMarshalException
	{
		try{
			return toByteArrays(obj, compress, keyType, lookupKey(keyType), false);
		}catch(Exception e){
			throw GFIMarshalException.wrapThrowable(e);
		}
	}

	public SelfWriting toSelfWriting(Object obj, boolean compress, byte keyType, int initialSizeHint, boolean dontUseRefs, boolean doNotUseSymbols) throws GFIMarshalException{
		try{
			return this.toSelfWriting(obj, compress, keyType, lookupKey(keyType), initialSizeHint, dontUseRefs, doNotUseSymbols);
		}catch(Exception e){
			throw GFIMarshalException.wrapThrowable(e);
		}
	}

	/**
	 * Writes through a caller-supplied source; the symbol flag is restored and the output handed
	 * back even when writing fails, and the usage count covers the whole call.
	 */
	public byte[][] toByteArray(Object obj, ExposedGFIObjectOutputStreamSource outSource, boolean doNotUseSymbols) throws GFIMarshalException
	{
		ExposedGfiObjectOutput out = null;
		boolean oldval = false;
		try{
			incrementOutstandingUsages();
			out = outSource.obtainGfiObjectOutput();

			try{
				oldval = out.setSymbolsEnabled(!doNotUseSymbols);
				try{
					out.writeObject(obj);
				}
				finally{
					// Closing before toByteArrays lets any output still buffered reach the arrays
					// that are then read.
					out.close();
				}
				return out.toByteArrays();
			}finally{
				out.setSymbolsEnabled(oldval);
				outSource.returnGfiObjectOutput(out);
			}
		}catch(Exception e){
			throw GFIMarshalException.wrapThrowable(e);
		}finally{
			decrementOutstandingUsages();
		}
	}

	public byte[][] toByteArrays(Object obj, boolean compress, byte keyType, Key key, boolean doNotUseSymbols) throws IOException, GeneralSecurityException
	{
		// Pooled sources are used only with encryption off and no key. For example, compress=true
		// with no compressing source set falls through to a newly built stream.
		if(keyType == CryptoManager.KEY_TYPE_NO_ENCRYPTION && key == null){
			if(compress && compressingOutputStreamSource != null){
				return this.toByteArrayInner(obj, compressingOutputStreamSource, doNotUseSymbols);
			}else if(!compress && plainOutputStreamSource != null){
				return this.toByteArrayInner(obj, plainOutputStreamSource, doNotUseSymbols);
			}
		}

		return this.toByteArrayInner(obj, compress, keyType, key, doNotUseSymbols);
	}

	/**
	 * Even when writeObject throws, the symbol flag is restored and the output closed, and the
	 * outer finally still returns the output to its source.
	 */
	private byte[][] toByteArrayInner(Object obj, ExposedGFIObjectOutputStreamSource osSource, boolean doNotUseSymbols) throws IOException{
		ExposedGfiObjectOutput out = osSource.obtainGfiObjectOutput();
		try{
			boolean prevVal = out.setSymbolsEnabled(!doNotUseSymbols);
			try{
				incrementOutstandingUsages();
				try{
					out.writeObject(obj);
				}finally{
					out.setSymbolsEnabled(prevVal);
					out.close();
				}

				return out.toByteArrays();
			}finally{
				decrementOutstandingUsages();
			}
		}finally{
			osSource.returnGfiObjectOutput(out);
		}
	}

	private byte[][] toByteArrayInner(Object obj, boolean compress, byte keyType, Key key, boolean doNotUseSymbols) throws IOException, GeneralSecurityException{
		MultiByteArraysOutputStream bos = new MultiByteArraysOutputStream();
		ObjectOutput out = null;
		// Restored only when the stream is a GfiObjectOutput, the only case in which it was
		// changed.
		boolean prevVal = true;
		try {
			incrementOutstandingUsages();
			// The fifth argument is fixed to true here, while toSelfWritingInner passes
			// !dontUseRefs in the same position.
			out = ioStreamHelper.createObjectOutput(bos, compress, canUseCustomPersistence(), true, keyType, key);
			if(out instanceof GfiObjectOutput){
				prevVal = ((GfiObjectOutput)out).setSymbolsEnabled(!doNotUseSymbols);
			}
			out.writeObject(obj);
		} finally {
			// The usage count is released before the stream is closed; a close failure is only
			// logged, so the bytes collected so far are still returned.
			decrementOutstandingUsages();
			if (out != null) {
				try {
					out.close();
					if(out instanceof GfiObjectOutput){
						((GfiObjectOutput)out).setSymbolsEnabled(prevVal);
					}
				} catch (IOException e) {
					logger__.error("failed to close", e);
				}
			}
		}
		return bos.toByteArrays();
	}

	public SelfWriting toSelfWriting(Object obj, boolean compress, byte keyType, Key key, int initialSizeHint, boolean dontUseRefs, boolean doNotUseSymbols) throws IOException, GeneralSecurityException{
		// Requesting dontUseRefs always bypasses the pooled sources and builds a fresh stream.
		if(keyType == CryptoManager.KEY_TYPE_NO_ENCRYPTION && key == null && !dontUseRefs){
			if(compress && compressingOutputStreamSource != null){
				return this.toSelfWritingInner(obj, compressingOutputStreamSource, doNotUseSymbols);
			}else if(!compress && plainOutputStreamSource != null){
				return this.toSelfWritingInner(obj, plainOutputStreamSource, doNotUseSymbols);
			}
		}
		return this.toSelfWritingInner(obj, compress, keyType, key, initialSizeHint, dontUseRefs, doNotUseSymbols);
	}

	private SelfWriting toSelfWritingInner(Object obj, ExposedGFIObjectOutputStreamSource outputStreamSource, boolean doNotUseSymbols) throws IOException{
		// The initial size hint plays no part on this path; the pooled output's arrays are wrapped
		// as they are.
		return MultiByteArrayUtils.wrap(toByteArrayInner(obj, outputStreamSource, doNotUseSymbols));
	}

	private SelfWriting toSelfWritingInner(Object obj, boolean compress, byte keyType, Key key, int initialSizeHint, boolean dontUseRefs, boolean doNotUseSymbols) throws IOException, GeneralSecurityException{
		// The buffer itself is returned as the SelfWriting, pre-sized with initialSizeHint.
		ExposedByteArrayOutputStream bos = new ExposedByteArrayOutputStream(initialSizeHint);
		ObjectOutput out = null;
		try {
			incrementOutstandingUsages();
			out = ioStreamHelper.createObjectOutput(bos, compress, canUseCustomPersistence(), !dontUseRefs, keyType, key);
			// Symbols are only switched off here and never restored, since the stream exists just
			// for this call.
			if(doNotUseSymbols && out instanceof GfiObjectOutput){
				((GfiObjectOutput)out).setSymbolsEnabled(false);
			}
			out.writeObject(obj);
		} finally {
			decrementOutstandingUsages();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger__.error("failed to close", e);
				}
			}
		}
		return bos;
	}

	/**
	 * Every write and read path brackets its work between this and decrementOutstandingUsages;
	 * with a null cache both are skipped.
	 */
	private void incrementOutstandingUsages(){
		if(this.serializationDefinitionCache != null){
			this.serializationDefinitionCache.changeUsageCount(true);
		}

	}

	private void decrementOutstandingUsages(){
		if(this.serializationDefinitionCache != null){
			this.serializationDefinitionCache.changeUsageCount(false);
		}
	}

	public Object fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException
	{
		InputStream is = new ByteArrayInputStream(bytes);
		return fromInputStream(is);
	}

	public Object fromInputStream(InputStream is) throws IOException, ClassNotFoundException
	{
		ObjectInput objectInput = null;
		try
		{
			//the ObjectInput is created and read while counted as an outstanding usage of the serializationDefinitionCache
			incrementOutstandingUsages();
			// The input stream is created inside the counted region, so any setup it does against
			// the cache is counted too.
			objectInput = ioStreamHelper.createObjectInput(is);
			return objectInput.readObject();
		}
		finally{
			decrementOutstandingUsages();
			if (objectInput != null) {
				try {
					// A close failure is ignored so it cannot replace the object already read or
					// an exception already thrown.
					objectInput.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public AbstractMarshallingTable getPersistenceTable()
	{
		return marshallingTable_;
	}

	public ImmutableReuser getImmutableReuser(){
		return marshallingTable_.getImmutableReuser();
	}

	public int getClassDesc(Class clazz)
	{
		return marshallingTable_.getClassDesc(clazz);
	}

	protected Class getClassType(int classType, Class defaultValue)
	{
		return marshallingTable_.getClassType(classType, defaultValue);
	}

	public boolean isArrayObjectified(Class clazz)
	{
		return marshallingTable_.isArrayObjectified(clazz);
	}

	protected static Field[] getFields(Class clazz)
	{
		// Concurrent first calls for one class may each compute the array; the later put replaces
		// the earlier with an equal result.
		Field[] f = fields__.get(clazz);
		if (f != null)
		{
			return f;
		}
		f = ClassUtils.getAllFields(clazz);

		Field[] flist = generateSerializableFieldsOrderedByName(f);

		synchronized (fields__)
		{
			fields__.put(clazz, flist);
		}

		return flist;
	}

	/**
	 * Returns the non-final, non-static, non-transient fields, ordered by field name ascending
	 * so that the ordering is deterministic. Fields sharing a name are included only once.
	 *
	 * @param fields the fields to filter and order
	 */
	public static Field[] generateSerializableFieldsOrderedByName(Field[] fields){
		// Fields that compare equal by name collapse to the first one added, because TreeSet.add
		// ignores later equal elements. Example: inputs b, a and a static c give [a, b].
		SortedSet<Field> fieldSet = new TreeSet<Field>(new Comparator<Field>(){
			public int compare(Field o1, Field o2)
			{
				return o1.getName().compareTo(o2.getName());
			}

			@Override
			public boolean equals(Object o)
			{
				return true;
			}
		});
		for(int i = 0; i < fields.length; i++){
			int flags = fields[i].getModifiers();
			if (Modifier.isFinal(flags)
				|| Modifier.isStatic(flags)
				|| Modifier.isTransient(flags)) {
				continue;
			}
			fieldSet.add(fields[i]);
		}
		return fieldSet.toArray(new Field[fieldSet.size()]);
	}

	protected static Method[] getGetters(Class clazz)
	{
		if (!getters__.containsKey(clazz))
		{
			// initProperties fills both getters__ and setters__ for the class, so one call serves
			// both lookups.
			initProperties(clazz);
		}

		return getters__.get(clazz);
	}

	protected static Method[] getSetters(Class clazz)
	{
		if (!setters__.containsKey(clazz))
		{
			initProperties(clazz);
		}

		return setters__.get(clazz);
	}

	/**
	 * This method will get and set the JavaBean style getters and setters for
	 * fields.
	 *
	 * @param clazz - Class on which to get or set invocations.
	 */
	protected static void initProperties(Class clazz)
	{
		Method m[] = clazz.getMethods();
		SortedSet aSet = new TreeSet();
		for (int i = 0; i < m.length; i++)
		{
			// getMethods includes inherited public methods; each public no-arg instance method
			// named getX contributes the name X, so getName gives "Name".
			if(m[i].getName().startsWith("get") && m[i].getParameterTypes().length == 0 && !Modifier.isStatic(m[i].getModifiers()))
			{
				aSet.add(m[i].getName().substring(3));
			}
		}

		// Names without a one-argument setX are dropped, so read-only properties such as the one
		// from getClass are excluded unless a setClass method exists.
		for (Iterator i = aSet.iterator(); i.hasNext();)
		{
			String mname = "set" + i.next().toString();
			boolean found = false;
			for (int j = 0; j < m.length; j++)
			{
				if(m[j].getName().equals(mname) && m[j].getParameterTypes().length == 1)
				{
					found = true;
					break;
				}
			}
			if(!found)
			{
				i.remove();
			}
		}

		Method getters[] = new Method[aSet.size()];
		Method setters[] = new Method[aSet.size()];

		int count = 0;
		for (Iterator i = aSet.iterator(); i.hasNext();)
		{
			String fname = i.next().toString();
			String sname = "set" + fname;
			String gname = "get" + fname;
			// done counts the setter and the non-bridge getter found so far; the scan ends once
			// both are found or the methods run out.
			int done = 0;
			// Stops after one setter and one non-bridge getter are taken for this name.
			for (int j = 0; j < m.length && done < 2; j++)
			{
				if (setters[count] == null && m[j].getName().equals(sname) && m[j].getParameterTypes().length == 1)
				{
					setters[count] = m[j];
					done++;
				}
				else if (m[j].getName().equals(gname) && m[j].getParameterTypes().length == 0
					&& (getters[count] == null || getters[count].isBridge()))
				{
					getters[count] = m[j];
					// A bridge getter does not count toward done, so the scan keeps looking for
					// the non-bridge override; if only a bridge exists, it stays.
					if (!m[j].isBridge()) done++;
				}
			}
			// Prefer the setter whose parameter type matches the getter's return type.
			for (int j = 0; getters[count] != null && j < m.length; j++)
			{
				if (m[j].getName().equals(sname) && m[j].getParameterTypes().length == 1
					&& m[j].getParameterTypes()[0] == getters[count].getReturnType())
				{
					setters[count] = m[j];
					break;
				}
			}
			// count is the shared index into getters and setters, advancing once per kept property
			// name in sorted order.
			count++;
		}

		synchronized (getters__)
		{
			getters__.put(clazz, getters);
		}

		synchronized (setters__)
		{
			setters__.put(clazz, setters);
		}
	}

	static Key lookupKey(byte keyType) throws GFIMarshalException {
		// With encryption off, null is returned without consulting CryptoManager; otherwise a
		// KeyStoreException is wrapped in GFIMarshalException.
		if(keyType == CryptoManager.KEY_TYPE_NO_ENCRYPTION){
			return null;
		}
		try{
			return CryptoManager.getInstance().getKey(keyType);
		}catch(KeyStoreException e){
			throw new GFIMarshalException(e);
		}
	}

	/**
	 * @param serializationDefinitionCache the serializationDefinitionCache to set
	 */
	public void setSerializationDefinitionCache(SerializationDefinitionCache serializationDefinitionCache) {
		// localDefinitionHash is left unchanged when the cache is replaced.
		this.serializationDefinitionCache = serializationDefinitionCache;
	}

	/**
	 * @return the serializationDefinitionCache
	 */
	public SerializationDefinitionCache getSerializationDefinitionCache() {
		return serializationDefinitionCache;
	}

	/**
	 * @return the ioStreamHelper
	 */
	public IOStreamHelper getIoStreamHelper() {
		return this.ioStreamHelper;
	}

	protected boolean useBackReferences() {
		return useBackReferences;
	}

	/**
	 * @param useBackReferences the useBackReferences to set
	 */
	public void setUseBackReferences(boolean useBackReferences) {
		this.useBackReferences = useBackReferences;
	}

	public void setCompressingOutputStreamSource(ExposedGFIObjectOutputStreamSource compressingOutputStreamSource){
		this.compressingOutputStreamSource = compressingOutputStreamSource;
	}

	public void setPlainOutputStreamSource(ExposedGFIObjectOutputStreamSource plainOutputStreamSource){
		this.plainOutputStreamSource = plainOutputStreamSource;
	}

	public void setInterruptible(boolean interruptible) {
		this.interruptible = interruptible;
	}

	public boolean isInterruptible() {
		return interruptible;
	}

	public boolean isPreservePremarshallableOnDeserialization() {
		return preservePremarshallableOnDeserialization;
	}

	public void setPreservePremarshallableOnDeserialization(
			boolean preservePremarshallableOnDeserialization) {
		this.preservePremarshallableOnDeserialization = preservePremarshallableOnDeserialization;
	}
}
