package com.caldadex.ana.utils.exception;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

public class ExceptionUtils {
	private ExceptionUtils() {}

	public static String getUserOrInternalMessage( Throwable t ) {
		String s = null;
		if ( t instanceof UserDisplayable ) {
			s = ((UserDisplayable)t).getUserMessage();
		}
		return s != null ? s : t.toString();
	}
	
	public static RuntimeException wrapThrowable( Throwable t ) {
		if ( t instanceof RuntimeException ) {
			return (RuntimeException)t;
		}
		else {
			return new RuntimeException( t );
		}
	}
	
	public static RuntimeException wrapUnderlyingThrowable( Throwable t ) {
		return wrapThrowable( unWrapException(t) );
	}

	
	public static Exception wrapException( Throwable t ) {
		if ( t instanceof Exception ) {
			return (Exception)t;
		}
		else {
			return new Exception( t );
		}
	}
	

	public static Object throwCause( Exception e ) throws Exception {
		Throwable cause = unWrapException(e);
		if ( cause instanceof Exception ) {
			throw (Exception)cause;
		}
		else if ( cause instanceof Error ) {
			throw (Error)cause;
		}
		else {
			throw e;
		}
	}
	
	
	/**
	 * Digs down to the innermost exception.
	 * 
	 * <p>
	 * This function calls
	 * {@link Throwable#getCause()} until the root cause is found
	 * (when {@link Throwable#getCause()} is null) or until the cause is something
	 * other than the following:
	 * <ol>
	 * <li> {@link java.util.concurrent.ExecutionException}
	 * <li> {@link java.lang.reflect.InvocationTargetException}
	 * <li> {@link UndeclaredThrowableException}
	 * <li> an instance of {@link IWrapperException} whose {@link IWrapperException#isWrapper()} returns true
	 * </ol>
	 * </p>
	 * 
	 */
	public static Throwable unWrapException( Throwable t ) {
		while ( t.getCause() != null && isWrapper( t ) ) {
			t = t.getCause();
		}
		return t;
	}


	/**
	 * Digs through exceptions using {@link Throwable#getCause()}, 
	 * find and return the "first" exception in that chain
	 * matching the given selector.
	 * @param t
	 * @param selector
	 * @return first matching exception selected, or null if not found
	 */
	public static Throwable digOutFrom( Throwable t, Predicate<Throwable> selector ) {
		do {
			if ( selector.test(t) ) {
				return t;
			}
			t = t.getCause();
		} while ( t != null );
		
		return null;
	}
	
	
	
	private static boolean isWrapper( Throwable t ) {
		return
			t instanceof ExecutionException ||
			t instanceof InvocationTargetException ||
			t instanceof UndeclaredThrowableException ||
			t instanceof IWrapperException && ((IWrapperException)t).isWrapper();
	}
	
	/**
	 * Interface for exceptions that can be wrappers or not.
	 */
	public static interface IWrapperException {
		/** returns whether this specific instance is a wrapper */
		public boolean isWrapper();
	}

	
	public static IOException wrapWithIOException( Throwable t ) {
		if ( ! (t instanceof IOException) ) {
			t = unWrapException( t );
		}
		
		if ( t instanceof IOException ) {
			return (IOException)t;
		}
		
		return new IOException(t);
	}

	/**
	 * Returns the full chain of nested causes of an exception as a string.
	 * @param cause
	 * @return a string
	 */
	public static String getNestedCauseAsString(Throwable cause) {
		StringBuilder result = new StringBuilder();
		do {
			result.append( "caused by " ).append( cause );
			cause = cause.getCause();
		} while( cause != null );
		return result.toString();
	}

	/**
	 * Returns the root cause of {@code ex}.
	 */
	public static Throwable getRootCause(Throwable ex) {
		Throwable result = ex;
		while (result.getCause() != null) {
			result = result.getCause();
		}
		return result;
	}
}
