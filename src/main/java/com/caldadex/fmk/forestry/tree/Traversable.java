package com.caldadex.fmk.forestry.tree;

/**
 * Allows to move from a node to another so that we can traverse the tree if need be (i.e. perform the visitor pattern)
 */
public interface Traversable {


	/**
	 * Allow to visit each node so that we can traverse the tree if need be.
	 * @param visitor The visitor object to use
     */
     void traverse(Visitor visitor);


    /**
     * visit is called on entering a node, and leave after its children when deep traversal is
     * permitted, so visitors can pair the two calls.
     */
    interface Visitor {

    	/**
         * Should do the actual "visit"
         * @param node  Node to be visisted
          */
        void visit(Node node);


        /**
         * If deep traverse is permitted, method will be called after the children nodes are traversed
         * @param node Node to leave
         */
        void leave(Node node);
    }

}
