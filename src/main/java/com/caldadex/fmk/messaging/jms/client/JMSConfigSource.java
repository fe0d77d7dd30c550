package com.caldadex.fmk.messaging.jms.client;

import java.util.Map;

/**
 * Source of the configured feeds and of the feed (connect mode) the user selected.
 * A null connect mode means automatic: every enabled feed is tried in turn.
 */
public interface JMSConfigSource
{
    String getConnectMode();

    /**
     * @return every configured feed by name, in configuration order
     */
    Map<String, JMSConfig> getAllFeedConfigs();

    /**
     * @return the feeds to connect to for the current connect mode
     */
    Map<String, JMSConfig> getSelectedConfigs();

    Map<String, JMSConfig> getSelectedConfigs( String connectMode, boolean ignoreOverriddenPort );

    /**
     * @return an error message if the mode cannot be used, null otherwise
     */
    String switchConnectMode( String newMode );

    void setConnectMode( String connectMode );
}
