/*
 * Static helpers shared across the program: null-safe equality, hashing and string forms that look
 * inside arrays, boxed-type lookup, reflection and exception unwrapping, comparison with null
 * ordering, and SQL-style decode. Test support keeps the running test in a thread-local and the
 * failure handler in a static field. beginTest and endTest must be called in pairs on the same
 * thread. While a handler is set, handleException and failIfInTest pass errors to it.
 */
package com.caldadex.ana.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.IntStream;

import junit.framework.Assert;
import junit.framework.Test;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils
{
	public static final boolean ASSERT_PARANOID = equal(System.getProperty("assert.paranoid"), "true");

	public static boolean ASSERTIONS_ENABLED;

	static
	{
		// The assignment inside the assert only runs when assertions are enabled with -ea, so the
		// flag stays false otherwise.
		ASSERTIONS_ENABLED = false;

		// only set when assertions are enabled
		assert ASSERTIONS_ENABLED = true;
		assert ASSERTIONS_ENABLED;
	}

	public static int doubleHashCode(double d)
	{
		// Rounds to float first, so doubles that differ only below float precision hash the same.
		return Float.floatToIntBits((float) d);
	}

	static Map boxedTypes__ = new HashMap();
	static TestExceptionHandler testExceptionHandler__ = null;
	/**
	 * Holds the Test running on the current thread; the handler below is one static value seen by
	 * all threads.
	 */
	static final ThreadLocal testTL__ = new ThreadLocal();
	static final Logger logger__ = LoggerFactory.getLogger(Utils.class);

	public interface TestExceptionHandler
	{
		void failTest(Throwable e);
	}

	public static void failIfInTest(Throwable e)
	{
		if (testExceptionHandler__ != null)
		{
			testExceptionHandler__.failTest(e);
		}
	}

	public static void setTestExceptionHandler(TestExceptionHandler the)
	{
		testExceptionHandler__ = the;
	}

	public static synchronized void beginTest(Test test, TestExceptionHandler the)
	{
		// Fails if this thread already has a test running, so tests cannot nest on one thread.
		Assert.assertSame(null, testTL__.get());
		testTL__.set(test);
		setTestExceptionHandler(the);
	}

	public static synchronized void endTest(Test test)
	{
		// Only the test that began on this thread may end it.
		Assert.assertSame(test, testTL__.get());
		testTL__.set(null);
		setTestExceptionHandler(null);
	}

	public static TestExceptionHandler getTestExceptionHandler()
	{
		return testExceptionHandler__;
	}

	public static boolean isInTest()
	{
		// True on any thread while a handler is set, whereas isInTestThread checks only the
		// current thread.
		return testExceptionHandler__ != null;
	}

	public static boolean isInTestThread()
	{
		return testTL__.get() != null;
	}

	public static void handleException(String message, Throwable e)
	{
		failIfInTest(e);
		logger__.error(message, e);
	}

	public static Class getBoxedType(Class c)
	{
		// Reference types come back unchanged; for void.class, which is primitive but not in the
		// map, the result is null.
		if (!c.isPrimitive())
		{
			return c;
		}
		else
		{
			initBoxTypes();
			return (Class) boxedTypes__.get(c);
		}
	}

	static synchronized void initBoxTypes()
	{
		// Filled lazily on first use; the synchronized method and the empty check keep it from
		// being filled twice.
		if (boxedTypes__.isEmpty())
		{
			boxedTypes__.put(Boolean.TYPE, Boolean.class);
			boxedTypes__.put(Character.TYPE, Character.class);
			boxedTypes__.put(Byte.TYPE, Byte.class);
			boxedTypes__.put(Short.TYPE, Short.class);
			boxedTypes__.put(Integer.TYPE, Integer.class);
			boxedTypes__.put(Long.TYPE, Long.class);
			boxedTypes__.put(Float.TYPE, Float.class);
			boxedTypes__.put(Double.TYPE, Double.class);
		}
	}

	public static boolean simpleEqual(Object o1, Object o2)
	{
		return o1 == o2 ||
			o1 != null && o1.equals(o2);
	}

	public static boolean equal(String s1, String s2)
	{
		return simpleEqual(s1, s2);
	}

	public static boolean equal(Integer i1, Integer i2)
	{
		return simpleEqual(i1, i2);
	}
	public static boolean equal(Object o1, Object o2)
	{
		if (o1 == o2)
		{
			return true;
		}

		if (null == o1 || null == o2)
		{
			return false;
		}

		// Object arrays are compared element by element with equals, double arrays with Numeric.eq
		// tolerance, and int arrays exactly.
		if (o1 instanceof Object[])
		{
			return
				o2 instanceof Object[] && java.util.Arrays.equals((Object[]) o1, (Object[]) o2);
		}
		else if (o1 instanceof double[])
		{
			return
				o2 instanceof double[] && arraysEqual((double[]) o1, (double[]) o2);
		}
		else if (o1 instanceof int[])
		{
			return
				o2 instanceof int[] && Arrays.equals((int[]) o1, (int[]) o2);
		}
		else if (	o1 instanceof java.util.ArrayList)
		{
			// An ArrayList equals only another ArrayList, even if another List has the same
			// elements; TreeMap works the same way.
			return o2 instanceof java.util.ArrayList && o1.equals(o2);

		}
		else if (	o1 instanceof java.util.TreeMap)
		{
			return o2 instanceof java.util.TreeMap && o1.equals(o2);
		}

		return o1.equals(o2);
	}

	static boolean arraysEqual(double[] a1, double[] a2)
	{
		if (a1.length != a2.length)
		{
			return false;
		}

		for (int i = 0; i < a1.length; i++)
		{
			if (! Numeric.eq(a1[i], a2[i]))
			{
				return false;
			}
		}

		return true;
	}
	public static int hashCode(Object o)
	{
		if (null == o)
		{
			return 0;
		}

		if (o instanceof Object[])
		{
			// Agrees with Arrays.equals on Object[], since two lists with equal elements hash the
			// same.
			return java.util.Arrays.asList((Object[]) o).hashCode();
		}

		if (o instanceof int[])
		{
			return Arrays.hashCode((int[]) o);
		}

		return o.hashCode();
	}

	public static Object clone(PubliclyCloneable pc)
	{
		return
			pc != null ? pc.clone() : null;
	}

	public static String toString(Object o)
	{
		if (null == o)
		{
			return "";
		}
		else if (o instanceof Object[])
		{
			return Arrays.deepToString((Object[]) o);
		}
		else if (o instanceof double[])
		{
			return Arrays.toString((double[]) o);
		}
		else
		{
			return o.toString();
		}
	}

	public static boolean booleanValue(Object booleanObj)
	{
		// A null or non-Boolean argument counts as false, so negateBoolean returns TRUE for it.
		return booleanObj != null && booleanObj instanceof Boolean && (Boolean) booleanObj;
	}

	public static SortedMap createFlippedMap(Map source, Comparator comparator)
	{
		// A null comparator sorts by the values' natural order; when two keys share a value, the
		// entry iterated later wins.
		SortedMap result = new TreeMap(comparator);

		for (Iterator i = source.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			result.put(entry.getValue(), entry.getKey());
		}

		return result;
	}

	public static Boolean negateBoolean(Object booleanObj)
	{
		return !booleanValue(booleanObj) ? Boolean.TRUE : Boolean.FALSE;
	}

	public static boolean runningOnWindows()
	{
		return System.getProperty("os.name").matches(".*Windows.*");
	}

	public static int getTestSleepDelay()
	{
		return runningOnWindows() ? 3000 : 1000;
	}

	public static Throwable findCause(Throwable t)
	{
		while (t.getCause() != null)
		{
			t = t.getCause();
		}

		return t;
	}

	/**
	 * Attaches cause at the bottom of input's cause chain; if that throwable's cause was already
	 * fixed, e.g. by a constructor, initCause throws and the call does nothing.
	 */
	public static void safeInitCause(Throwable input, Throwable cause)
	{
		assert cause != null;
		final Throwable s = findCause(input);

		try
		{
			s.initCause(cause);
		}
		catch (IllegalStateException ignore)
		{
			// if the cause is already set
			// just leave it alone
		}
	}

	public static void assertAssertionsEnabled()
	{
		if (! isAssertEnabled())
		{
			throw new AssertionError("please enable asssertions using the '-ea' VM flag");
		}
	}

	public static boolean isAssertEnabled()
	{
		boolean assertionsEnabled = false;

		// only set when assertions are enabled
		assert assertionsEnabled = true;

		return assertionsEnabled;
	}

	public static Object invoke(Method method, Object obj, Object[] args)
	{
		try
		{
			return method.invoke(obj, args);
		}
		catch (InvocationTargetException ite)
		{
			Throwable cause = ite.getCause();
			// Checked exceptions from the target are wrapped in RuntimeException below; Errors and
			// runtime exceptions are rethrown unwrapped.
			assert cause instanceof RuntimeException || cause instanceof Error : cause;
			if (cause instanceof Error)
			{
				throw (Error) cause;
			}
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		}
		catch (Exception e)
		{
			// Reflection failures such as IllegalAccessException trip this assertion when
			// assertions are enabled; otherwise null is returned.
			assert false : e;
			return null;
		}
	}

	public static double doubleValue(Object obj, double defaultVal)
	{
		// A non-null value must be a Double, or the cast throws ClassCastException.
		return obj != null ? (Double)obj : defaultVal;
	}

	public static long longValue(Object obj, long defaultValue)
	{
		// Unlike doubleValue, a non-Long value quietly yields the default.
		return obj != null && obj instanceof Long ? (Long)obj : defaultValue;
	}

	public static <C extends Comparable<? super C>> int compare(C a, C b, boolean nullsSmallest)
	{
		if (a == null)
		{
			// Two nulls compare equal; one null sorts first or last as nullsSmallest says.
			return a == b ? 0 : (nullsSmallest ? -1 : 1);
		}
		else if (b == null)
		{
			return nullsSmallest ? 1 : -1;
		} else
		{
			return a.compareTo(b);
		}
	}

	public static <C extends Comparable<? super C>> C max(C a, C b)
	{
		// Nulls count as smallest, so max(null, x) is x; on a tie b is returned.
		return compare(a, b, true) > 0 ? a : b;
	}

	public static <C extends Comparable<? super C>> C min(C a, C b)
	{
		// min(null, x) is null; on a tie a is returned.
		return compare(a, b, true) > 0 ? b : a;
	}


	/**
	 *  Decodes single value to many values and picks one out (returns default if no value matches)<br>
	 *  <br>
	 *  similar to how sql <b>decode</b> works
	 * @param value
	 * @param args
	 * @return value
	 */
	public static Object decode(Object value, Object...args)
	{
		assert value != null;
		return decode(value, 0, args);
	}

	protected static Object decode(Object value, int arrayIndex, Object...args)
	{
		// Walks args as (match, result) pairs two at a time; a lone trailing element is the
		// default. Example: decode("z", "a", 1, 0) skips the pair at 0, then args.length - 2 == 1
		// returns 0.
		if (args.length >= arrayIndex+2)
		{
			if (value.equals(args[arrayIndex]))
			{
				return args[arrayIndex+1];
			} else
			{
				return decode(value, arrayIndex+2, args);
			}

		} else if (args.length-arrayIndex == 1) {
			return args[arrayIndex];
		} else {
			return null; //not found, return null
		}
	}

	/**
	 *
	 * @param ar1
	 * @param ar2
	 * @return int[] which is intersection production of ar1 and ar2
	 */
	public static int[] intersection(int[] ar1, int... ar2)
	{
		// Keeps ar1's order and duplicates, e.g. intersection({1,2,2,3}, 2, 3) gives {2,2,3}; each
		// element scans all of ar2.
		return IntStream.of(ar1).filter(
			item1 -> IntStream.of(ar2).anyMatch(item2 -> item2==item1)
		).toArray();
	}

}
