/*
 * Replays the vv_play video in the window's current root layout each time it completes; if the
 * root has been cleared and the lookup throws, the error is only logged.
 */
package com.fentedex.flashlight.callflash;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlightfk.R;

final class ReplayVideoListener implements MediaPlayer.OnCompletionListener {

	final CallFlashWindow window;
	ReplayVideoListener(CallFlashWindow window){
		this.window = window;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			((VideoView) window.rootLayout.findViewById(R.id.vv_play)).start();
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
}
