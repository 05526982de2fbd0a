package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for an SDK 36 class that Robolectric's own WallpaperManager shadow names but the SDK 35
 * android-all jar lacks; without it WallpaperManager cannot load. Holds only the member the shadow
 * calls.
 */
public final class WallpaperDescription {

	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
