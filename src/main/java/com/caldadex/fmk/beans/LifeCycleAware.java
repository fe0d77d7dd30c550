package com.caldadex.fmk.beans;

/**
 * start is required, and destroy does nothing unless overridden.
 */
public interface LifeCycleAware {

    void start() throws Exception;

    default void destroy() throws Exception {
        //to have a default behaviour in terms of end of life
    }

}
