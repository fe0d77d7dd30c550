package com.caldadex.fmk.forestry.tree;

/**
 * Base structure within a Tree
 *
 */
public interface Node extends Traversable {

	/**
	 * @return The name of this node.
	 */
	String getName();

	/**
	 * @return Branch to which this node is added or null if the node is the root.
	 */
	BranchNode getParent();

	/**
	 * @return The location of the node in the tree.
	 */
	NodeLocation getPhysicalLocation ();

    /**
     * Logical counterpart of getPhysicalLocation, returned as a LogicalNodeLocation rather than a
     * NodeLocation.
     */
    LogicalNodeLocation getLogicalLocation ();

	/**
	 * @return The path to the node (i.e. concatenating the names of all parent nodes).
	 */
	String getXPath();

	/**
	 * Removes the node from the branch to which it's added (and from the tree to which the node belongs).
	 */
	void remove();

    /**
	 * @return A key for this node (can be used to identify it, but it is optional).
	 */
	Object getKey();

	/**
	 * @return The tree to which this node has been added.
	 */
	Tree getContainingTree();


	
}
