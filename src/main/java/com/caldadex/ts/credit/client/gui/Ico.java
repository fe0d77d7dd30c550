package com.caldadex.ts.credit.client.gui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The images of a Windows icon (.ico) file, read through the ImageIO "ico" reader. A file
 * usually holds one image per size.
 */
public class Ico {

	private final List<BufferedImage> images = new ArrayList<BufferedImage>();

	/**
	 * Reads every image of the icon at once.
	 * 
	 * @throws BadIcoResException if no "ico" reader is installed or the data holds no image
	 * @throws IOException if the icon cannot be read
	 */
	public Ico(URL url) throws BadIcoResException, IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("ico");
		if (!readers.hasNext()) {
			throw new BadIcoResException("No ImageIO reader for ico images, cannot read " + url);
		}
		ImageReader reader = readers.next();
		try (InputStream in = url.openStream(); ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			reader.setInput(iis);
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++) {
				images.add(reader.read(i));
			}
		} finally {
			reader.dispose();
		}
		if (images.isEmpty()) {
			throw new BadIcoResException("No image in icon " + url);
		}
	}

	public int getNumImages() {
		return images.size();
	}

	public Image getImage(int index) {
		return images.get(index);
	}
}
