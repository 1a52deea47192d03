/*
 * Applies a text appearance style resource to a TextView; Default keeps one resource id and passes
 * it with the view's own Context to setTextAppearance.
 */
package com.microblink.liveness.fragment.overlay.components.statusmsg;

import android.widget.TextView;

public interface StatusTextStyler {

    void applyStyle(TextView textView);

    class Default implements StatusTextStyler {

        int textAppearanceResId;

        public Default(int textAppearanceResId) {
            this.textAppearanceResId = textAppearanceResId;
        }

        @Override
        public void applyStyle(TextView textView) {
            textView.setTextAppearance(textView.getContext(), textAppearanceResId);
        }
    }
}
