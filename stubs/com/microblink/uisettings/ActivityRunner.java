// Stand-in for the document-scanning SDK's ActivityRunner: starts the scanning screen the settings name, for
// a result, with the settings in its intent.
package com.microblink.uisettings;

import android.app.Activity;

public final class ActivityRunner {
    private ActivityRunner() {
    }

    public static void startActivityForResult(Activity activity, int requestCode, UISettings uiSettings) {
        activity.startActivityForResult(uiSettings.createIntent(activity), requestCode);
    }
}
