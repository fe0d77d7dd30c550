package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.ana.utils.crypto.MessageHash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers shared by the downloaders and the patch applicators: reading a cache descriptor and
 * telling whether a file matches its entry.
 */
public final class SyncUtils
{
   /** The algorithm used when a cache descriptor names none. */
   public static final String DEFAULT_HASH_ALGORITHM = "CRC32";

   private SyncUtils()
   {
   }

   public static Document parseToDOM(String xml) throws ParserConfigurationException, SAXException, IOException
   {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
   }

   /**
    * Whether name exists in source with the given size and hash.
    *
    * @param hashAlgorithm CRC32 when empty, else a MessageDigest name such as MD5
    * @param verify true to throw, rather than return false, when the file does not match (used
    *           right after a file was fetched)
    * @param sizeOnly true to skip the hash
    * @throws BootstrapperException failedToDownloadFile, when verify is set and the file does not
    *            match
    */
   public static boolean isInSync(String name, int size, String hashAlgorithm, String hash, boolean verify,
         AbstractFileSource source, boolean sizeOnly) throws IOException, BootstrapperException
   {
      File file = source.getFile(name);
      String problem = null;
      if (!file.isFile())
      {
         problem = "is missing";
      }
      else if (file.length() != size)
      {
         problem = "has " + file.length() + " bytes, not " + size;
      }
      else if (!sizeOnly && !sameHash(hashAlgorithm, hash, computeHash(file, hashAlgorithm)))
      {
         problem = "does not have the hash " + hash;
      }
      if (problem == null)
      {
         return true;
      }
      if (verify)
      {
         throw new BootstrapperException(BootstrapperState.failedToDownloadFile,
               new IOException("File " + name + " " + problem));
      }
      return false;
   }

   private static boolean sameHash(String hashAlgorithm, String expected, String actual)
   {
      if (expected == null)
      {
         return false;
      }
      expected = expected.trim();
      if (isCRC32(hashAlgorithm))
      {
         // a CRC is a number: with or without leading zeros
         try
         {
            return Long.parseLong(expected, 16) == Long.parseLong(actual, 16);
         }
         catch (NumberFormatException e)
         {
            return false;
         }
      }
      return expected.equalsIgnoreCase(actual);
   }

   private static boolean isCRC32(String hashAlgorithm)
   {
      return hashAlgorithm == null || hashAlgorithm.trim().length() == 0
            || DEFAULT_HASH_ALGORITHM.equalsIgnoreCase(hashAlgorithm.trim());
   }

   /**
    * The hash of a file as lower case hex (MessageHash.calcHash): the CRC32 value for CRC32 (or no
    * algorithm), else the digest bytes, leading zeros kept.
    */
   public static String computeHash(File file, String hashAlgorithm) throws IOException
   {
      String algorithm = isCRC32(hashAlgorithm) ? DEFAULT_HASH_ALGORITHM : hashAlgorithm.trim().toUpperCase(Locale.ROOT);
      InputStream in = new FileInputStream(file);
      try
      {
         BigInteger hash = MessageHash.calcHash(in, algorithm);
         return isCRC32(algorithm) ? hash.toString(16)
               : String.format("%0" + 2 * MessageHash.getInstance(algorithm).getDigestLength() + "x", hash);
      }
      catch (RuntimeException e)
      {
         throw new IOException("Unknown hash algorithm " + hashAlgorithm, e);
      }
      finally
      {
         in.close();
      }
   }
}
