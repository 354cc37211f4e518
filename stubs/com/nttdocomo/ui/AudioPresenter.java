// Stand-in for the DoJa runtime: the handset's sound player. It has no speaker: play() prints the
// sound and reports its end (mediaAction type 3) after a fixed time, unless stop() came first.
package com.nttdocomo.ui;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPresenter implements MediaPresenter
{
	/** How long every sound plays, in ms. */
	public static final int LENGTH = 1500;

	private static final Timer timer = new Timer("audio", true);

	private MediaListener listener;
	private MediaSound sound;
	private int played;	// counts play() and stop(): an end is reported only for the latest play()

	public static AudioPresenter getAudioPresenter() { return new AudioPresenter(); }

	public void setMediaListener(MediaListener listener) { this.listener = listener; }

	public void setSound(MediaSound sound) { this.sound = sound; }

	public synchronized void play()
	{
		if( sound == null ) throw new IllegalStateException("no sound set");
		System.out.println("sound: " + sound);
		final int id = ++played;
		timer.schedule(new TimerTask() {
			public void run()
			{
				synchronized( AudioPresenter.this ) { if( id != played ) return; }
				if( listener != null ) listener.mediaAction(AudioPresenter.this, 3, 0);
			}
		}, LENGTH);
	}

	public synchronized void stop() { played++; }
}
