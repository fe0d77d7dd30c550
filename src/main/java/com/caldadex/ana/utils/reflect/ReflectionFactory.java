package com.caldadex.ana.utils.reflect;

import java.lang.reflect.Method;

/**
 * Finds methods by name, public or not, declared on a class or any of its superclasses. The
 * nearest declaration wins.
 */
public final class ReflectionFactory
{
	private ReflectionFactory()
	{
	}

	/**
	 * Finds the method taking exactly the given parameter types.
	 */
	public static Method newMethod(Class<?> cla, String methodName, Class<?>[] parameterTypes) throws NoSuchMethodException
	{
		for (Class<?> c = cla; c != null; c = c.getSuperclass())
		{
			try
			{
				return c.getDeclaredMethod(methodName, parameterTypes);
			}
			catch (NoSuchMethodException e)
			{
				// try the superclass
			}
		}
		throw new NoSuchMethodException(ClassUtils.toHumanReadableSignature(cla.getName(), methodName, parameterTypes));
	}

	/**
	 * Finds a method that can be called with the given arguments: same count, and each argument
	 * null (for a non-primitive parameter) or an instance of the parameter type, boxed types
	 * matching primitives.
	 */
	public static Method newMethod(Class<?> cla, String methodName, Object[] args) throws NoSuchMethodException
	{
		Object[] arguments = args == null ? new Object[0] : args;
		for (Class<?> c = cla; c != null; c = c.getSuperclass())
		{
			for (Method method : c.getDeclaredMethods())
			{
				if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), arguments))
				{
					return method;
				}
			}
		}
		Class<?>[] types = new Class<?>[arguments.length];
		for (int i = 0; i < arguments.length; i++)
		{
			// a null argument is shown as Object
			types[i] = arguments[i] == null ? Object.class : arguments[i].getClass();
		}
		throw new NoSuchMethodException(ClassUtils.toHumanReadableSignature(cla.getName(), methodName, types));
	}

	private static boolean accepts(Class<?>[] parameterTypes, Object[] args)
	{
		if (parameterTypes.length != args.length)
		{
			return false;
		}
		for (int i = 0; i < args.length; i++)
		{
			Class<?> type = parameterTypes[i];
			if (args[i] == null)
			{
				if (type.isPrimitive())
				{
					return false;
				}
			}
			else if (!box(type).isInstance(args[i]))
			{
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type)
	{
		if (!type.isPrimitive())
		{
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == char.class) return Character.class;
		if (type == byte.class) return Byte.class;
		if (type == short.class) return Short.class;
		return Void.class;
	}
}
