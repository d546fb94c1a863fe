/*
 * Stand-in for the accordion library's font helper, which no registry serves. The app names no
 * font file, so every text view gets the platform's default typeface.
 */
package com.brisanix.android.accordion.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontUtils {

    private FontUtils() {
    }

    public static Typeface getTypeface(AssetManager assets) {
        return Typeface.DEFAULT;
    }

    /** Applies the app typeface to the view and every text view under it; null is ignored. */
    public static void applyFonts(View view, AssetManager assets) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(assets));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFonts(group.getChildAt(i), assets);
            }
        }
    }
}
