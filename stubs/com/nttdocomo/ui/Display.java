// Stand-in for the DoJa runtime: the handset's display, shown in handset.Launcher's window.
package com.nttdocomo.ui;

import handset.Launcher;

public final class Display
{
	public static final int KEY_PRESSED_EVENT  = 0;
	public static final int KEY_RELEASED_EVENT = 1;

	public static void setCurrent(Frame frame) { Launcher.show(frame); }
}
