/*
 * Opens a URL in a browser by starting external processes, choosing one of three routes.
 * showDocument prefers the web start BasicService when WebStartService finds one, else the Windows
 * protocol handler through rundll32, else the listed Unix browser commands tried in turn.
 * showJNLPDocument instead hands the URL to the javaws executable located by
 * WebStartDirectLauncher. Every command array comes from toCommand, which splits a command line on
 * whitespace and appends the remaining arguments unsplit.
 */
package com.caldadex.ana.web;

import com.caldadex.ana.utils.logging.LogConfigurator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An experimental bookmark launching utility designed
 * to integrate with various JVM and desktop environments.
 */
public class WebBrowserLauncher
{
   private static final String WIN_ID = "Windows";
   private static final String WIN_PATH = "rundll32";
   private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
   /**
    * Tried in this order by showDocumentUnix(String); each name is first run with UNIX_FLAG to
    * reach an already running instance.
    */
   private static final String[] UNIX_PATHS = {"firefox", "netscape"};
   private static final String UNIX_FLAG = "-remote openURL";

   /**
    * Open the referenced URL in the default web browser.
    *
    * @param url The string representation of the URL
    * @throws Exception Thrown if accessing the URL
    */
   public void showDocument(String url) throws Exception
   {
      // Web start takes priority even on Windows, because its BasicService asks the hosting
      // runtime to open the page.
      if (WebStartService.isRunning())
      {
         logger_.info("Using jnlp");
         showDocumentJnlp(url);
      }
      else if (isWindowsPlatform())
      {
         logger_.info("Using win32");
         showDocumentWin32(url);
      }
      else
      {
         logger_.info("Using Unix");
         showDocumentUnix(url);
      }
   }

   /**
    * Open webstart using the referenced URL
    *
    * @param url The string representation of the URL
    */
   public void showJNLPDocument(String url) throws Exception
   {
      final String javawsPath = WebStartDirectLauncher.getJavawsPath();
      // Null means the Config lookup failed or threw in getJavawsPath, so the URL goes to a
      // browser instead.
      if (javawsPath == null)
      {
         logger_.info("showJNLPDocument() could not find webstart");
         showDocument(url);
      }
      else
      {
         if (isWindowsPlatform())
         {
            logger_.info("showJNLPDocument() using win32: " + javawsPath + " " + url);
            // The path may carry extra flags appended by getJavawsPath; the Win32 overload then
            // splits it into tokens, because the combined string is not an existing file.
            showDocumentWin32(javawsPath, url);
         }
         else
         {
            logger_.info("showJNLPDocument() using Unix: " + javawsPath + " " + url);
            showDocumentUnix(javawsPath, url);
         }
      }
   }

   protected void showDocumentJnlp(String url) throws MalformedURLException
   {
      if (logger_.isDebugEnabled())
      {
         logger_.debug("showDocumentJnlp(" + url + ')');
      }
      // Any Throwable from the service, including a malformed URL, triggers the platform route;
      // failures there are only logged.
      try
      {
         WebStartService.showDocument(new URL(url));
      }
      catch (Throwable t)
      {
         //if there's an error, then try the standard way ;-)
         logger_.error("failed to show the docuement with basic service: ", t);
         try
         {
            if (isWindowsPlatform() == true)
            {
               showDocumentWin32(url);
            }
            else
            {
               showDocumentUnix(url);
            }
         }
         catch (Exception e)
         {
            logger_.error("failed to show document: ", e);
         }
      }
   }

   protected void showDocumentUnix(String url) throws IOException
   {
      IOException ioe = null;
      // An IOException from exec on one program moves on to the next, and success returns at once;
      // if every program fails, the last IOException is rethrown.
      for (int i = 0; i < UNIX_PATHS.length; i++)
      {
         try
         {
            showDocumentUnix(UNIX_PATHS[i], url);
            return;
         }
         catch (IOException e)
         {
            ioe = e;
         }
      }

      throw ioe;
   }

   protected void showDocumentUnix(String program, String url) throws IOException
   {
      if (logger_.isDebugEnabled())
      {
         logger_.debug("showDocumentUnix(" + url + ')');
      }
      // For program p this yields {p, "-remote", "openURL(url)"}: the flag string splits into two
      // tokens and the URL is wrapped in parentheses on the last one.
      String[] cmd = toCommand(program + ' ' + UNIX_FLAG);
      cmd[cmd.length - 1] = cmd[cmd.length - 1] + '(' + url + ')';
      Process process = Runtime.getRuntime().exec(cmd);
      try
      {
         //wait for exit code -- if it's 0, command worked,
         //otherwise we need to start the browser up.
         int exitCode = process.waitFor();
         // A nonzero exit means no running instance took the request, so the program is started
         // with the URL as its only argument; that second process is not waited on.
         if (exitCode != 0)
         {
            //need to start browser
            cmd = toCommand(program, url);
            process = Runtime.getRuntime().exec(cmd);
         }
      }
      catch (InterruptedException ex)
      {
         // Interruption while waiting is logged, not rethrown, and the direct start is skipped.
         logger_.warn("failed to navigate to " + url, ex);
      }
   }

   protected void showDocumentWin32(String program, String url) throws IOException
   {
      if (logger_.isDebugEnabled())
      {
         logger_.debug("showDocumentWin32(" + url + ')');
      }
      // A path naming an existing file stays one argument, keeping any spaces in it; anything else
      // is split on whitespace, so "javaws -installer -silent" becomes three tokens followed by
      // the URL.
      String[] cmd = new File(program).isFile() ? new String[] {program, url} : toCommand(program, url);
      Runtime.getRuntime().exec(cmd);
   }

   protected void showDocumentWin32(String url) throws IOException
   {
      if (logger_.isDebugEnabled())
      {
         logger_.debug("showDocumentWin32(" + url + ')');
      }
      // Yields {"rundll32", "url.dll,FileProtocolHandler", url}, which hands the URL to whatever
      // the system associates with its protocol.
      String[] cmd = toCommand(WIN_PATH + " " + WIN_FLAG, url);
      Runtime.getRuntime().exec(cmd);
   }

   private static String[] toCommand(String commandLine, String... arguments)
   {
      // StringTokenizer splits on whitespace only, so quoted arguments are not kept together; the
      // extra arguments are appended as given.
      StringTokenizer tokenizer = new StringTokenizer(commandLine);
      List<String> command = new ArrayList<String>();
      while (tokenizer.hasMoreTokens())
      {
         command.add(tokenizer.nextToken());
      }
      command.addAll(Arrays.asList(arguments));
      return command.toArray(new String[command.size()]);
   }

   public static boolean isWindowsPlatform()
   {
      String os = System.getProperty("os.name");
      // A missing os.name property gives false, so such systems take the Unix route.
      if (os != null && os.startsWith(WIN_ID))
      {
         return true;
      }
      return false;
   }

   /**
    * getClass() names the logger after the runtime class, so subclasses log under their own name.
    */
   protected final Logger logger_ = LoggerFactory.getLogger(getClass());

   /**
    * A simple routine that opens a web page in the
    * default system browser, using the first program argument.
    *
    * @param args The URL to open.
    */
   public static void main(String[] args) throws Exception
   {
      LogConfigurator.init();
      String url = "http://www.javaworld.com";
      // Without a non-null first argument, a built-in default URL is opened.
      if (args.length > 0 && args[0] != null)
      {
         url = args[0];
      }
      new WebBrowserLauncher().showDocument(url);
   }
}
