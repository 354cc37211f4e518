// Stand-in for the DoJa runtime: a screen of the handset, with the labels of its two soft keys.
package com.nttdocomo.ui;

import handset.Launcher;

public abstract class Frame
{
	public static final int SOFT_KEY_1 = 0;
	public static final int SOFT_KEY_2 = 1;

	/** The labels shown below the screen. */
	public final String[] softLabels = {"", ""};

	public int getWidth() { return Launcher.WIDTH; }

	public int getHeight() { return Launcher.HEIGHT; }

	public void setSoftLabel(int key, String label)
	{
		softLabels[key] = label;
		Launcher.refresh();
	}
}
