package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.ana.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * Small static helpers of the bootstrapper: system properties, folders and files.
 */
public final class Utility
{
   private static final String SECURE_JNLP_PREFIX = "jnlp.";

   private Utility()
   {
   }

   /**
    * Only properties named jnlp.X reach a secure Web Start launch: each one is copied to X unless
    * X is already set.
    */
   public static void transformSecureJNLPProperties()
   {
      for (String name : System.getProperties().stringPropertyNames())
      {
         if (name.startsWith(SECURE_JNLP_PREFIX) && name.length() > SECURE_JNLP_PREFIX.length())
         {
            String plainName = name.substring(SECURE_JNLP_PREFIX.length());
            if (System.getProperty(plainName) == null)
            {
               System.setProperty(plainName, System.getProperty(name));
            }
         }
      }
   }

   /**
    * The environment the client runs against, from -Denv.
    */
   public static String getEnv()
   {
      return System.getProperty("env", "unknown");
   }

   /**
    * Creates the folder when needed.
    *
    * @throws FileNotFoundException when it is not a folder that can be written to
    */
   public static void establishWriteDirectory(File dir) throws FileNotFoundException
   {
      if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
      {
         throw new FileNotFoundException("Cannot create folder " + dir.getAbsolutePath());
      }
      if (!dir.canWrite())
      {
         throw new FileNotFoundException("Cannot write to folder " + dir.getAbsolutePath());
      }
   }

   /**
    * The properties of META-INF/&lt;class name&gt;.properties as the class's loader finds them;
    * empty when there are none or they cannot be read.
    */
   public static Properties readMetaProperties(Class<?> clazz)
   {
      Properties properties = new Properties();
      try
      {
         String resource = "META-INF/" + clazz.getName() + ".properties";
         ClassLoader loader = clazz.getClassLoader();
         InputStream in = loader != null ? loader.getResourceAsStream(resource)
               : ClassLoader.getSystemResourceAsStream(resource);
         if (in != null)
         {
            try
            {
               properties.load(in);
            }
            finally
            {
               in.close();
            }
         }
      }
      catch (Exception e)
      {
         // none then
      }
      return properties;
   }

   /**
    * @throws IOException also when the file is longer than maxSize bytes
    */
   public static byte[] getBytesFromFile(File file, int maxSize) throws IOException
   {
      RandomAccessFile in = new RandomAccessFile(file, "r");
      try
      {
         return getBytesFromFile(in, maxSize);
      }
      finally
      {
         in.close();
      }
   }

   /**
    * Reads the file from its start; leaves it open.
    *
    * @throws IOException also when the file is longer than maxSize bytes
    */
   public static byte[] getBytesFromFile(RandomAccessFile file, int maxSize) throws IOException
   {
      long length = file.length();
      if (length > maxSize)
      {
         throw new IOException("File is " + length + " bytes, more than " + maxSize);
      }
      byte[] bytes = new byte[(int) length];
      file.seek(0);
      file.readFully(bytes);
      return bytes;
   }

   /**
    * True for null, "" and blanks.
    */
   public static boolean emptyString(String s)
   {
      return StringUtils.isEmptyOrWhitespace(s);
   }

   public static Properties loadPropertiesFromFile(File file) throws IOException
   {
      Properties properties = new Properties();
      InputStream in = new FileInputStream(file);
      try
      {
         properties.load(in);
      }
      finally
      {
         in.close();
      }
      return properties;
   }

   public static void storePropertiesToFile(Properties properties, String fileName, String header) throws IOException
   {
      OutputStream out = new FileOutputStream(fileName);
      try
      {
         properties.store(out, header);
      }
      finally
      {
         out.close();
      }
   }
}
