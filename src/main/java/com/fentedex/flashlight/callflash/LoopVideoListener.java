/*
 * Restarts the window's video view each time playback completes, so the clip loops; nothing
 * happens once that view is null.
 */
package com.fentedex.flashlight.callflash;

import android.media.MediaPlayer;

final class LoopVideoListener implements MediaPlayer.OnCompletionListener {


	final CallFlashWindow window;
	LoopVideoListener(CallFlashWindow window){
		this.window = window;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (window.videoView != null) {
			window.videoView.start();
		}
	}
}
