package com.caldadex.fmk.forestry.slave;

import com.caldadex.fmk.forestry.tree.Tree;

/**
 * Optimistic editing: checkout a copy, change it, then checkin. Checkin fails if the managed
 * tree's version changed after the checkout.
 */
public interface TxTreeManager <T extends Tree> extends TreeManager <T> {

	/**
	 * @return A clone of the managed tree that can be modified.
	 */
	T checkout ();

	/**
	 * Attempts to replace the managed tree with another one (with the changes this one gotten over during the checkout). The operation will succeed only if the tree hasn't changed in-between (comparing version numbers).
	 *
	 * @param modifiedTree {@link #checkout Checkouted tree} with some local changes.
	 * @throws IllegalStateException If the managed tree was replaced in-between the checkout and the checkin
	 * @throws IllegalArgumentException If the version number of the tree was increased manually.
	 */
	void checkin (T modifiedTree);

	/**
	 * Throws away the local changes on the checkouted tree to the state on this tree manager.
	 * @param checkout Checkouted tree
	 */
	void revert(T checkout);
}
