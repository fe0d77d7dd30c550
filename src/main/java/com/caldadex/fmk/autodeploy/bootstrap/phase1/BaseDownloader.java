/*
 * Syncs the staging destination from the prepacked snapshot, using the snapshot's cache.xml as the
 * manifest. syncDir reads that file into a string and makes sure the staging directory exists. It
 * primes the directory if it is empty, then parses the descriptor. Each file entry is checked by
 * name, size and hash, and an out-of-sync entry is copied from the snapshot through copyBaseFile.
 * Destination files not listed in the manifest are then deleted, and the descriptor text is
 * returned so later phases can use it.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Downloads base into destination as specified by pre-packaged snapshot.
 */
public class BaseDownloader extends AbstractDownloader {

    public BaseDownloader(AbstractFileSource destination) {
        super(destination);
    }

    /**
     * Lines are joined without separators, so "<a>\n<b/>\n</a>" becomes "<a><b/></a>". The reader
     * uses the platform default charset, and closing it in finally also closes the connection's
     * stream.
     */
    private String readURLToString(URL url) throws IOException {

        URLConnection uc = url.openConnection();
        if (uc == null )
            throw new IOException("Could not open connection to "+url);

        InputStream is = uc.getInputStream();
        if (is == null )
            throw new IOException("Could not open input stream to "+url);

        BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(is));

        StringBuilder cacheXMLBuffer= new StringBuilder();

        try {
            String nextLine = bufferedReader.readLine();
            while (nextLine != null) {
                cacheXMLBuffer.append(nextLine);
                nextLine = bufferedReader.readLine();
                if (nextLine==null) {
                    break;
                }
            }
        } finally {
            bufferedReader.close();
        }

        return cacheXMLBuffer.toString();
    }

    /**
     *
     * @return
     * the content of the cache.xml of the prepacked snapshot
     */
    protected String syncDir() throws Exception{

        // Fails fast, because every file copied here comes from the snapshot.
        if(!getPrepackedSnapshot().isAvailable()){
            logger.warn("Prepacked snapshot is not available, yet we are inside BaseDownloader");
            throw new Exception("The prepacked snapshot is not available");
        }

        URL cacheURL = getPrepackedSnapshot().getResource("cache.xml");
        if(cacheURL==null){
            logger.warn("cache.xml is not available from prepacked snapshot, yet we are inside BaseDownloader");
            throw new Exception("cache.xml URL is not available");
        }

        String cacheDescriptor = readURLToString(cacheURL);

        // getFile("") resolves to the destination root.
        File stagingDirectory = getDestination().getFile("");
        stagingDirectory.mkdirs();

        // This runs after mkdirs so the directory listing in primeEmptyStaging works. If priming
        // copies the snapshot, the loop below finds those files already in sync.
        primeEmptyStaging();

        Document doc = SyncUtils.parseToDOM(cacheDescriptor);

        String hashAlgorithm = doc.getDocumentElement().getAttribute( "hash-algorithm" );

        NodeList files = doc.getDocumentElement().getElementsByTagName("file");

        Set<String> cacheFileNames = new HashSet<String>(files.getLength());

        for (int i = 0; i < files.getLength(); i++) {
            Node file = files.item(i);

            // Each file element must carry name, size and hash attributes, and size must parse as
            // an int. Otherwise parsing throws and the whole sync fails.
            String name = file.getAttributes().getNamedItem("name").getNodeValue();
            cacheFileNames.add(name);
            int size = Integer.parseInt(file.getAttributes().getNamedItem("size").getNodeValue());

            String hash = file.getAttributes().getNamedItem("hash").getNodeValue();

            // Only this first call's result decides whether to copy. The call below repeats the
            // check with the fifth argument true and ignores its result, so every entry goes
            // through isInSync twice.
            boolean needDownload = !SyncUtils.isInSync(name, size, hashAlgorithm, hash, false, getDestination(), false);

            if(needDownload){
                copyBaseFile(name, getDestination().getFile(name));
                // These per-file copies add to any count that priming already recorded.
                baseCopyCount.incrementAndGet();
            }

            SyncUtils.isInSync(name, size, hashAlgorithm, hash, true, getDestination(), false);

        }

        // Any destination file whose name is not in the manifest is removed, and the removed count
        // becomes this run's filesRemovedCount.
        filesRemovedCount = getDestination().deleteIfNotIn(cacheFileNames);

        return cacheDescriptor;
    }

    /**
     * Copies the resource with specified path of the pre-packed snapshot into destination file.
     *
     */
    private void copyBaseFile(String fileName, File targetFile) throws IOException{

        // The target is opened with FileOutputStream, which replaces existing content. Its parent
        // directory must exist, or FileOutputStream throws FileNotFoundException.
        URL url = getPrepackedSnapshot().getResource(fileName);

        if(url==null){
            logger.warn("file not available in prepacked snapshot: "+fileName);
            throw new IOException("file not available in prepacked snapshot: "+fileName);
        }

        URLConnection connection = url.openConnection();
        if (connection == null) {
            logger.warn("Could not open connection to url "+url);
            throw new IOException("Could not open connection to url "+url);
        }

        InputStream is = connection.getInputStream();
        if (is == null) {
            logger.warn("Could not open input stream for url "+url);
            throw new IOException("Could not open input stream for url "+url);
        }

        JrIOUtils.copyStream(is, new FileOutputStream(targetFile));

    }
}
