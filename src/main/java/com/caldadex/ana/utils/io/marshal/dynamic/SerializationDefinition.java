/*
 * Holds one class's serialization layout as an ordered list of FieldSerializer actions, together
 * with the class name and the index the remote side uses for it. read and write run the actions in
 * the order they were added, so that order fixes the stream layout both directions must agree on.
 * createMarshaller separately builds, by reflection, a marshaller of the named marshaller class
 * for the named type and caches it for later calls.
 */
package com.caldadex.ana.utils.io.marshal.dynamic;

import com.caldadex.ana.utils.io.marshal.AbstractMarshaller;
import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GFIMarshalException;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Definition of a class as "standard" serialization actions, used with the dynamic streams.
 *
 */
public class SerializationDefinition
{
	// -------------------------------------------------------------------------
	private static final Logger logger = LoggerFactory.getLogger(SerializationDefinition.class);
	// -------------------------------------------------------------------------
	private AbstractMarshaller cachedMarshaller;
	// -------------------------------------------------------------------------
	private String className;
	// -------------------------------------------------------------------------
	private List<FieldSerializer> listOfActions         = new ArrayList<FieldSerializer>();
	/**
	 * Array copy of listOfActions, rebuilt on each addAction so read and write iterate a plain
	 * array.
	 */
	private FieldSerializer[]     listOfActionsArray    = new FieldSerializer[0];
	// -------------------------------------------------------------------------
	private int                remoteIndex;
	
	// -------------------------------------------------------------------------
	private String marshallerClassname;
	// -------------------------------------------------------------------------
	
	public SerializationDefinition(final String className, final int remoteIndex, final String marshallerClassname)
	{
		this.className        	 = className;
		this.remoteIndex      	 = remoteIndex;
		this.marshallerClassname = marshallerClassname;
	}
	
	// -------------------------------------------------------------------------
	public void read(Object obj, GFIAbstractInputStream is) throws IOException, IllegalAccessException 
	{
		// A definition with no actions reads nothing and leaves obj untouched.
		for (FieldSerializer serializeAction : listOfActionsArray)
		{
			serializeAction.read(obj, is);
		}
	}
	
	public void write(Object obj, GfiObjectOutput os) throws InvocationTargetException, IOException, IllegalAccessException 
	{
		for (FieldSerializer serializeAction : listOfActionsArray)
		{
			serializeAction.write(obj, os);
		}
	}	
	
	// -------------------------------------------------------------------------
	public void addAction(final FieldSerializer serializeAction)
	{
		listOfActions.add(serializeAction);
		// Passing the current array lets toArray reuse it only when it is large enough; the list
		// has just grown by one, so it never is, and a new array of the new size is assigned each
		// time.
		this.listOfActionsArray = listOfActions.toArray(listOfActionsArray);
	}
	
	// -------------------------------------------------------------------------	
	public List<FieldSerializer> getListOfActions()
	{
		// A read-only view: later addAction calls show through it, but callers cannot change the
		// list.
		return Collections.unmodifiableList(listOfActions);
	}
	
	// -------------------------------------------------------------------------
	public int getRemoteIndex()
	{
		return remoteIndex;
	}

	// -------------------------------------------------------------------------
	public String getClassName()
	{
		return className;
	}

	// -------------------------------------------------------------------------
	public synchronized AbstractMarshaller createMarshaller() throws GFIMarshalException 
	{
		// Synchronization ensures concurrent first calls build a single marshaller; a failure
		// leaves the cache null, so a later call tries again.
		if ( cachedMarshaller == null )
		{
			// lets create one by reflection.
			if ( logger.isInfoEnabled() )
			{
				logger.info("we will attempt to create a ["+ marshallerClassname +"] for [" + className
						+ "] since one is not provided locally");
			}
			
			try
			{
				ClassLoader loader				= SerializationDefinition.class.getClassLoader();
				// Loading with initialize set to false does not run the classes' static
				// initializers here; both classes come from this class's loader.
				Class typeClass		   		 	  = Class.forName(className, false, loader);
				// asSubclass throws ClassCastException when the named class is not an
				// AbstractMarshaller, caught below like the other reflection failures.
				Class<? extends AbstractMarshaller> marshallerClass
					= Class.forName(marshallerClassname, false, loader).asSubclass(AbstractMarshaller.class);
				
				// getConstructor finds only a public constructor taking a Class; without one,
				// NoSuchMethodException is thrown and wrapped below.
				Constructor constructor         = marshallerClass.getConstructor(Class.class);
				AbstractMarshaller marshaller	= (AbstractMarshaller)constructor.newInstance(typeClass);	
				
				cachedMarshaller	= marshaller;
			}
			catch (ClassNotFoundException e)
			{
				// Each reflection failure is wrapped in GFIMarshalException with an empty message
				// and the original exception as cause.
				throw new GFIMarshalException("", e);
			}
			catch (ClassCastException e)
			{
				throw new GFIMarshalException("", e);
			} catch (NoSuchMethodException nsme)
			{
				throw new GFIMarshalException("", nsme);
			}
			catch (InvocationTargetException e)
			{
				throw new GFIMarshalException("", e);
			}
			catch (IllegalAccessException e)
			{
				throw new GFIMarshalException("", e);
			}
			catch (InstantiationException e)
			{
				throw new GFIMarshalException("", e);
			}
		
		}
		return cachedMarshaller;
	}
	
	// -------------------------------------------------------------------------
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("SerializationDefinition");
		// The marshaller class name is not part of this text.
		sb.append("{className='").append(className).append('\'');
		sb.append(", remoteIndex='").append(remoteIndex).append('\'');
		sb.append(", listOfActions=").append(listOfActions);
		sb.append('}');
		return sb.toString();
	}

}
