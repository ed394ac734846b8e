/*
 * Tests whether an int value shares any set bit with a mask.
 */
package com.fentedex.flashlight.util;

public final class MiscUtil {

	public static void makeCrash() {
	}

	public static boolean typeMatch(int value, int match) {
		return (value & match) > 0;
	}
}
