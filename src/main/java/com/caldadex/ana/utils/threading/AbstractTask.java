/*
 * Base for Task implementations, supplying getName and a cancel that does nothing; with no name
 * given, the name is "Anonymous task " followed by the object's toString.
 */
package com.caldadex.ana.utils.threading;

/**
 * Task that implements common methods of Task interface
 * 
 */
public abstract class AbstractTask implements Task {
    private String name_;

    protected AbstractTask() {
        this(null);
    }

    protected AbstractTask(String name) {
        if (name == null) {
            name = "Anonymous task " + this;
        }
        name_ = name;
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getName() {
        return name_;
    }
}
