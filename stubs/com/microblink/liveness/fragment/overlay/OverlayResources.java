// Stand-in for the liveness SDK's OverlayResources: reads an overlay's styleable attributes from the default
// style overlaid with the given style (0: the default alone). The subclass's field initialisers read them through
// the getters right after this constructor; loadAttributes() then ends the loading and releases the values.
package com.microblink.liveness.fragment.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public abstract class OverlayResources {
    private TypedArray attributes;

    protected OverlayResources(Context context, int styleResId, int defaultStyleResId) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.setTo(context.getTheme());
        theme.applyStyle(defaultStyleResId, true);
        if (styleResId != 0) {
            theme.applyStyle(styleResId, true);
        }
        attributes = theme.obtainStyledAttributes(getStyleableAttributes());
    }

    protected abstract int[] getStyleableAttributes();

    protected Drawable getDrawable(int index) {
        return attributes.getDrawable(index);
    }

    protected int getTextAppearance(int index) {
        return attributes.getResourceId(index, 0);
    }

    protected int getColor(int index) {
        return attributes.getColor(index, 0);
    }

    protected float getDimension(int index) {
        return attributes.getDimension(index, 0f);
    }

    protected void loadAttributes() {
        attributes.recycle();
        attributes = null;
    }
}
