/*
 * Brings a destination directory in line with a remote cache. syncDir fetches the cache descriptor
 * XML, deletes local files it does not list, then downloads each listed file whose name, size and
 * hash are not already in sync. Transfers go through the injected ResourceFetcher, using paths
 * from the UrlSource. Progress over all files is merged into one total, and the descriptor text is
 * returned to the caller.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperException;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Downloads the contents referenced by a list of urls.
 */
public class UrlDownloader extends AbstractDownloader {
	protected final ResourceFetcher resourceFetcher;
	protected final UrlSource urlSource;

	/**
	 * Name, byte size and hash read from the attributes of one file element. A missing attribute
	 * fails with a NullPointerException, and a non-numeric size with a NumberFormatException.
	 */
	static private class FileInfo {
		private final String name;
		private final int size;
		private final String hash;

		public FileInfo(Node file) {
			name = file.getAttributes().getNamedItem("name").getNodeValue();
			size = Integer.parseInt(file.getAttributes().getNamedItem("size").getNodeValue());
			hash = file.getAttributes().getNamedItem("hash").getNodeValue();
		}

	}

	public UrlDownloader(AbstractFileSource destination, ResourceFetcher resourceFetcher, UrlSource urlSource) {
		super(destination);
		this.resourceFetcher = resourceFetcher;
		this.urlSource = urlSource;
	}

	public ResourceFetcher getResourceFetcher() {
		return resourceFetcher;
	}

	protected void download(String inURL, String outFile, DownloadProgressMonitor downloadProgressMonitor) throws IOException, BootstrapperException {
		download(inURL, new File(outFile), downloadProgressMonitor);
	}

	/**
	 * Any IOException, including one raised while opening the file, becomes a
	 * BootstrapperException with failedToDownloadFile; the inherited counters change only after a
	 * transfer succeeds.
	 */
	protected void download(String inURL, File outFile, DownloadProgressMonitor downloadProgressMonitor) throws IOException, BootstrapperException {
		logger.info("Downloading " + inURL);

		int bytesCopied;
		try {
			FileOutputStream rawOut = new FileOutputStream(outFile);
			bytesCopied = download(inURL, rawOut, downloadProgressMonitor);
			rawOut.close();
		} catch (IOException e) {
			throw new BootstrapperException(BootstrapperState.failedToDownloadFile, e);
		}

		downloadCount.incrementAndGet();
		downloadSize += bytesCopied;
		logger.info("Downloaded bytes: " + bytesCopied);
	}

	protected String downloadToString(String inURL, DownloadProgressMonitor downloadProgressMonitor) throws BootstrapperException {
		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream(1024);
			download(inURL, s, downloadProgressMonitor);
			// Decodes the bytes with the platform default charset; any failure is reported as
			// failedToDownloadCacheDescriptor.
			return new String(s.toByteArray());
		} catch (Exception e){
			throw new BootstrapperException(BootstrapperState.failedToDownloadCacheDescriptor, e);
		}
	}

	protected int download(String inURL, OutputStream rawOut, DownloadProgressMonitor downloadProgressMonitor) throws IOException{
		return resourceFetcher.fetchResource(inURL, rawOut, downloadProgressMonitor );
	}

	/**
	 * Turns per-file progress into overall progress: downloaded holds the summed descriptor sizes
	 * of finished files, and each value passed to setProgress is added to it.
	 */
	private class DownloadProgressMonitor implements ProgressMonitor {
		private final long totalDownloadSize;
		private final AtomicLong downloaded;

		public DownloadProgressMonitor(long totalDownloadSize) {
			this.totalDownloadSize = totalDownloadSize;
			downloaded = new AtomicLong();
		}

		@Override
		public long getMinimum() {
			return 0;
		}

		@Override
		public long getMaximum() {
			return totalDownloadSize;
		}

		@Override
		public void setIndeterminate(boolean newValue) {
		}

		@Override
		public void setProgressAndAutoTick(final int value, final int maxValue) {
		}

		@Override
		public void setProgress(long value) {
			// Example: with a total of 300, one finished 100-byte file and 40 bytes reported for
			// the next, the downloader receives setProgress(140, 300).
			UrlDownloader.this.setProgress(downloaded.get() + value, totalDownloadSize);
		}

		public void downloadComplete(FileInfo fileInfo) {
			downloaded.addAndGet(fileInfo.size);
		}
	}

	protected void downloadFiles(NodeList files,String hashAlgorithm) throws Exception {
		long totalSize = 0;
		List<FileInfo> filesToDownload = new ArrayList<FileInfo>();
		for (int i = 0; i < files.getLength(); i++) {
			Node file = files.item(i);

			FileInfo fileInfo = new FileInfo(file);
			// Resolving every name first aborts the whole sync, before any download, when a name
			// points outside the destination.
			resolveInDestination(fileInfo.name);
			boolean needDownload = !SyncUtils.isInSync(
					fileInfo.name, fileInfo.size, hashAlgorithm, fileInfo.hash, false,
					getDestination(), false);
			if (needDownload) {
				// Only files that need downloading count, so the progress maximum is the sum of
				// their descriptor sizes.
				totalSize += fileInfo.size;
				filesToDownload.add(fileInfo);
			}
		}
		downloadFiles(filesToDownload, hashAlgorithm, new DownloadProgressMonitor(totalSize));
	}

	protected void downloadFiles(List<FileInfo> files,String hashAlgorithm, DownloadProgressMonitor downloadProgressMonitor) throws Exception {
		for(FileInfo fileInfo : files) {
			download(
					urlSource.getFileDownloadPath(fileInfo.name),
					resolveInDestination(fileInfo.name),
					downloadProgressMonitor
			);
			// Checks the written file against the descriptor's size and hash again, passing true
			// where the planning check passes false.
			SyncUtils.isInSync(fileInfo.name, fileInfo.size, hashAlgorithm, fileInfo.hash, true,
					getDestination(), false);
			// The size is added only once the file is written and checked, so later setProgress
			// calls build on completed files.
			downloadProgressMonitor.downloadComplete(fileInfo);
		}
	}


	private File resolveInDestination(String name) throws IOException, BootstrapperException {
		// Both paths are canonicalized, so ".." segments and symbolic links are resolved before
		// the test. Path.startsWith compares whole name elements, so "/d/ab" does not count as
		// inside "/d/a". A name such as "../x" fails with failedToDownloadFile.
		File base = getDestination().getFile("").getCanonicalFile();
		File target = getDestination().getFile(name);
		if (!target.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new BootstrapperException(BootstrapperState.failedToDownloadFile,
					new IOException("File " + name + " is outside " + base.getPath()));
		}
		return target;
	}

	@Override
	protected String syncDir() throws Exception {
		File stagingDirectory = getDestination().getFile("");
		stagingDirectory.mkdirs();
		logger.info(stagingDirectory.getUsableSpace() +
				" bytes available under " + stagingDirectory.getAbsolutePath());

		primeEmptyStaging();

		final String cacheDescriptor = getCacheDescriptor();
		Document doc = parseToDom(cacheDescriptor);
		String hashAlgorithm = doc.getDocumentElement().getAttribute("hash-algorithm");

		NodeList files = doc.getDocumentElement().getElementsByTagName("file");

		// Stale files are deleted before any download, using the set of names in the descriptor.
		filesRemovedCount = getDestination().deleteIfNotIn(getFilenameList(files));

		downloadFiles(files, hashAlgorithm);

		return cacheDescriptor;
	}

	protected String getCacheDescriptor() throws BootstrapperException {
		return downloadToString(urlSource.getCacheDescriptorDownloadPath(), null);
	}

	/**
	 * Duplicate names in the descriptor collapse into one entry.
	 */
	protected Set<String> getFilenameList(NodeList files) {
		Set<String> cacheFileNames = new HashSet<String>(files.getLength());

		for (int i = 0; i < files.getLength(); i++) {
			Node file = files.item(i);
			String name = file.getAttributes().getNamedItem("name").getNodeValue();
			cacheFileNames.add(name);
		}
		return cacheFileNames;
	}

	protected Document parseToDom(String cacheDescriptor) throws BootstrapperException {
		try {
			return SyncUtils.parseToDOM(cacheDescriptor);
		} catch (Exception e) {
			throw new BootstrapperException(BootstrapperState.failedToParseCacheDescriptor, e);
		}
	}

	/**
	 * Maps the descriptor, and each file name, to the path handed to the ResourceFetcher.
	 */
	public interface UrlSource {
		public String getCacheDescriptorDownloadPath();
		public String getFileDownloadPath(String fileName);
	}

	public interface ResourceFetcher {
		int fetchResource(String resourcePath, OutputStream rawOut) throws IOException;
		int fetchResource(String resourcePath, OutputStream rawOut, ProgressMonitor progressMonitor) throws IOException;
	}

	public interface ResourceFetcherWithParameters extends ResourceFetcher {
		int fetchResource(String resourcePath, Map<String, String> parameters, OutputStream rawOut) throws IOException;
		int fetchResource(String resourcePath, Map<String, String> parameters, OutputStream rawOut, ProgressMonitor progressMonitor) throws IOException;
	}

}
