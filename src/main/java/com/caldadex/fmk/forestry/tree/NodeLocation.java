package com.caldadex.fmk.forestry.tree;

/**
 * Locates a Node in a tree or in other node in the tree (a physical way to identify a Node)
 */
public interface NodeLocation {

	/**
	 * The tree form may resolve from the tree's root, as ChildNodeLocationImpl does.
	 */
	Node locate(Tree tree);
	Node locate(Node startingNode);
}
