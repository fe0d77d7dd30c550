package com.caldadex.fmk.forestry.tree;

import java.util.Iterator;

/**
 * Can "contain" other nodes. Other nodes can be branch or leaf nodes
 * (i.e. can contain other nodes or end the branch by actually holding a value)
 *
 */
public interface BranchNode extends Node {

	/**
	 * @return The children of this node.
     */
	Iterator <Node> getChildrenIterator ();

    /**
     *
     * @param name The name of the child to fetch
     * @return The child, if it exists.
     */
    public Node getChild(Object name);

    /**
	 * Adds a branch child to this one.
	 * @param name Key under which the child will be retrievable.
	 * @return The added child.
	 */
	public BranchNode appendBranch(String name);


	/**
	 * Overload of appendBranch(name) that also takes a reference and a refValue for the new
	 * branch.
	 */
	public BranchNode appendBranch(String name, String reference, Object refValue);

    /**
     * Adds a leaf child to this one
     * @param name Key under which the child will be retrievable
     * @param value Value of the child node
     * @return The added child.
     */
    public LeafNode appendLeaf(String name, Object value);

    /**
	 * Adds a leaf child to this one
	 * @param name Key under which the child will be retrievable
	 * @param value Value of the child node
	 * @return The replaced child or null if no child existed with the given name..
	 */
	LeafNode addLeaf(String name, Object value);

	/**
	 * Removes the child and all of its descendants from this node.
	 * @param name Key under which the child was added
	 * @return True if the child existed and was removed
	 */
	boolean removeChild(Object name);

	/**
	 * @return The {@link #getKey() key}d child of this branch
	 */
	LeafNode getKeyChild();

	/**
	 * @return Whether this branch has at least one child.
	 */
	boolean hasChild();

	/**
	 * Counts direct children only. hasChild is true exactly when this count would be above zero.
	 */
	int getChildCount();

}
