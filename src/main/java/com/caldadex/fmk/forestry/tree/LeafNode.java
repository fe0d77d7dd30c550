package com.caldadex.fmk.forestry.tree;

/**
 * Node that contains and delivers an actual value. Doesn't have any children.
 */
public interface LeafNode extends Node {

	/**
	 * Replaces the value of the node.
	 * @param value New value.
	 * @return The replaced value
	 */
	Object setValue (Object value);

	/**
	 * @return The value held by this leaf
	 */
	Object getValue ();

	/**
	 * @param parent New parent.
	 * @return A clone of this node with the specified parent.
	 */
	LeafNode copyOf (Object parent);

}
