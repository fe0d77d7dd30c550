package com.caldadex.fmk.messaging.jms.client;

/**
 * Decides whether a feed can be used in this client. Named per feed by the
 * <code>feed.&lt;name&gt;.disabler</code> key read in {@link JMSConfig#makeConfig}.
 */
public interface FeedDisabler
{
    /**
     * @return the reason the feed is disabled, shown to the user, or null to keep it enabled
     */
    String disableFeed( JMSConfig jmsConfig );
}
