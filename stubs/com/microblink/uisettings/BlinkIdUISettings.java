// Stand-in for the document-scanning SDK's document scanning screen settings: the recognizers to run, the
// overlay texts and the base settings, for the stand-in screen com.microblink.activity.DocumentScanActivity.
package com.microblink.uisettings;

import android.app.Activity;
import android.content.Intent;

import com.microblink.activity.DocumentScanActivity;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.fragment.overlay.blinkid.reticleui.ReticleOverlayStrings;

public class BlinkIdUISettings extends UISettings {
    public static final String EXTRA_STRINGS = "com.microblink.uisettings.strings";

    private final RecognizerBundle recognizerBundle;
    private ReticleOverlayStrings strings;

    public BlinkIdUISettings(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    public ReticleOverlayStrings getStrings() {
        return strings;
    }

    public void setStrings(ReticleOverlayStrings strings) {
        this.strings = strings;
    }

    @Override
    protected Class<? extends Activity> getTargetActivity() {
        return DocumentScanActivity.class;
    }

    @Override
    protected void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        recognizerBundle.saveToIntent(intent);
        intent.putExtra(EXTRA_STRINGS, strings);
    }
}
