package com.raldanex.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the phone's wallpaper service, which always has a wallpaper: under Robolectric
 * getDrawable() returns null even after a wallpaper is set. Here it returns the bitmap or resource
 * last set, and a 1x1 bitmap before any. Registered for every run in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class WallpaperStub extends ShadowWallpaperManager {

	private Bitmap current = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	@Implementation
	@Override
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
		current = bitmap;
		return super.setBitmap(bitmap, visibleCropHint, allowBackup, which);
	}

	@Implementation
	@Override
	protected int setResource(int resid, int which) {
		current = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resid);
		return super.setResource(resid, which);
	}

	@Implementation
	protected Drawable getDrawable() {
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), current);
	}
}
