// Stand-in for the document-scanning SDK's scanning screen. The camera is a device: this screen "sees" the
// document described by the JSON file named by the system property idv.camera.document, runs the recognizers
// of the RecognizerBundle in its intent on it (see BlinkIdUISettings), and returns them with their results.
//
// Document file (every key optional; relative image paths resolve against the JSON file's folder):
// {
//   "classInfo": {"country": "HR", "region": "NONE", "type": "ID"},
//   "recognitionMode": 1,
//   "backSideSupported": true,
//   "fields": {"firstName": "ANA", "lastName": "HORVAT", "fullName": "ANA HORVAT", "sex": "F",
//              "address": "ILICA 1, ZAGREB", "documentNumber": "112233445"},
//   "dates": {"dateOfBirth": "1990-05-17", "dateOfIssue": "2020-03", "dateOfExpiry": "2030-03-01"},
//   "dateOfExpiryPermanent": false,
//   "images": {"front": "front.png", "back": "back.png", "face": "face.png"}
// }
// - classInfo: enum names of Country (NONE or an ISO 3166-1 alpha-2 code), Region (NONE) and Type (NONE, ID,
//   PASSPORT, DRIVER_LICENSE, RESIDENCE_PERMIT); missing ones are NONE.
// - recognitionMode: 1 to 6, the position of the RecognitionModeFilter flag of the mode the document is read
//   in (default 1).
// - backSideSupported: whether the recognizer can read the document's back side (default true).
// - fields: text fields of BlinkIdCombinedRecognizer.Result: address, additionalAddressInformation,
//   additionalNameInformation, documentNumber, documentAdditionalNumber, employer, firstName, fullName,
//   issuingAuthority, lastName, localizedName, maritalStatus, nationality, personalIdNumber, placeOfBirth,
//   profession, race, religion, residentialStatus, sex (missing ones are empty, unknown names are refused).
// - dates: dateOfBirth, dateOfIssue, dateOfExpiry as "YYYY-MM-DD", or partial "YYYY-MM" / "YYYY" (unknown day
//   or month is 0); a missing or unparsable date has no Date.
// - images: PNG or JPEG files of the document's front and back side and of the holder's face.
//
// What the screen does: FLAG_SECURE when the settings ask for it, their overlayViewStyle as theme. A document
// the class filter refuses shows the unsupported-document title and message; a document read in a mode the
// RecognitionModeFilter disables, or whose back side is unsupported while skipUnsupportedBack is off, is never
// recognized and shows the recognition-timeout title and message. Both show a retry button that looks at the
// document again; the result stays RESULT_CANCELED with no data. A recognized document returns RESULT_OK with
// the recognizers (results filled) in the result intent and closes the screen. A missing or unreadable document
// file, or a file not in this format, returns RESULT_CANCELED at once.
package com.microblink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.fragment.overlay.blinkid.reticleui.ReticleOverlayStrings;
import com.microblink.uisettings.BlinkIdUISettings;
import com.microblink.uisettings.UISettings;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

public class DocumentScanActivity extends Activity {
    /** System property naming the document file the camera sees. */
    public static final String DOCUMENT_PROPERTY = "idv.camera.document";

    private RecognizerBundle recognizerBundle;
    private ReticleOverlayStrings strings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int style = intent.getIntExtra(UISettings.EXTRA_OVERLAY_VIEW_STYLE, 0);
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
        if (intent.getBooleanExtra(UISettings.EXTRA_USING_FLAG_SECURE, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        strings = intent.getParcelableExtra(BlinkIdUISettings.EXTRA_STRINGS);
        if (strings == null) {
            strings = new ReticleOverlayStrings.Builder(this).build();
        }
        recognizerBundle = RecognizerBundle.readFromIntent(intent);
        scan();
    }

    private void scan() {
        String path = System.getProperty(DOCUMENT_PROPERTY);
        Recognizer.Outcome outcome = Recognizer.Outcome.RECOGNIZED;
        try {
            if (recognizerBundle == null || path == null) {
                throw new IOException("No recognizers, or no " + DOCUMENT_PROPERTY + " document in front of the camera");
            }
            for (Recognizer<?> recognizer : recognizerBundle.getRecognizers()) {
                outcome = recognizer.recognize(new File(path));
                if (outcome != Recognizer.Outcome.RECOGNIZED) {
                    break;
                }
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            android.util.Log.w(getClass().getSimpleName(), "Cannot read the document", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (outcome == Recognizer.Outcome.RECOGNIZED) {
            Intent data = new Intent();
            recognizerBundle.saveToIntent(data);
            setResult(RESULT_OK, data);
            finish();
        } else if (outcome == Recognizer.Outcome.UNSUPPORTED_DOCUMENT) {
            showFailure(strings.getUnsupportedDocumentTitle(), strings.getUnsupportedDocumentMessage());
        } else {
            showFailure(strings.getRecognitionTimeoutTitle(), strings.getRecognitionTimeoutMessage());
        }
    }

    private void showFailure(String title, String message) {
        setResult(RESULT_CANCELED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        TextView messageView = new TextView(this);
        messageView.setText(message);
        Button retry = new Button(this);
        retry.setText(strings.getRetryButtonText());
        retry.setOnClickListener(v -> scan());
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(retry);
        setContentView(layout);
    }
}
