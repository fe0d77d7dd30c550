/*
 * Static reflection helpers over fields, bean-style properties and class loaders. Field lookups go
 * through getAllFieldsMap, which walks a class and its superclasses once, makes each declared
 * field accessible and caches the name-to-Field map; getField, the dotted-path readers and the
 * setters all build on it. Property access resolves getter and setter Methods per class through
 * ClassProperties and PropertyEntry, caches them in two nested Hashtables, and invokeMethod calls
 * them. Checked reflection failures are mostly rethrown as RuntimeException or
 * IllegalArgumentException.
 */
package com.caldadex.ana.utils.reflect;

import com.caldadex.ana.utils.collections.COWMap;
import com.caldadex.ana.utils.exception.ExceptionUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Set of utilities for classes and fields.
 * 
 */
public class ClassUtils
{
	private ClassUtils()
	{
		
	}
	
	/**
	 * Caches getShortName results per class; an entry is computed on the first request and never
	 * removed.
	 */
	private static final Map<Class<?>, String> shortNamesMap__ = new COWMap<>(new HashMap<>(500, 0.5f));
	// Introspection produces the same results. So for better efficiency we cache the fields on the first
	// call to getAllFieldsMap.
	private static final Map<Class<?>, Map<String, Field>> fieldsMap__ = new COWMap<>(new HashMap<>(1000, 0.5f));
	/**
	 * Per-class cache for exposeFieldInHierarchy, a plain HashMap that is read and written only
	 * inside that synchronized method.
	 */
	private static final Map<Class<?>, Map<String, Field>> hierarchyFieldsMap__ = new HashMap<>();

	private static final Comparator<Field> FIELD_NAME = Comparator.comparing(Field::getName); 

	/**
	 * If fullName is "a.b.C", then the short name returned is "C".
	 *
	 * @param object
	 * @return short name of the object's class
	 */

	public static String getShortName(Object object)
	{
		return getShortName(object.getClass());
	}

	public static String getSafeShortName(Object object)
	{
		return object != null ? getShortName(object.getClass()) : null;
	}

	/**
	 * Strips the package prefix and its dot from the binary name. For example, com.x.Foo has
	 * package com.x, so len is 6, giving Foo. A nested class keeps its outer name and $, as in
	 * Outer$Inner. With no package, or the unnamed one, len stays 0 and the full name is kept.
	 */
	public static String getShortName(Class<?> cla)
	{
		String name = shortNamesMap__.get(cla);

		if (name == null)
		{
			Package packageO = cla.getPackage();

			String pkg = null;

			if (packageO != null)
			{
				pkg = packageO.getName();
			}

			int len = 0;

			if (pkg != null && !pkg.isEmpty()) 
			{
				len = pkg.length() + 1;
			}

			name = cla.getName().substring(len);

			shortNamesMap__.put(cla, name);
		}

		return name;
	}

	//=================================================================
	/**
	 * return the short Name of the classes in set.
	 *
	 * @param  classes the classes.
	 * @return a Collection with the shortName of the classes.
	 */
	public static <C> Collection<String> toShortNames(Collection<Class<? extends C>> classes)
	{
	    // Collects into a set, so two classes with the same short name in different packages yield
	    // a single entry.
	    return classes.stream().map(ClassUtils::getShortName).collect(Collectors.toSet());
	}

	/**
	 * If fullName is "a.b.C", then the short name returned is "C".
	 *
	 * @param clazz
	 * @return short name, null if clazz is null
	 */

	public static String getSafeShortName(Class<?> clazz)
	{
		return (clazz != null) ? getShortName(clazz) : null;
	}

	public static String safeGetClassName(Object object)
	{
		return object == null ? null : object.getClass().getName();
	}

	//===========================================================================
	/**
	 * Expecting the composite field name (x.y.z) where all x, y, z are simple field names (not compound).
	 * 
	 * Return an array of 3 objects
	 *   0 element - field value at {@code path}
	 *   1 element - the object that directly contains the field at 0
	 *   2 element - Field object
	 * @param containingObj - the object 
	 * @param path - composite field name
	 * @return the field value, its containing object and the Field
	 * @throws IllegalArgumentException if a field cannot be read
	 */
	public static Object[] getObjectWithPath(Object containingObj, String path)
	{	
		StringTokenizer tok = new StringTokenizer(path, ".");
		// An empty path makes nextToken throw NoSuchElementException.
		String fname = tok.nextToken();
		Field field = getField(containingObj, fname);
		
		try
		{
			Object fieldObject = field.get(containingObj);
			// Switching the delimiter to a comma returns the rest of the path unsplit, with its
			// leading dot. For a.b.c the recursive call gets .b.c, and its own tokenizer skips
			// that dot. A null intermediate value fails at getClass in the next getField call.
			return tok.hasMoreTokens() ? getObjectWithPath(fieldObject, tok.nextToken(",")) 
					: new Object[] {fieldObject, containingObj, field};
		}
		catch (IllegalAccessException ex)
		{
			// The failure is logged here because the thrown IllegalArgumentException carries
			// neither a message nor a cause.
			logger.error(ex.toString(), ex);
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Reads a field value and rethrows an access failure as an unchecked IllegalArgumentException,
	 * with the original exception as its cause.
	 */
	private static Object getObj(Object from, Field field) 
	{
		try
		{
			return field.get(from);
		}
		catch (IllegalAccessException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}
	
	/**
	 * Set an object field, expressed in dotted Format. It can throw an exception if field does not exist
	 * @param path 
	 * @param newValue 
	 * @return the previous value of the field
	 */

	public static Object setFieldObjectWithPath(Object from, String path, Object newValue)
	{
		// Element 1 is the object that directly holds the last field on the path, and element 2 is
		// that Field, so only the final level is written.
		Object[] objContainingField = getObjectWithPath(from, path);
		return setField(objContainingField[1], (Field) objContainingField[2], newValue);
	}
	
	/**
	 * Get a field of the object's class hierarchy by its simple name. 
	 * @param fname field name
	 * @return a field Object
	 */
	
	public static Field getField(Object from, String fname)
	{
		return getField(from.getClass(), fname);
	}
	
	
	

	public static Object getFieldObject(Object from, String fname) 
	{
	    return getObj(from, getField(from, fname));
	}

	/**
	 * Looks the name up in the cached hierarchy map, so inherited and private fields are found. A
	 * missing name throws RuntimeException rather than returning null. The assert checks the
	 * arguments only when assertions are enabled.
	 */
	public static Field getField(Class<?> fromClass, String fname) 
	{
	    assert (fromClass != null && fname != null);

	    Field field = getAllFieldsMap(fromClass).get(fname);

	    if (field == null)
	    { 
	    	throw new RuntimeException("Field not found " + fname + " in class " + fromClass); 
	    }

	    return field;
	}

	public static String getFieldName(Class<?> fromClass, String fName) 
	{
	    return getFieldName(fromClass, fName, null);
	}

	/**
	 * Acts as a validation: the returned name always equals fName because the map is keyed by
	 * name. When fieldType is given, the field's declared type must be assignable to it; for
	 * example, Number accepts an Integer field but String does not.
	 */
	public static String getFieldName(Class<?> fromClass, String fName, Class<?> fieldType)
	{
	    Field field = getField(fromClass, fName);

	    if (fieldType != null && !fieldType.isAssignableFrom(field.getType())) 
	    {
	        throw new IllegalArgumentException("Field " + fName + " of type " + fieldType + " is not defined on " + fromClass);
	    }

	    return field.getName();
	}

	/**
	* Get method name for specified class.
	*    if method is not found exception arisen. 
	* @param fromClass       class containing method
	* @param name            searched method
	*/
	public static String getMethodName(Class<?> fromClass, String name)
	{
	    // getMethods covers only public methods, inherited ones included. Any method with a
	    // matching name is enough, and parameters are not compared.
	    for (Method m : fromClass.getMethods())
	    {
	        if (m.getName().equals(name)) 
	        { 
	        	return name; 
	        }
	    }

	    // Even if not really right...
	    throw new RuntimeException(new NoSuchMethodException(name));
	}

	public static void logClassPath(boolean includeValidEntries)
	{
		StringBuilder validEntries = new StringBuilder();
		StringBuilder invalidEntries = new StringBuilder();

		int validCounter = 0;
		int invalidCounter = 0;

		// Splits java.class.path on the platform separator and checks whether each non-empty entry
		// exists on disk.
		StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);

		while (tokenizer.hasMoreElements())
		{
			String entry = (String) tokenizer.nextElement();

			if (entry.length() == 0) 
			{
				continue;
			}

			File file = new File(entry);

			if (file.exists())
			{
				// Existing entries are counted only when includeValidEntries is true, so otherwise
				// validCounter stays 0 and only the warn line for missing entries can appear.
				if (includeValidEntries) 
				{
					validEntries.append('\n').append(entry);
					validCounter++;
				}
			}
			else
			{
				invalidEntries.append('\n').append(entry);
				invalidCounter++;
			}

		}

		if (validCounter > 0) 
		{
			logger.info(validCounter + " valid class path entries:" + validEntries);
		}

		if (invalidCounter > 0)
		{
			logger.warn(invalidCounter + " invalid class path entries:" + invalidEntries);
		}
	}

	/**
	 * Walks from clazz through getSuperclass until null. Superclass fields are put after subclass
	 * ones, so a name declared at both levels maps to the superclass Field, while LinkedHashMap
	 * keeps that key at the position of its first insertion. The built map is cached per class and
	 * returned as is.
	 */
	public static Map<String, Field> getAllFieldsMap(Class<?> clazz)
	{   
		Map<String, Field> res = fieldsMap__.get(clazz);

		if (res == null)
		{         
			res = new LinkedHashMap<>();
			
			Class<?> c = clazz;
			
			while (c != null)
			{
			    Field[] cfields = c.getDeclaredFields();
			    
				for (int i = 0; i < cfields.length; i++)
				{
					Field field = cfields[i];
					// Makes private and protected fields readable and writable for every later get
					// and set that goes through the cache.
					field.setAccessible(true);

					// TBD in derived class add exception for override (shadowing)
					res.put(field.getName(), field);
				}
				
				c = c.getSuperclass();
			}
			
			fieldsMap__.put(clazz, res);
		}

		assert (fieldsMap__.get(clazz) != null);
		
		return res;
	}

	/**
	 * Keys come back sorted by name in a TreeMap, whatever the declaration order. Static fields
	 * are included, and their values are read from the class.
	 */
	public static Map<String, Object> getAllFieldValues(Object o) throws IllegalAccessException
	{
		Map<String, Field> fields = getAllFieldsMap(o.getClass());
		Map<String, Object> fieldValues = new TreeMap<String, Object>();
		for (Field field : fields.values())
		{
			fieldValues.put(field.getName(), field.get(o));
		}
		return fieldValues;
	}

	/**
	 * The array follows the cached map's order: the subclass's fields first, then each superclass
	 * in turn.
	 */
	public static Field[] getAllFields(Class<?> clazz)
	{
		Collection<Field> fields = getAllFieldsMap(clazz).values();
	
		return fields.toArray(new Field[0]);
	}

	/**
	 * Unlike getAllFieldsMap, this stops at the first class up the chain that declares fieldName,
	 * so for a shadowed name the most derived declaration is returned. Found fields are cached
	 * under the starting class.
	 */
	public static synchronized Field exposeFieldInHierarchy(Class<?> dataClass, String fieldName) throws NoSuchFieldException
	{
		Map<String, Field> fieldMap = hierarchyFieldsMap__.computeIfAbsent(dataClass, k -> new HashMap<>());
		Field res = fieldMap.get(fieldName);
		Class<?> clazz = dataClass;
		
		while (res == null)
		{
		    // Reaching Object ends the search, so only classes below Object are searched.
		    if (clazz == Object.class) 
		    {
			throw new NoSuchFieldException("Field " + fieldName + " is not found in " + clazz);
		    }
		    
		    try
		    {
			res = clazz.getDeclaredField(fieldName);
			res.setAccessible(true);
			fieldMap.put(fieldName, res);
		    }
		    catch (NoSuchFieldException e)
		    {
			// On a miss, moves one level up and the loop retries.
			clazz = clazz.getSuperclass();
		    }
		}
		
		return res;
	}

	public static Object setField(Object obj, String fieldName, Object value)
	{
		Field field = getField(obj, fieldName);
		return setField(obj, field, value);
	}

	/**
	 * Reads the old value before writing, so the caller gets it back. An access failure becomes
	 * RuntimeException; a value of the wrong type fails inside Field.set with
	 * IllegalArgumentException, which is not caught.
	 */
	private static Object setField(Object obj, Field field, Object value)
	{
		try
		{
			Object oldValue = field.get(obj);
			field.set(obj, value);
			return oldValue;
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void callMethod(Object obj, String methodName, Object[] args)
	{
		try
		{
			// The method is resolved from the runtime class, its name and the arguments. Any
			// failure, including an exception thrown by the target itself, surfaces wrapped in
			// RuntimeException.
			Method method = ReflectionFactory.newMethod(obj.getClass(), methodName, args);
			method.setAccessible(true);
			method.invoke(obj, args);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Class<?>> getLoadedClasses() 
	{
		// The cast throws ClassCastException when this class was not loaded by a URLClassLoader.
		// The classes field is found by getAllFieldsMap's hierarchy walk, so it may be declared on
		// any superclass of the loader.
		URLClassLoader cl = (URLClassLoader) ClassUtils.class.getClassLoader();
		return (List<Class<?>>)getFieldObject(cl, "classes");
	}

	public static String describeClassLoader(Class<?> c)
	{
		ClassLoader cl = c.getClassLoader();
		if (cl instanceof URLClassLoader)
		{
			URLClassLoader ucl = (URLClassLoader) cl;
			StringBuilder s = new StringBuilder();
			s.append("URLClassLoader, URLs=");
			URL[] urls = ucl.getURLs();
			for (int i = 0; i < urls.length; i++)
			{
				URL url = urls[i];
				try
				{
					// Percent-decodes each URL as UTF-8 for readability; for example, %20 shows as
					// a space. UTF-8 is always supported by Java, so the catch is not reached.
					s.append("\n  ").append(URLDecoder.decode(url.toExternalForm(), "UTF-8"));
				} catch (UnsupportedEncodingException e)
				{
					throw new RuntimeException(e);
				}
			}
			return s.toString();
		}
		else
		{
			// The bootstrap loader is reported as null by getClassLoader, which String.valueOf
			// renders as "null".
			return String.valueOf(cl);
		}
	}

	protected static final Logger logger = LoggerFactory.getLogger(ClassUtils.class);
	
	//==========================================================================
	/**
	 * Property support:<br>

	 * getXXX(), isXXX(), setXXX(...) methods are cached to improve performance.<br>

	 */

	private static final Map<Class<?>, ClassProperties> classToPropertiesMap = new Hashtable<Class<?>, ClassProperties>();

	/**
	 * Per-class cache of resolved accessor pairs. Each property's entry is built once, on the
	 * first request, and kept even when it has no setter.
	 */
	private static class ClassProperties
	{
		private final Class<?> cla;
		private final Map<String, PropertyEntry> propertiesMap = new Hashtable<String, PropertyEntry>();

		private ClassProperties(Class<?> cla)
		{
			this.cla = cla;
		}

		/**
		 * When no getter exists, initialPropertyEntry throws and nothing is stored, so the same
		 * lookup is attempted again on the next request.
		 */
		private PropertyEntry getPropertyEntry(String prop)
		{
			PropertyEntry entry = propertiesMap.get(prop);
			if (entry == null)
			{
				entry = initialPropertyEntry(prop);
				propertiesMap.put(prop, entry);
			}
			return entry;
		}

		/**
		 * Tries getters in this order: getX; then, for a name starting with is, the name itself
		 * followed by isX; otherwise isX. For example, active tries getActive then isActive, and
		 * isReady tries getIsReady, isReady, then isIsReady.
		 */
		private PropertyEntry initialPropertyEntry(String prop)
		{
			PropertyEntry entry = new PropertyEntry(prop);

			String upperCaseProp = makeFirstLetterUpperCase(prop);

			String methodName = "get" + upperCaseProp;
			try
			{
				entry.getMethod = ReflectionFactory.newMethod(cla, methodName, new Class[0]);
			}
			catch (Exception e)
			{
				try
				{
					// A property starting with isXXX.
					if (prop.startsWith("is"))
					{
						try
						{
							entry.getMethod = ReflectionFactory.newMethod(cla, prop, new Class[0]);
						}
						catch (Exception e_)
						{
							entry.getMethod = ReflectionFactory.newMethod(cla, "is" + upperCaseProp, new Class[0]);
						}
					}
					else
					{
						entry.getMethod = ReflectionFactory.newMethod(cla, "is" + upperCaseProp, new Class[0]);
					}
				}
				catch (Exception e_)
				{
					logger.warn("Cannot get " + methodName + " in " + cla.getName());
				}

			}

			// An entry is never created without a getter.
			if (entry.getMethod == null)
			{
				throw new IllegalArgumentException("Don't have a get method for " + prop + " in class " + cla);
			}

			Class<?> type = entry.getMethod.getReturnType();
			// The setter must take exactly the getter's return type; for example, getCount
			// returning int needs setCount(int). If it is missing, only a warning is logged and
			// setMethod stays null, so the failure appears later in setPropertyValue.
			methodName = "set" + upperCaseProp;
			try
			{
				entry.setMethod = ReflectionFactory.newMethod(cla, methodName, new Class[] { type });
			}
			catch (Exception e)
			{
				logger.warn("Cannot get " + methodName + " in " + cla.getName());
			}
			return entry;
		}

		private String makeFirstLetterUpperCase(String prop)
		{
			// Locale.US keeps the case mapping fixed whatever the default locale is. An empty prop
			// makes substring throw StringIndexOutOfBoundsException.
			String first = prop.substring(0, 1).toUpperCase(Locale.US);
			if (prop.length() > 1)
			{
				return first + prop.substring(1);
			}
			else
			{
				return first;
			}
		}
	}

	/**
	 * Dispatches by arity: zero-parameter methods are treated as getters and invoked without arg,
	 * and others receive arg as their single argument. A null method means the accessor was not
	 * resolved. Any reflective failure, including an exception thrown by the target, is rethrown
	 * wrapped in RuntimeException.
	 */
	private static Object invokeMethod(Method method, Object from, String prop, Object arg)
	{
		if (method == null)
		{
			throw new IllegalArgumentException(
					"Cannot find " + (arg == null ? "get" : "set") + " method for class " + from.getClass() + ", prop " + prop + " arg " + arg);
		}
		method.setAccessible(true);
		try
		{
			// A method without parameters is called with no arguments, which is how getters are invoked.
			if (method.getParameterTypes().length == 0)
			{
				return method.invoke(from);
			}
			else
			{
				return method.invoke(from, arg);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Keyed by the runtime class, so a subclass gets its own cache even for accessors it inherits.
	 */
	private static PropertyEntry getPropertyEntry(Class<?> cla, String prop)
	{
		ClassProperties claProperties = classToPropertiesMap.get(cla);
		if (claProperties == null)
		{
			claProperties = new ClassProperties(cla);
			classToPropertiesMap.put(cla, claProperties);
		}
		return claProperties.getPropertyEntry(prop);
	}

	public static Object getPropertyValue(Object from, String prop)
	{
		PropertyEntry entry = getPropertyEntry(from.getClass(), prop);
		return invokeMethod(entry.getMethod, from, prop, null);
	}

	/**
	 * Resolving the entry requires a getter too, because the setter's parameter type is taken from
	 * it. A missing setter ends in invokeMethod's IllegalArgumentException.
	 */
	public static void setPropertyValue(Object from, String prop, Object value)
	{
		PropertyEntry entry = getPropertyEntry(from.getClass(), prop);
		invokeMethod(entry.setMethod, from, prop, value);
	}

	private static class PropertyEntry
	{
		private final String property;
		private Method getMethod;
		private Method setMethod;

		public PropertyEntry(String prop)
		{
			this.property = prop;
		}

	}

	public static Long determineUidInUse(Object obj) 
	{
	    Long uidInUse = null;

	    try
	    {
		// getDeclaredField checks only the object's own class, so a field declared in a superclass
		// gives null, just as a missing field does. Because the field is static, getLong ignores
		// obj.
		Field svuidField = obj.getClass().getDeclaredField("serialVersionUID");
		svuidField.setAccessible(true);
		uidInUse = svuidField.getLong(obj);
	    }
	    catch (IllegalAccessException e)
	    {  
	    	logger.warn("could not read serialVersionUID for object named [" +  obj.getClass().getName() + "]");
	    }
	    catch (NoSuchFieldException e)
	    {  
	    	// no field found
	    	;
	    }

	    return uidInUse;
	}

	
    /**
    * Calls the private static method for the given class, method name
    * with the given parameters
    * args and argTypes need to have same number of items
    * @param clazz - class declaring the method
    * @return the method's result
    * @throws Exception
    */
	public static Object invokePrivateStaticMethod(Class<?> clazz, String methodName, Class[] argTypes, Object[] args) throws Exception
	{
		// getDeclaredMethod searches only clazz itself, and the null receiver works only for
		// static methods. An exception thrown by the target arrives as InvocationTargetException.
		Method method = clazz.getDeclaredMethod(methodName, argTypes);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	public static Class<?> getPropertyReturnType(Class<?> cla, String prop)
	{
	   PropertyEntry entry = getPropertyEntry(cla, prop);

	   return entry.getMethod.getReturnType();
	}

	static public void addLibraryPathDir(String s)
	{
	    try
	    {
		// Reads ClassLoader's static usr_paths array and replaces it with a copy one element
		// longer that ends in s. An s already present returns early, leaving both the array and
		// java.library.path untouched. A reflection failure, such as an absent field, goes through
		// ExceptionUtils.wrapThrowable.
		Field field = ClassLoader.class.getDeclaredField("usr_paths");
		
		field.setAccessible(true);
		
		String[] paths = (String[]) field.get(null);
		
		for (int i = 0; i < paths.length; i++)
		{
		    if (s.equals(paths[i])) 
		    { 
			return; 
		    }
		}
		
		String[] tmp = new String[paths.length + 1];
		
		System.arraycopy(paths, 0, tmp, 0, paths.length);
		
		tmp[paths.length] = s;
		
		field.set(null, tmp);
		System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + s);
	    } 
	    catch (Exception e)
	    {
	    	throw ExceptionUtils.wrapThrowable(e);
	    }
	}

	/**
	 * Shortens parameter types with getShortName and separates them with commas, without spaces.
	 * For example, ("a.B", "m", {String.class, List.class}) gives a.B.m(String,List).
	 */
	public static String toHumanReadableSignature(String className, String methodName, Class[] parameterTypes)
	{
	   StringBuilder builder = new StringBuilder(100);

	   builder.append(className).append('.').append(methodName).append('(');

	   for (int i = 0; i < parameterTypes.length; i++)
	   {
		builder.append(getShortName(parameterTypes[i]));

		if (i < parameterTypes.length - 1)
		{
		    builder.append(',');
		}
	   }

	   return builder.append(')').toString();
	}

}
