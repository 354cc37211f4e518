// Stand-in for the DoJa runtime: drawing on a Canvas, into a back buffer that unlock shows.
package com.nttdocomo.ui;

import handset.Launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Graphics
{
	public static final int BLACK = 0;
	public static final int WHITE = 7;

	// black, blue, lime, aqua, red, fuchsia, yellow, white, gray, navy, green, teal, maroon, purple, olive, silver
	private static final int NAMED[] = {0x000000, 0x0000ff, 0x00ff00, 0x00ffff, 0xff0000, 0xff00ff, 0xffff00, 0xffffff,
		0x808080, 0x000080, 0x008000, 0x008080, 0x800000, 0x800080, 0x808000, 0xc0c0c0};

	private final Canvas canvas;
	private final BufferedImage back;
	private final Graphics2D g;
	private int locks;

	Graphics(Canvas canvas)
	{
		this.canvas = canvas;
		back = new BufferedImage(canvas.screen.getWidth(), canvas.screen.getHeight(), BufferedImage.TYPE_INT_RGB);
		g = back.createGraphics();
		g.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	public static int getColorOfName(int name) { return NAMED[name]; }

	public static int getColorOfRGB(int r, int g, int b) { return (r << 16) | (g << 8) | b; }

	public void lock() { locks++; }

	/** Shows the back buffer once the last lock is undone, or at once when forced. */
	public void unlock(boolean forced)
	{
		if( locks > 0 ) locks--;
		if( locks > 0 && ! forced ) return;
		synchronized( canvas.screen ) { canvas.screen.getGraphics().drawImage(back, 0, 0, null); }
		Launcher.refresh();
	}

	public void setColor(int color) { g.setColor(new Color(color)); }

	public void fillRect(int x, int y, int width, int height) { g.fillRect(x, y, width, height); }

	/** y is the baseline. */
	public void drawString(String s, int x, int y) { g.drawString(s, x, y); }

	/** x, y is the top left corner. */
	public void drawImage(Image image, int x, int y) { g.drawImage(image.picture, x, y, null); }
}
