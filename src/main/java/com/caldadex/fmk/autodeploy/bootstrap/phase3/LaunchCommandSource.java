package com.caldadex.fmk.autodeploy.bootstrap.phase3;

/**
 * Provides direct access for launch command
 */
public interface LaunchCommandSource {
    /**
     * Retrieves the current launch command.
     *
     * @return Current launch command.
     */
    String getLaunchCommand();
}
