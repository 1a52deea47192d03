// Stand-in for the document-scanning SDK's base scanning-screen settings: which screen ActivityRunner starts
// and what it puts into that screen's intent.
package com.microblink.uisettings;

import android.app.Activity;
import android.content.Intent;

public abstract class UISettings {
    public static final String EXTRA_USING_FLAG_SECURE = "com.microblink.uisettings.usingFlagSecure";
    public static final String EXTRA_OVERLAY_VIEW_STYLE = "com.microblink.uisettings.overlayViewStyle";

    private boolean usingFlagSecure;
    private int overlayViewStyle;

    public boolean getUsingFlagSecure() {
        return usingFlagSecure;
    }

    /** When true, the scanning screen cannot be captured (WindowManager.LayoutParams.FLAG_SECURE). */
    public void setUsingFlagSecure(boolean usingFlagSecure) {
        this.usingFlagSecure = usingFlagSecure;
    }

    public int getOverlayViewStyle() {
        return overlayViewStyle;
    }

    /** Theme (style resource id) of the scanning screen; 0 keeps the screen's own. */
    public void setOverlayViewStyle(int overlayViewStyle) {
        this.overlayViewStyle = overlayViewStyle;
    }

    protected abstract Class<? extends Activity> getTargetActivity();

    protected void saveToIntent(Intent intent) {
        intent.putExtra(EXTRA_USING_FLAG_SECURE, usingFlagSecure);
        intent.putExtra(EXTRA_OVERLAY_VIEW_STYLE, overlayViewStyle);
    }

    Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, getTargetActivity());
        saveToIntent(intent);
        return intent;
    }
}
