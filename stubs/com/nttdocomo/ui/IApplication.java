// Stand-in for the DoJa runtime: the application class that the handset creates and starts.
// Its parameters and source URL are those that handset.Launcher was given.
package com.nttdocomo.ui;

import handset.Launcher;

public abstract class IApplication
{
	public abstract void start();

	public String[] getArgs() { return Launcher.args; }

	public String getSourceURL() { return Launcher.sourceUrl; }

	public void terminate() { Launcher.terminate(); }
}
