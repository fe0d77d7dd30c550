package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.collections.COWSet;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides initial configuration of all standard mappings.
 */
public class MarshallingTable implements AbstractMarshallingTable
{

	/**
	 * Marker to specify that the mapping is not a surprise. 
	 * Sometimes there may be both a specific mapping for a specific type and an abstract one.
	 */
 public static interface DuplicationIntentional {}

 	
	
 private final static Logger logger__ = LoggerFactory.getLogger(MarshallingTable.class);
 
 /**
  * Classes per id
  */
 private final AbstractMarshaller<?, ?>[] classes_;

 /**
  * Map of classes to persisting ids
  */
 private final PersistenceClassMap mapping_;
 
 /**
  * Table of symbols used in the custom binary format.
  */
 private final PersistenceSymbolTable symbols_;
 
 /**
  * Table of instances used in the custom binary format.
  */
 private final PersistenceInstanceTable instances_;
 
 /**
  * 
  * Set of class descriptor strings for previously serialized classes
  */
 private final Set<String> knownSerializedClasses_;

 private int highestMappedIx = 0;

 private final ImmutableReuser immutableReuser;

 private final AtomicBoolean isCompleted = new AtomicBoolean(false);
	
 private static ImmutableReuser.Factory reuserFactory__ = DefaultImmutableReuser.FACTORY;

 
 
	public static boolean setReuserFactory(ImmutableReuser.Factory reuserFactory)
	{
		assert reuserFactory != null;
		reuserFactory__ = reuserFactory;
		return true;
	}

	
	/**
	 * @return the reuserFactory
	 */
	public static ImmutableReuser.Factory getReuserFactory()
	{
		return reuserFactory__;
	}
 
 
	/**
	 * Default constructor
	 */
	public MarshallingTable()	
	{
		this(reuserFactory__.createReuser());
	}
	
	/**
	 * @param immutableReuser	Can be null
	 */
	public MarshallingTable(ImmutableReuser immutableReuser)
	{
		// Valid ids run from 0 to 4094. Out-of-range ids are rejected by addMapping, and getClass
		// throws for them.
		classes_ = new AbstractMarshaller<?, ?>[4095];
		mapping_ = new PersistenceClassMap(4095, 0.75f);
		symbols_ = new PersistenceSymbolTable();
		instances_ = new PersistenceInstanceTable();
		knownSerializedClasses_ = new COWSet<String>();
		this.immutableReuser = immutableReuser;

		
		// adding supported classes
		addMapping(13, StandardObjectMarshaller.newObjectPersister());
		addMapping(14, StandardObjectMarshaller.newIntegerObjectPersister());
		addMapping(15, StandardObjectMarshaller.newLongObjectPersister());
		addMapping(16, StandardObjectMarshaller.newBooleanObjectPersister());
		addMapping(17, StandardObjectMarshaller.newByteObjectPersister());
		addMapping(18, StandardObjectMarshaller.newShortObjectPersister());
		addMapping(19, StandardObjectMarshaller.newDoubleObjectPersister());
		addMapping(20, StandardObjectMarshaller.newFloatObjectPersister());

		addMapping(21, new StandardObjectMarshaller.DateObjectMarshaller<Date>(Date.class, 0L));
		addMapping(22, new StandardObjectMarshaller.DateObjectMarshaller<java.sql.Date>(java.sql.Date.class, 0L));
		addMapping(23, new StandardObjectMarshaller.DateObjectMarshaller<Timestamp>(Timestamp.class, 0L));
		
		addMapping(24, new CollectionMarshaller<ArrayList>(ArrayList.class, true));
		addMapping(25, new CollectionMarshaller<Vector>(Vector.class, true));
		addMapping(26, new CollectionMarshaller<Stack>(Stack.class));
		addMapping(27, new CollectionMarshaller<HashSet>(HashSet.class, true));
		addMapping(28, new CollectionMarshaller<TreeSet>(TreeSet.class));
		addMapping(29, new CollectionMarshaller<LinkedList>(LinkedList.class));	
		
		addMapping(30, new MapMarshaller<HashMap>(HashMap.class));
		addMapping(31, new MapMarshaller<TreeMap>(TreeMap.class));
		addMapping(32, new MapMarshaller<Hashtable>(Hashtable.class));
		addMapping(33, new MapMarshaller<Properties>(Properties.class));	
		addMapping(34, new MapMarshaller<LinkedHashMap>(LinkedHashMap.class));	
		addMapping(35, new CollectionMarshaller<LinkedHashSet>(LinkedHashSet.class, true));	
		
		
	}
	
	@Override
	public ImmutableReuser getImmutableReuser() { return immutableReuser; }
	
	@Override
	public boolean equals(Object obj)
	{
		// Any two tables of the same runtime class count as equal, whatever mappings, symbols or
		// instances they hold. hashCode follows the same rule.
		return obj != null && obj.getClass() == this.getClass();
	}
	
	@Override
	public int hashCode()
	{
		return this.getClass().hashCode();
	}
	
	
	@Override
	public final void complete()
	{
		// compareAndSet means the symbol and instance tables are completed exactly once, even if
		// complete() is called again or from several threads.
		if (isCompleted.compareAndSet(false, true)) {
			
			symbols_.complete();
			instances_.complete();
			
		}
	}
	
	/**
	 * Rejects ids outside the array and ids already taken. Re-mapping an id always throws rather
	 * than replacing the entry.
	 */
	public void addMapping(int id, AbstractMarshaller<?,?> marshaller)
	{
		if (id < 0 || id >= classes_.length) {
			throw new IllegalArgumentException("Table index out of range.");
		}
		
		if (classes_[id] != null) {
			throw new IndexAlreadyMappedException("Index " + id + " already mapped to " + classes_[id] + ", you are trying to map it to " + marshaller);
		}
		
		
		// getIndex gives -1 when nothing is mapped, so only a hit at a positive id goes through
		// the duplicate checks.
		int existingIndex = getIndex(marshaller.getForClass());
		if (existingIndex > 0) {
			AbstractMarshaller<?, ?> existingMarhaller = getMapping( existingIndex );
			
			// An existing marshaller that implements DuplicationIntentional turns off both the
			// duplicate and the conflict error below.
			final boolean duplicationIntended = DuplicationIntentional.class.isAssignableFrom( existingMarhaller.getClass() );
			
			// Same marshaller class for the same forClass is a plain duplicate. The same forClass
			// with a different marshaller class is a conflict.
			if ( existingMarhaller.getClass() == marshaller.getClass() && existingMarhaller.getForClass() == marshaller.getForClass()  
					&& ! duplicationIntended ) {
				throw new DuplicateMappingException("Duplicate marshaller definition: " + marshaller.getForClass() + " was already mapped to id=" + existingIndex 
						+ ". Please remove duplicate mapping id=" + id );
			} 
			if ( existingMarhaller.getForClass() == marshaller.getForClass() && ! duplicationIntended  ) {
				throw new ConflictingMappingException("Conflicting marshaller definition: " + marshaller.getForClass() + " was already mapped to marshaller " 
						+ existingMarhaller
						+ " with id=" + existingIndex 
						+ ". Please resolve duplicate mapping to marshaller" 
						+ marshaller + " with id=" + id );
			} else {
				// Reached when the existing entry's forClass differs from the new one. The new
				// marshaller is logged as the more specific override.
				logger__.info("Registering more specific marshaller: [" + marshaller + "] overrides [" + existingMarhaller + "] whenever applicable");
			}
		}
		
		
		classes_[id] = marshaller;
		mapping_.put(marshaller, id);
		
		// Tracks the largest id ever registered. Gaps below it are not counted.
		highestMappedIx = Math.max(highestMappedIx, id);
	}
	
	@Override
	public Class<?> getClass(int classIndex)
	{
		if (classIndex < 0 || classIndex >= classes_.length)
			throw new ArrayIndexOutOfBoundsException("Index:" + classIndex);
		
		// A free slot inside the range gives null, not an exception.
		return classes_[classIndex] != null? classes_[classIndex].forClass : null;
	}
	
	public int getIndex(Class<?> clazz)
	{
		return mapping_.get(clazz);
	}
	
	@Override
	public AbstractMarshaller<?, ?> getMapping(int classIndex)
	{
		// Unlike getClass, an out-of-range index gives null here instead of throwing.
		return classIndex >= 0 && classIndex < classes_.length ? classes_[classIndex] : null;
	}
	
	@Override
	public int getHighestMappedIx() { return highestMappedIx; }

	@Override public boolean isArrayObjectified(Class<?> clazz) { return false; }

	public void dumpMappings(PrintWriter pw)
	{
	 for (int i = 0; i < classes_.length; i++) {
		 if (classes_[i] != null) {
			 pw.println(i+ ": " + classes_[i] + " <-  " + classes_[i].getForClass() );
		 }
	 }
	}
	
	
	/**
	 * Defines the string in the symbol table.
	 * 
	 * @param symbol the string added to the table, cannot be null
	 * 
	 * @throws RuntimeException  if the symbol is equal to null
	 */
	public void addSymbol(java.lang.String symbol) 
	{
		if(symbol == null) 
			throw new RuntimeException("Cannot add null to the symbol table");
		
		symbols_.addSymbol(symbol);
	}

	
	/**
	* Defines the instance in the instance table.
	* 
	* @param instance the instance added to the table,  cannot be null
	* 
	* @throws RuntimeException  if the instance is equal to null
	*/
	public void addInstance(Object instance) 
	{
		if(instance == null) 
			throw new RuntimeException("Cannot add null to instance table");
		
	
	 instances_.addInstance(instance);
	}
	
	/** 
	 * Provides access to the stored strings. 
	 * @param index the ID of the matching symbol
	 * 
	 * @returns symbol at the specified index or null if index was 0 (null symbol)
	 */
	public String getSymbol(int index) 
	{
		// External symbol indexes are shifted by one so that 0 can stand for null. For example,
		// index 1 reads internal entry 0.
		return index == 0 ? null : symbols_.getSymbol(index - 1);
	}
	
	
	
	 /** 
	 * Provides access to the stored instances. 
	 * @param index the ID of the matching instance
	 * 
	 * @returns instance at the specified index or null if index was 0 (null instance)
	 */
	@Override
	public Object getInstance(int index) 
	{
		// Same shift as getSymbol: 0 is null, and n reads internal entry n-1.
		return index == 0 ? null : instances_.getInstance(index - 1);
	}

	
	 /** 
	  * Check if the symbol is contained in the strings table
	  * @param str a symbol; null is always treated as contained
	  */
	 public boolean isSymbol(String str)
	 {
		// null is always reported as present because it has the reserved index 0.
		if ( str == null ) return true;
		return symbols_.indexOf(str) != -1;
	 }

	 
	  /** Check if the instance is contained in the instance table.
	  * Take care while using the method. Do not use it for the instance with type different than <code>String</code>
	  * because two different newly created String may be equal.
	  * @param instance a non null instance
	  */
	 public boolean isInstance(Object instance)
	 {
		return instances_.indexOf(instance) != -1;
	 }

	 
	 /**
	  * Checks position of the symbol in the table
	  * @param str a non null symbol or null
	  */
	 public int indexOfSymbol(String str)
	 {
		 if (str == null ) return 0;
		 
		 int index = symbols_.indexOf(str);
		 // A found entry is shifted by one to match getSymbol. A negative "not found" result is
		 // passed through unchanged.
		 return index >= 0 ? index + 1 : index;
	 }
	
	 
	 /**
	  * Checks position of the instance in the table
	  * @param instance a non null instance
	  */
	 @Override
	 public int indexOfInstance(Object instance)
	 {
		 if (instance == null ) return 0;
		 
	 	 int index = instances_.indexOf(instance);
	 	 // Same shift and pass-through rule as indexOfSymbol.
	 	 return index >= 0 ? index + 1 : index;
	 }
	 
	 /**
	  * Add a class name to the table of known classes
	  * 
	  * @param className Serialized Java class name
	  * @return True if class was added to the table, False if it has already been there
	  */
	 @Override
	 public boolean addKnownSerializedClass(String className)
	 {
		 return knownSerializedClasses_.add(className); 
	 }
	 
	 /**
	  * Add a class name to the table of known classes
	  * 
	  * @param clazz  Java class
	  * @return True if class was added to the table, False if it has already been there
	  */
	 @Override
	 public boolean addKnownSerializedClass(Class<? extends Serializable> clazz)
	 {
		 return addKnownSerializedClass( clazz.getName() );
	 }
	 
	 public boolean isKnownSerializedClass(String className)
	 {
		 // This call also records className. A first call returns false and every later call for
		 // the same name returns true.
		 return ! addKnownSerializedClass(className);
	 }
	 
	 @Override
	 public boolean isKnownSerializedClass(Class<?> clazz)
	 {
		 return isKnownSerializedClass(clazz.getName());
	 }


	 /**
	  * Retrieves class descriptor
	  * @param clazz non-<code>null</code> class to get
	  */
	 @Override
	 final public int getClassDesc(Class<?> clazz)
	 {
		 // String and the primitive types get fixed codes before any table lookup.
		 if (clazz == String.class) return 4;
		 if (clazz == int.class) return 7;
		 if (clazz == byte.class) return 11;
		 if (clazz == long.class) return 9;
		 if (clazz == double.class) return 5;
		 if (clazz == float.class) return 6;
		 if (clazz == short.class) return 8;
		 if (clazz == boolean.class) return 10;
		 
	     
		 int retval = getIndex(clazz);
		 if (retval == -1) {
			 // When there is no exact mapping, a lookup by abstract type is tried.
			 retval = mapping_.tryAbstractClassMapping(clazz);
		 }
		 
		 // 2 is returned whenever neither lookup finds a mapping.
		 return retval == -1 ? 2 : retval;
	 }
	 
	 @Override
	 public Class<?> getClassType(final int classType, Class<?> defaultValue) {
		 
		 switch (classType) {
		 // Codes 3 and 4 both decode to String.
		 case 3:
		 case 4:
			 return String.class;
			 
		 case 5:
			 return double.class;
			 
		 case 6:
			 return float.class;
			 
		 case 7:
			 return int.class;
			 
		 case 8:
			 return short.class;
			 
		 case 9:
			 return long.class;
			 
		 case 10:
			 return boolean.class;
			 
		 case 11:
			 return byte.class;
			 
		 default:
			 // Other codes go to the table. An unmapped id gives Object.class, and an id outside 0
			 // to 4094 throws from getClass.
			 Class<?> retval = getClass(classType); 
			 return retval != null ? retval :  Object.class;
		 }
		 
	 }
	 
	 @Override
	 public AbstractMarshaller<?, ?>[] getClasses() {
		 // Returns the live array, so writes through it change this table.
		 return classes_;
	 }
	 
	 @Override
	 public String[] getSymbols() {
		 return symbols_.getSymbols();
	 }

}
