package com.caldadex.fmk.forestry.tree;

/**
 * Registers listeners for nodes (after they are added to a tree) and publishes node events to them.
 *
 */
public interface NodeEventPublisher {

	/**
	 * Registers the listener to get all {@link EventType}
	 * @param listener Class that will be notified up (asynchronously) on tree events. @see {@link NodeEventListener} {@link Subscription}
	 * @return An id for the listener that can be used to unregister it with {@link #unsubscribe}
	 */
	Subscription subscribe(NodeEventListener listener);

	/**
	 * Registers the listener for the events chosen by the selector.
	 * @param listener Listener to notify on tree events
	 * @param selector Selects the events the listener gets
	 * @return An id for the listener that can be used to unregister it with {@link #unsubscribe}
	 */
	Subscription subscribe(NodeEventListener listener, EventSelector selector);

    /**
     * Cancels the subscription
     * @param sub Subscription as obtained from another call to subscribe
     */
	void unsubscribe(Subscription sub);

}
