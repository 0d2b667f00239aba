// Stand-in for the one support-library call ShowcaseView makes (the support library is not served).
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the one support-library call that ShowcaseView makes; the support library is not
 * served where this project builds.
 */
public final class ResourcesCompat {

	public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
		return res.getDrawable(id, theme);
	}
}
