/*
 * Canonicalizes immutable values. get returns an earlier equal object when one is still live;
 * otherwise it records the argument and returns it. Entries live in a synchronized WeakHashMap,
 * keyed by the object with a WeakReference to it as the value. FACTORY keeps every reuser it
 * creates, so its clear() empties them all.
 */
package com.caldadex.ana.utils.io.marshal;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultImmutableReuser extends BaseImmutableReuser {
	public static final ImmutableReuser.Factory FACTORY = new ImmutableReuser.Factory() {
		// CopyOnWriteArrayList lets clear() iterate while other threads create reusers.
		private final List<DefaultImmutableReuser> progeny_ = new CopyOnWriteArrayList<>();

		public ImmutableReuser createReuser() {
			DefaultImmutableReuser reuser = new DefaultImmutableReuser();
			progeny_.add(reuser);

			return reuser;
		}

		public void clear() {
			for (DefaultImmutableReuser reuser : progeny_) {
				reuser.objects.clear();
			}
		}
	};

	/**
	 * @return the table's size
	 */
	public int size() {
		return objects.size();
	}

	/**
	 * @param o
	 * @return the existing object if there is one, otherwise it will be added
	 */
	@SuppressWarnings("unchecked")
	public Object get(Object o) {
		Object ret = o;
		if (isImmutable(o)) {
			Object existingObj = getExisting(o);
			// Null covers both a value never seen and a referent already collected; either way the
			// argument becomes the stored instance.
			if (existingObj == null) {
				WeakReference newRef = new WeakReference(o);
				// The value is weak because a strong value would keep its own key reachable, and
				// the entry would never be removed.
				objects.put(o, newRef);
			} else {
				ret = existingObj;
			}
		}

		return ret;
	}

	private Object getExisting(Object o) {
		WeakReference existingRef = (WeakReference) objects.get(o);
		Object existingObj = null;
		if (existingRef != null) {
			existingObj = existingRef.get();
			assert (existingObj == null || o.getClass() == existingObj.getClass()) : "Existing object is " + existingObj + " expecting class " + o.getClass();
		}
		return existingObj;
	}

	private final Map objects = Collections.synchronizedMap(new WeakHashMap());
}
