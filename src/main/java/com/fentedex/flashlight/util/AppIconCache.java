/*
 * Keeps app icons, scaled to 40dp squares, in one process-wide LRU memory cache keyed by package
 * name. getAppIconBitmap returns the cached bitmap, or loads the icon through PackageManager,
 * scales it and caches it. setAppIcon does the same lookup but writes the result straight into an
 * ImageView, falling back to the raw drawable or the system default icon. Both methods share the
 * static cache, so an icon loaded by either one is reused by the other. Only icons that are
 * BitmapDrawable instances are scaled and cached.
 */
package com.fentedex.flashlight.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.fentedex.flashlight.ApplicationEx;

public final class AppIconCache {

	// icon memory cache
	private static LruCache<String, Bitmap>	iconCache	= new LruCache<String, Bitmap>((
																(int) Runtime.getRuntime().maxMemory()) / 16) {

															@Override
															protected final int sizeOf(String k, Bitmap b) {
															    // This must use the same unit as the constructor's
															    // max size; returning bytes ties eviction to memory
															    // use rather than to entry count.
															    return b.getByteCount();
															}
														};

	/**
	 * Returns null for an empty name, an unknown package, any lookup failure, or an icon that is
	 * not a BitmapDrawable, so callers must handle null.
	 */
	public static Bitmap getAppIconBitmap(String packageName) {
		
		Bitmap bitmap = null;

		if (CommonUtil.isEmpty(packageName)) {
			bitmap = null;
		} else {
			bitmap = iconCache.get(packageName);
			if (bitmap == null) {
				try {
					final ApplicationEx app = ApplicationEx.getInstance();
					final PackageManager packageManager = app.getPackageManager();
					Drawable icon = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES)
							.loadIcon(packageManager);
					if (icon instanceof BitmapDrawable) {
						bitmap = ((BitmapDrawable) icon).getBitmap();
						// Scales to a fixed 40dp square with filtering off; the scaled copy, not
						// the original bitmap, is what gets cached.
						bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dp2Px(40), DisplayUtils.dp2Px(40), false);
						iconCache.put(packageName, bitmap);
					}
				} catch (Exception e) {
				}
			}
		}

		return bitmap;
	}

	public static void setAppIcon(String packageName, ImageView imageView) {
		setAppIcon(packageName, imageView, true);
	}

	/**
	 * isDefaultIcon only controls the fallback when the package lookup throws; an empty name shows
	 * the system default icon regardless.
	 */
	public static void setAppIcon(String packageName, ImageView imageView, boolean isDefaultIcon) {

		if (imageView == null) {
			return;
		}

		if (TextUtils.isEmpty(packageName)) {
			imageView.setImageResource(android.R.drawable.sym_def_app_icon);
			return;
		}

		Bitmap bitmap = iconCache.get(packageName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			try {
				final PackageManager packageManager = ApplicationEx.getInstance().getPackageManager();

				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

				Drawable icon = applicationInfo.loadIcon(packageManager);
				Bitmap tempBitmap = null;
				if (icon instanceof BitmapDrawable) {
					Bitmap bit = ((BitmapDrawable) icon).getBitmap();
					bit = Bitmap.createScaledBitmap(bit, DisplayUtils.dp2Px(40), DisplayUtils.dp2Px(40), false);
					tempBitmap = bit;
				}
				// A non-bitmap icon is shown as it is but never cached, so each call for that
				// package reloads it.
				if (tempBitmap == null) {
					imageView.setImageDrawable(icon);
				} else {
					imageView.setImageBitmap(tempBitmap);
					iconCache.put(packageName, tempBitmap);
				}
			} catch (Exception e) {
			    if (isDefaultIcon) {
			        imageView.setImageResource(android.R.drawable.sym_def_app_icon);
			    }
			}
		}
	}
}
