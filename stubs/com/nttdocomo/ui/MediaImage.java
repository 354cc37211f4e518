// Stand-in for the DoJa runtime: a picture resource.
package com.nttdocomo.ui;

public interface MediaImage extends MediaResource
{
	Image getImage();
}
