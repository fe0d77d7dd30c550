package com.caldadex.fmk.autodeploy.bootstrap.common.system;

/**
 * Pair of info <code>FQN</code> of a main class to launch and array of arguments to pass to it.
 */
public class ClassInfo {

    /**
     * Fully qualified name of the class whose main method is launched.
     */
    public final String mainClass;
    /**
     * Stored without copying, so later changes to the caller's array show through.
     */
    public final String[] args;

    public ClassInfo(String mainClass, String[] args){
        this.mainClass = mainClass;
        this.args = args;
    }

}
