/*
 * Makes the given view fully opaque as soon as the animation it listens to starts, so a view
 * parked at alpha 0 appears only once its movement begins.
 */
package com.fentedex.flashlight.callflash;

import android.animation.Animator;
import android.view.View;

import com.fentedex.flashlight.util.AnimationHelper;

final class AlphaShowListener extends AnimationHelper.AnimatorEndAdapter {

	final CallFlashWindow window;
	final View view;

	AlphaShowListener(CallFlashWindow window, View view) {
		this.window = window;
		this.view = view;
	}


		
		@Override
		public void onAnimationStart(Animator animation) {

			view.setAlpha(1);

		}


}
