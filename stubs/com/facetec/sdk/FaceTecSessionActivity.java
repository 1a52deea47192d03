// Stand-in for the face-scan SDK's session screen. Its camera is a device: it "sees" the face image
// file named by the system property idv.camera.face. The screen builds the session result from that
// file and hands it to the app's FaceTecFaceScanProcessor, which ends the session through the
// FaceTecFaceScanResultCallback.
package com.facetec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceTecSessionActivity extends Activity {
    private static final String EXTRA_SESSION_ID = "com.facetec.sdk.SESSION_ID";
    private static final String EXTRA_SESSION_TOKEN = "com.facetec.sdk.SESSION_TOKEN";
    private static final String CAMERA_FACE_PROPERTY = "idv.camera.face";

    /** Processors of launched sessions, by session id, until their screen takes them. */
    private static final Map<String, FaceTecFaceScanProcessor> pendingSessions = new ConcurrentHashMap<>();

    private FaceTecFaceScanProcessor processor;
    private String sessionId;
    private String sessionToken;
    private boolean resultDelivered;

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor processor, String sessionToken) {
        String sessionId = UUID.randomUUID().toString();
        pendingSessions.put(sessionId, processor);
        Intent intent = new Intent(context, FaceTecSessionActivity.class)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_SESSION_TOKEN, sessionToken);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionToken = getIntent().getStringExtra(EXTRA_SESSION_TOKEN);
        processor = sessionId == null ? null : pendingSessions.remove(sessionId);
        if (processor == null) {
            // No launched session behind this screen.
            finish();
            return;
        }
        TextView view = new TextView(this);
        view.setText("Face scan");
        view.setGravity(Gravity.CENTER);
        // Only these two colours reach this screen, whereas the SDK's session screen applies the
        // whole customization to its views.
        FaceTecCustomization customization = FaceTecSDK.customization;
        if (customization != null) {
            view.setBackgroundColor(customization.frameCustomization.backgroundColor);
            view.setTextColor(customization.guidanceCustomization.foregroundColor);
        }
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (processor != null && !resultDelivered) {
            // The result goes to the processor as soon as the screen resumes, with no capture step
            // in between, unlike the SDK, whose screen first waits for the user to complete the
            // face scan.
            deliver(capture());
        }
    }

    @Override
    public void onBackPressed() {
        if (processor == null) {
            super.onBackPressed();
        } else if (!resultDelivered) {
            deliver(new FaceTecSessionResult(FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON,
                    "", new String[0], new String[0], sessionId));
        }
        // Once the processor holds the result, it alone ends the session.
    }

    /** One shot of the camera: the face image file, packed as the face-scan server expects. */
    private FaceTecSessionResult capture() {
        byte[] image = readFaceImage();
        if (image == null) {
            return new FaceTecSessionResult(FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE,
                    "", new String[0], new String[0], sessionId);
        }
        String imageBase64 = Base64.encodeToString(image, Base64.NO_WRAP);
        String faceScan;
        try {
            faceScan = new JSONObject()
                    .put("sessionToken", sessionToken)
                    .put("sessionId", sessionId)
                    .put("faceImage", imageBase64)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String faceScanBase64 = Base64.encodeToString(faceScan.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Both audit trails, full and low quality alike, carry the face file's own bytes
        // unchanged, whereas the SDK fills them with images it compressed from frames of the
        // session.
        return new FaceTecSessionResult(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, faceScanBase64,
                new String[]{imageBase64}, new String[]{imageBase64}, sessionId);
    }

    private static byte[] readFaceImage() {
        String path = System.getProperty(CAMERA_FACE_PROPERTY);
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private void deliver(FaceTecSessionResult result) {
        resultDelivered = true;
        processor.processSessionResult(result, new SessionEnd());
    }

    /** Ends the session on the first call; later calls, from any thread, do nothing. */
    private final class SessionEnd implements FaceTecFaceScanResultCallback {
        private final AtomicBoolean ended = new AtomicBoolean();

        /**
         * The blob is ignored here and the screen just closes, whereas the SDK reads the blob to
         * decide what the session shows next.
         */
        @Override
        public void proceedToNextStep(String scanResultBlob) {
            end();
        }

        @Override
        public void cancel() {
            end();
        }

        private void end() {
            if (ended.compareAndSet(false, true)) {
                runOnUiThread(FaceTecSessionActivity.this::finish);
            }
        }
    }
}
