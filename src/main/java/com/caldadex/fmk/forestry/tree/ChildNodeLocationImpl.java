/*
 * Finds a node as the child stored under one key directly below a starting node, or below the root
 * when given a tree. Equality, hash code and string form depend only on that key, so two locations
 * with equal keys, or both null, are interchangeable.
 */
package com.caldadex.fmk.forestry.tree;

import java.io.Serializable;

/**
 * Locates a node as the direct child, under a given key, of the starting node.
 */
public class ChildNodeLocationImpl implements NodeLocation, Serializable {
    private static final long serialVersionUID = 6725899956323907343L;

    private Object childKey;

    public ChildNodeLocationImpl() {
    }

    public ChildNodeLocationImpl(final Object key) {
        this.childKey = key;
    }

    @Override
    public Node locate(final Tree tree) {
        return this.locate(tree.getRoot());
    }

    @Override
    public Node locate(final Node startingNode) {
        // The starting node must be a BranchNode; a leaf fails here with ClassCastException.
        final BranchNode branchNode = (BranchNode)startingNode;
        return branchNode.getChild(childKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ChildNodeLocationImpl that = (ChildNodeLocationImpl) o;

        if (childKey != null ? !childKey.equals(that.childKey) : that.childKey != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return childKey != null ? childKey.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(this.childKey);
    }
}
