/*
 * Replaces the value of a static Typeface field with a typeface loaded from the app's assets,
 * using reflection, so later reads of that field return the new font.
 */
package com.pridevo.telekomwifi.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static typefaces (e.g. "DEFAULT") with a font from assets.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The target is null because the field is static; a failing lookup or set is only
            // printed and leaves the field unchanged.
            staticField.set(null, regular);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
