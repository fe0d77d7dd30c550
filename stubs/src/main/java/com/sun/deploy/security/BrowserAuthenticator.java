/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.security;

/** Browser credential prompt (type only). */
public interface BrowserAuthenticator
{
}
