package com.caldadex.fmk.messaging.jms.client;

public class TcpProtocolConfigurator extends AbstractProtocolConfigurator
{
    @Override
    public String generateUrl(JMSConfig jmsConfig)
    {
        return "tcp://" + jmsConfig.getHost() + ':' + jmsConfig.getPort();
    }
}
