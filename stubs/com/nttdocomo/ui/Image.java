// Stand-in for the DoJa runtime: a decoded picture.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Image
{
	BufferedImage picture;

	Image(BufferedImage picture) { this.picture = picture; }

	public void dispose() { picture = null; }
}
