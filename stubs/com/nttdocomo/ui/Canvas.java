// Stand-in for the DoJa runtime: a screen that the application draws itself and that takes keys.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public abstract class Canvas extends Frame
{
	/** What the display shows: the last picture that paint finished. */
	public final BufferedImage screen = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);

	private final Graphics graphics = new Graphics(this);

	public abstract void paint(Graphics g);

	/** Has paint draw one picture, in the calling thread. */
	public void repaint() { paint(graphics); }

	public void processEvent(int type, int param) {}
}
