/*
 * Exposes shortcuts that resolve resources through the Resources of Statics.appContext(), so
 * callers need no Context of their own; each method is a single pass-through call.
 */
package com.allefen.srv.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.allefen.srv.Statics;

public class Res {

    /*
        res shortcuts
     */

    public static String getString( @StringRes int resId, Object... formatArgs ) {
        // formatArgs are applied to the resource string as a format pattern, as with
        // String.format.
        return Statics.appContext().getResources().getString( resId, formatArgs );
    }

    /**
     * Converts the dimension to pixels and rounds, giving at least 1 for any nonzero size;
     * getDimensionPixelOffset truncates instead, and getDimension keeps the unrounded float.
     */
    public static int getDimensionPixelSize( @DimenRes int resId ) throws Resources.NotFoundException {
        return Statics.appContext().getResources().getDimensionPixelSize( resId );
    }

    public static String [] getStringArray( @ArrayRes int resId ) {
        return Statics.appContext().getResources().getStringArray( resId );
    }

    public static int getColor( @ColorRes int resId ) {
        return Statics.appContext().getResources().getColor( resId );
    }

    public static int getDimensionPixelOffset( @DimenRes int resId ) {
        return Statics.appContext().getResources().getDimensionPixelOffset( resId );
    }

    public static ColorStateList getColorStateList( @ColorRes int resId ) {
        return Statics.appContext().getResources().getColorStateList( resId );
    }

    public static Drawable getDrawable( @DrawableRes int resId ) throws Resources.NotFoundException {
        return Statics.appContext().getResources().getDrawable( resId );
    }

    public static float getDimension( @DimenRes int resId ) {
        return Statics.appContext().getResources().getDimension( resId );
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Statics.appContext().getResources().getDisplayMetrics();
    }

    /**
     * Returns the type part of the resource's name, e.g. string for an id from R.string.
     */
    public static String getResourceTypeName(@StringRes int resId) {
        return Statics.appContext().getResources().getResourceTypeName( resId );
    }
}
