package com.caldadex.fmk.forestry.tree;

import com.caldadex.fmk.versioning.Versioned;

/**
 * Collection of nodes, accessible by a root node.
 *
 */
public interface Tree extends Traversable, Versioned, NodeEventPublisher {

	/**
	 * All traversal and physical lookups start here; ChildNodeLocationImpl resolves the tree form
	 * from this node.
	 */
	BranchNode getRoot();

	/**
	 * @param location Way to identify a Node
	 * @return Node.
	 */
	<T extends Node> T locateNode(NodeLocation location) ;

	/**
	 * Creates a clone of this tree (e.g. won't contain references to this tree).
	 * @return The new create copy
	 */
	Tree makeCopy();

	/**
	 * Checks whether the two trees have the same data in them (regardless of the object type of each Node).
	 *
	 * @param otherTree Tree to which to compare.
	 * @return Whether the trees are equal or not
     */
	boolean equivalent(Tree otherTree);


}
