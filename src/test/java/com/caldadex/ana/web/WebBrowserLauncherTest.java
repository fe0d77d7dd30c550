/*
 * Checks that showDocumentUnix runs the given browser command with the URL. The command points at
 * a script under stubs/bin, which appends each URL it receives to a log file named in its
 * environment.
 */
package com.caldadex.ana.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebBrowserLauncherTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** Runs the stand-in browser of stubs/bin, which records the URLs it is given. */
   @Test
   public void unixLaunchHandsTheUrlToTheBrowser() throws Exception
   {
      File log = new File(tmp.getRoot(), "urls.log");
      // The command has the form "env VAR=path script", so the log path reaches the script through
      // the environment. The script path is resolved against the working directory.
      String browser = "env BROWSER_STANDIN_LOG=" + log + ' ' + new File("stubs/bin/firefox").getAbsolutePath();

      new WebBrowserLauncher().showDocumentUnix(browser, "http://localhost:8080/help?page=1");

      // The query string arrives intact, and the single newline shows that the URL was received
      // exactly once.
      assertEquals("http://localhost:8080/help?page=1\n", new String(Files.readAllBytes(log.toPath())));
   }
}
