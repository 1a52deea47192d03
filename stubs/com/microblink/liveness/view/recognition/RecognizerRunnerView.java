// Stand-in for the liveness SDK's RecognizerRunnerView, the camera view. The camera is a device: this one "sees"
// the image files named by the system property idv.camera.livenessFrames (comma-separated paths, read with
// javax.imageio), one frame every FRAME_INTERVAL_MS on the main looper, in order, and then keeps seeing the last
// one. Each frame is shown as the preview (mirrored for the front camera) and fed to the recognizers; when one
// has finished, scanning pauses and the ScanResultListener hears SUCCESSFUL. A Robolectric test advances it with
// shadowOf(getMainLooper()).idleFor(...).
package com.microblink.liveness.view.recognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.microblink.liveness.entities.recognizers.Recognizer;
import com.microblink.liveness.entities.recognizers.RecognizerBundle;
import com.microblink.liveness.hardware.camera.CameraType;
import com.microblink.liveness.metadata.MetadataCallbacks;
import com.microblink.liveness.recognition.RecognitionSuccessType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class RecognizerRunnerView extends FrameLayout {
    public static final long FRAME_INTERVAL_MS = 100;

    public interface CameraErrorListener {
        void onCameraError(Throwable error);
    }

    private static final class Frame {
        int[] argb;
        int width;
        int height;
        byte[] encoded;
        Bitmap bitmap;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = this::nextFrame;
    private final ImageView preview;
    private CameraType cameraType = CameraType.CAMERA_DEFAULT;
    private MetadataCallbacks metadataCallbacks;
    /** The stand-in never rotates, so there is no rotation to animate. */
    private boolean animateRotation = true;
    private RecognizerBundle recognizerBundle;
    private ScanResultListener scanResultListener;
    private CameraErrorListener cameraErrorListener;
    private View splashView;
    private List<Frame> frames;
    private int frameIndex;
    private boolean cameraOn;
    private boolean scanningPaused;
    private boolean newScan = true;

    public RecognizerRunnerView(Context context) {
        super(context);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * This stub stores the metadata callbacks but never calls them, whereas the SDK's view reports
     * scanning metadata through them.
     */
    public void setMetadataCallbacks(MetadataCallbacks metadataCallbacks) {
        this.metadataCallbacks = metadataCallbacks;
    }

    public void setAnimateRotation(boolean animateRotation) {
        this.animateRotation = animateRotation;
    }

    public void setRecognizerBundle(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
        newScan = true;
    }

    public void setScanResultListener(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public void setCameraErrorListener(CameraErrorListener cameraErrorListener) {
        this.cameraErrorListener = cameraErrorListener;
    }

    /** Shown over everything from the camera's start until its first frame. */
    public void setSplashView(View splashView) {
        this.splashView = splashView;
    }

    /**
     * This stub ignores rotatable and makes every child fill the view, whereas the SDK's view
     * turns rotatable children with the device's orientation.
     */
    public void addChildView(View child, boolean rotatable) {
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This stub always returns false, whatever the device, whereas the SDK's view reports whether
     * the camera in use has a torch.
     */
    public boolean isTorchSupported() {
        return false;
    }

    public boolean isScanningPaused() {
        return scanningPaused;
    }

    public void pauseScanning() {
        scanningPaused = true;
        handler.removeCallbacks(frameTask);
    }

    /** Starts a new scan from the first frame. */
    public void resumeScanning() {
        scanningPaused = false;
        newScan = true;
        frameIndex = 0;
        scheduleFrame();
    }

    public void startCamera() {
        if (cameraOn) {
            return;
        }
        if (frames == null) {
            try {
                frames = readFrames();
            } catch (IOException e) {
                cameraErrorListener.onCameraError(e);
                return;
            }
        }
        cameraOn = true;
        if (splashView != null && splashView.getParent() == null) {
            addView(splashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        scheduleFrame();
    }

    public void stopCamera() {
        cameraOn = false;
        handler.removeCallbacks(frameTask);
    }

    private void scheduleFrame() {
        if (cameraOn && !scanningPaused) {
            handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
        }
    }

    private void nextFrame() {
        if (splashView != null) {
            removeView(splashView);
            splashView = null;
        }
        Frame frame = frames.get(Math.min(frameIndex++, frames.size() - 1));
        if (frame.bitmap == null) {
            frame.bitmap = Bitmap.createBitmap(frame.argb, frame.width, frame.height, Bitmap.Config.ARGB_8888);
        }
        preview.setImageBitmap(frame.bitmap);
        preview.setScaleX(cameraType == CameraType.CAMERA_FRONTFACE ? -1f : 1f);

        boolean finished = false;
        if (recognizerBundle != null) {
            for (Recognizer<?> recognizer : recognizerBundle.getRecognizers()) {
                finished |= recognizer.processFrame(frame.argb, frame.width, frame.height, frame.encoded,
                        SystemClock.uptimeMillis(), newScan);
            }
            newScan = false;
        }
        if (finished) {
            pauseScanning();
            scanResultListener.onScanningDone(RecognitionSuccessType.SUCCESSFUL);
        } else {
            scheduleFrame();
        }
    }

    private static List<Frame> readFrames() throws IOException {
        List<Frame> frames = new ArrayList<>();
        for (String path : System.getProperty("idv.camera.livenessFrames", "").split(",")) {
            if (path.trim().isEmpty()) {
                continue;
            }
            Frame frame = new Frame();
            frame.encoded = Files.readAllBytes(new File(path.trim()).toPath());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(frame.encoded));
            if (image == null) {
                throw new IOException("Not an image: " + path.trim());
            }
            frame.width = image.getWidth();
            frame.height = image.getHeight();
            frame.argb = image.getRGB(0, 0, frame.width, frame.height, null, 0, frame.width);
            frames.add(frame);
        }
        if (frames.isEmpty()) {
            throw new IOException("The camera sees nothing: idv.camera.livenessFrames names no image file");
        }
        return frames;
    }
}
