/*
 * Chooses which pair ProxyConfig returns: default, none or custom.
 */
package com.caldadex.fmk.messaging.jms.client;

public enum ProxyType
{
    DEFAULT, NONE, CUSTOM
}
