/*
 * Mutable wrapper that carries one Facebook native ad in its public field.
 */
package com.fentedex.flashlight.ads;

import com.facebook.ads.NativeAd;

public final class AdHolder {
    public NativeAd ad;
}
