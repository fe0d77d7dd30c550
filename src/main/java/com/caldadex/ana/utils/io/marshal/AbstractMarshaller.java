package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.exception.ExceptionUtils;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * An AbstractMarshaller maps a class to some marshalling functionality.
 *
 *
 * @param <I> the type that is written
 * @param <O> the type that is read back
 */
public abstract class AbstractMarshaller<I, O> {
    public interface PostReadCallable {
        public Object callPostRead(Object o);
    }

    protected final Class<I> forClass;
    protected final Class<O> outClass;

    protected final Object[] params;
    protected Constructor<O> constructor;
    
    /**
     * Computed once from outClass, so it is true whenever the read-back type implements
     * GFIObjectIOAware.
     */
    protected final boolean isGFIObjectIOAware;
    
    
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR})
    public @interface MarshallingConstructor {  } 
    
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface MarshalSuperClass {  }      
    
    

    public boolean doRegister() {
	return false;
    }

    protected AbstractMarshaller(Class<I> forClass) {
	// The (Class[]) cast is needed because a bare null, null would match both the Class[]/Object[]
	// and the Class/Object constructors.
	this(forClass, (Class[]) null, null);
    }

    protected AbstractMarshaller(Class<I> forClass, Class[] types, Object[] params) {
	// With a single class, the read-back type is the written type.
	this(forClass, (Class<O>) forClass, types, params);
    }

    protected AbstractMarshaller(Class<I> forClass, Class<O> outClass, Class[] types, Object[] params) {
	this.forClass = forClass;
	this.outClass = outClass;
	this.params = params;
	isGFIObjectIOAware = GFIObjectIOAware.class.isAssignableFrom(outClass);
	// For Class.class no lookup is done, and constructor stays null.
	if (outClass != Class.class) {
	    try {
		constructor = types == null || types.length == 0 ? outClass.getDeclaredConstructor() : outClass.getDeclaredConstructor(types);
		if (!constructor.isAccessible()) {
		    if (constructor.getAnnotation(MarshallingConstructor.class) != null) {
			constructor.setAccessible(true);
		    }
		}
	    } catch (NoSuchMethodException ex) {
		// A missing constructor is fatal only when params were given; otherwise constructor stays
		// null and newInstance falls back to the no-arg outClass.newInstance(). A
		// SecurityException also leaves it null.
		if (params != null) {
		    throw ExceptionUtils.wrapThrowable(ex);
		}
	    } catch (SecurityException s) {
	    }
	}
    }

    protected AbstractMarshaller(Class<I> forClass, Class type, Object param) {
	this(forClass, new Class[] { type }, new Object[] { param });
    }

    public abstract void writeTo(GfiObjectOutput out, I object) throws IOException;

    public abstract O readFrom(GFIObjectInputStream in) throws IOException;

    protected O newInstance(IdentitySetI objectTable) throws GFIMarshalException {
	return newInstance(objectTable, params);
    }

    protected O newInstance(IdentitySetI objectTable, Object[] params) throws GFIMarshalException {
	O retval;
	try {
	    // Null params become an empty array, which calls a no-arg constructor.
	    retval = constructor == null ? outClass.newInstance() : constructor.newInstance(params != null ? params : new Object[] {});
	} catch (InvocationTargetException ex) {
	    // Rethrows the exception the constructor itself threw, not the reflection wrapper.
	    throw new GFIMarshalException(ex.getTargetException());
	} catch (InstantiationException | IllegalAccessException ex) {
	    throw new GFIMarshalException(ex);
	}
	// In this class doRegister returns false, so a null objectTable is touched only if a subclass
	// overrides it.
	if (doRegister()) {
	    objectTable.add(retval);
	}
	return retval;
    }

    protected void doAssert(boolean b, String message) {
	if (!b) {
	    throw new RuntimeException("assert failed, message=" + message);
	}
    }

    @Override
    public String toString() {
	return getClass() + " for " + forClass;
    }

    public Class getForClass() {
	return forClass;
    }

}
