// Stand-in for the DoJa runtime: told what a media presenter did.
package com.nttdocomo.ui;

public interface MediaListener
{
	void mediaAction(MediaPresenter source, int type, int param);
}
