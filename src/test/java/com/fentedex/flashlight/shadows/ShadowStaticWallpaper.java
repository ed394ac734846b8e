package com.fentedex.flashlight.shadows;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: Robolectric 4.18.1's own WallpaperManager shadow names a class of Android 16
 * (WallpaperDescription) that SDK 35 lacks, so WallpaperManager cannot even load with it. This one
 * answers what the app reads: a static (not live) wallpaper with the bitmap a test sets.
 */
@Implements(WallpaperManager.class)
public class ShadowStaticWallpaper {

    public static Bitmap wallpaper;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
