/*
 * Broadcasts named progress events with parameter maps to listeners kept in one shared static
 * registry. The registry holds listeners only weakly, so a listener receives events only while
 * something else keeps it reachable.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common.bare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public interface ProgressListener {
	public void notify(String event, Map<String,Object> params);

	
	final class Dispatcher {
		private static final ArrayList<WeakReference<ProgressListener>>	listeners = new ArrayList<WeakReference<ProgressListener>>();

		//only called from the synchronized methods below
		private static int indexOf(ProgressListener listener) {
			if (listener == null) return -1;
			for (int i=0; i<listeners.size(); i++) {
				WeakReference<ProgressListener> ref = listeners.get(i);
				// Lookup goes by equals on the referent, so an equal listener is not added twice
				// and removal takes the first equal entry.
				if (listener.equals(ref.get())) {
					return i;
				}
			}
			return -1;
		}
		public static synchronized void addListener(ProgressListener listener) {
			int ind = indexOf(listener);
			if (ind < 0) {
				listeners.add(new WeakReference<ProgressListener>(listener));
			}
		}
		public static synchronized void removeListener(ProgressListener listener) {
			int ind = indexOf(listener);
			if (ind >= 0) {
				listeners.remove(ind);
			}
		}
		
		/**
		 * Thread safe dispatching; listeners that were garbage collected are dropped
		 * and exceptions thrown by listeners are ignored
		 * @param event
		 * @param params
		 */
		public static synchronized void notify(String event, Map<String,Object> params) {
			Iterator<WeakReference<ProgressListener>> iter = listeners.iterator();
			while (iter.hasNext()) {
				ProgressListener progressListener = iter.next().get();
				if (progressListener == null) {
					// Cleared references are pruned during dispatch; only Exceptions from a
					// listener are swallowed, while Errors still propagate to the caller.
					iter.remove();
				} else {
					try {
						progressListener.notify(event, params);
					} catch (Exception e) {
						//ignore
					}
				}
			}
		}
	}

}
