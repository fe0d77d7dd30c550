/*
 * Contract for turning proxy selector integration on or off, returning a boolean.
 */
package com.caldadex.fmk.realtime.proxies;

public interface ProxySelectorConfigurator
{
    boolean configure( boolean integrate );
}
