/*
 * Linearly interpolates between two opaque colors, channel by channel.
 */
package com.fentedex.flashlight.util;

import android.graphics.Color;

public final class ColorUtil {

	/**
	 * i is the fraction toward targetColor; i at or above 1 returns targetColor as is, and alpha
	 * is forced opaque. E.g. red 200 toward 100 at i 0.25 gives 200 - 25 = 175.
	 */
	public static int changColor(int fromColor, int targetColor, double i) {
		int result = targetColor;
		if (i < 1) {
			int redFrom = (fromColor >> 16) & 0xFF;
			int greenFrom = (fromColor >> 8) & 0xFF;
			int blueFrom = (fromColor) & 0xFF;

			int redTo = (targetColor >> 16) & 0xFF;
			int greenTo = (targetColor >> 8) & 0xFF;
			int blueTo = (targetColor) & 0xFF;

			redFrom -= ((redFrom - redTo) * i);
			greenFrom -= ((greenFrom - greenTo) * i);
			blueFrom -= ((blueFrom - blueTo) * i);
			result = Color.argb(0xFF, redFrom, greenFrom, blueFrom);
		}
		return result;
	}

}
