// Stand-in for the DoJa runtime: pictures and sounds from a scratchpad:/// or resource:/// URL,
// read through javax.microedition.io.Connector. Pictures are decoded with javax.imageio.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;

public final class MediaManager
{
	public static MediaImage getImage(final String url)
	{
		return new MediaImage() {
			private Image image;

			public void use() throws IOException
			{
				InputStream in = Connector.openInputStream(url);
				try {
					BufferedImage picture = ImageIO.read(in);
					if( picture == null ) throw new IOException("no picture at " + url);
					image = new Image(picture);
				} finally { in.close(); }
			}

			public Image getImage() { return image; }
		};
	}

	public static MediaSound getSound(final String url)
	{
		return new MediaSound() {
			public void use() throws IOException
			{
				InputStream in = Connector.openInputStream(url);
				try {
					// Reads a single byte and checks only that the sound is not empty, unlike
					// DoJa, which loads and decodes the whole sound on use().
					if( in.read() < 0 ) throw new IOException("no sound at " + url);
				} finally { in.close(); }
			}

			public String toString() { return url; }
		};
	}
}
