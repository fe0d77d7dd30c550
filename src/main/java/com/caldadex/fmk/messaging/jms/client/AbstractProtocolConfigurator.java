package com.caldadex.fmk.messaging.jms.client;

/**
 * Builds the broker URL of a feed for one transport protocol.
 */
public abstract class AbstractProtocolConfigurator
{
    public abstract String generateUrl( JMSConfig jmsConfig );
}
