package com.caldadex.fmk.forestry.slave;

import com.caldadex.fmk.forestry.service.AsyncForestService;
import com.caldadex.fmk.forestry.tree.NodeEventPublisher;
import com.caldadex.fmk.forestry.tree.Tree;

/**
 * Wraps a tree and its backup copy which are synchronized with each other (in a background thread).  Also allows to subscribe/unsubscribe for events which are thrown regarding the tree state (when changed).
 *
 */
public interface TreeManager<T extends Tree> extends NodeEventPublisher {

    /**
     * @return The tree managed by this manager.
     */
    T getReadOnlyTree ();

    /**
     * @return Wheter AsyncForestService syncs tree in synchronous mode (i.e. during a request execution, only returning results after changes were applied in the server) or asynchronously (applying changes as they are received)
     */
    boolean getServerAsyncUpdateMode();

    /**
     * @param asyncUpdate Wheter the AsyncForestService syncs tree in synchronous mode (i.e. during a request execution, only returning results after changes were applied in the server) or asynchronously (applying changes as they are received)
     */
    void setServerAsyncUpdateMode(boolean asyncUpdate);

    /**
     * @return The service that gets the tree state from the server and applies changes
     */
    AsyncForestService <T> getForestService();

}
