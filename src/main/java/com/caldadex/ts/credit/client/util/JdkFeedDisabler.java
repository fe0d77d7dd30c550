package com.caldadex.ts.credit.client.util;

import com.caldadex.ana.utils.vm.VMUtils;
import com.caldadex.fmk.messaging.jms.client.FeedDisabler;
import com.caldadex.fmk.messaging.jms.client.JMSConfig;

/**
 * Disables feeds whose connection factory requires Java 1.5 when running on an older JVM.
 */
public class JdkFeedDisabler implements FeedDisabler {

    @Override
    public String disableFeed(JMSConfig jmsConfig) {

        String connectionFactory = jmsConfig.getConnectionFactory();

        // A non-null reason string means the feed is disabled; null keeps it enabled. A null
        // connection factory throws here.
        if ((!VMUtils.isJava5()) && (connectionFactory.startsWith("com.caldadex.fmk"))) {
            return "requires Java 1.5";
        } else {
            return null;
        }
    }

}
