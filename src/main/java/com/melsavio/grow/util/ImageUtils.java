/*
 * Wraps a bitmap as a drawable using the application's resources, which set the drawable's target
 * density.
 */
package com.melsavio.grow.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(Utils.getApp().getResources(), bitmap);
    }
}
