/*
 * Draws the liveness scan overlay on top of a recognizer view and turns controller events into
 * on-screen feedback. createLayout inflates the layout and wires the torch and back buttons to the
 * bound controller. It also builds a circle manager for the animated ring and a status text
 * manager for instruction messages. It must run before any other callback, because every later
 * method uses the views and managers it creates. Torch callbacks are posted to a main-looper
 * handler, while action, error, timeout and success calls drive the ring animations and messages
 * directly, and cleanup cancels the animations and drops pending torch updates.
 */
package com.microblink.liveness.fragment.overlay.liveness.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.microblink.liveness.entities.recognizers.liveness.callback.LivenessAction;
import com.microblink.liveness.fragment.overlay.components.feedback.view.SuccessFlashView;
import com.microblink.liveness.fragment.overlay.components.statusmsg.StatusTextManager;
import com.microblink.liveness.fragment.overlay.components.statusmsg.StatusTextStyler;
import com.microblink.liveness.fragment.overlay.liveness.LivenessContract;
import com.microblink.liveness.library.R;
import com.microblink.liveness.secured.LayoutIds;
import com.microblink.liveness.view.recognition.RecognizerRunnerView;

public class LivenessOverlayView implements LivenessContract.OverlayView {

    /**
     * Theme resource passed to LivenessOverlayResources, which supplies every color, drawable and
     * text appearance used below.
     */
    private final int themeResId;
    private LivenessContract.OverlayController overlayController;
    private LivenessOverlayStrings strings;
    private ImageButton torchButton;
    private ImageButton backButton;
    private LivenessCircleManager circleManager;
    /**
     * Bound to the main looper so torch updates reported from any thread touch views on the UI
     * thread; cleanup removes whatever is still queued.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LivenessOverlayResources resources;
    private StatusTextManager statusTextManager;
    private TextView timeoutButton;

    public LivenessOverlayView(LivenessOverlayStrings strings, int themeResId) {
        this.strings = strings;
        this.themeResId = themeResId;
    }

    @Override
    public void bindOverlayController(LivenessContract.OverlayController overlayController) {
        // The button listeners read this field only when clicked, so binding can come after
        // createLayout but must happen before the user can tap.
        this.overlayController = overlayController;
    }

    @Override
    public void cleanup() {
        circleManager.cancelAnimations();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void createLayout(Context ctx, RecognizerRunnerView recognizerRunnerView) {
        // With no strings supplied, a default set is built from the context, so every message
        // field is filled before it is read.
        if (strings == null) {
            strings = new LivenessOverlayStrings.Builder(ctx).build();
        }

        // Created before any view setup because all colors, drawables and text appearances come
        // from it; the status styler below also reads it later, each time it styles a text view.
        resources = new LivenessOverlayResources(ctx, themeResId);

        // Inflated without attaching; the finished root is added to the recognizer view as the
        // last step of this method.
        View root = LayoutInflater.from(ctx).inflate(LayoutIds.livenessOverlay, recognizerRunnerView, false);

        torchButton = root.findViewById(R.id.defaultTorchButton);
        torchButton.setImageDrawable(resources.torchOffDrawable);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayController.onTorchButtonClicked();
            }
        });
        // Stays hidden until onTorchSupportStatusAvailable reports that the torch is supported.
        torchButton.setVisibility(View.GONE);

        backButton = root.findViewById(R.id.defaultBackButton);
        backButton.setImageDrawable(resources.exitScanDrawable);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayController.onBackButtonClicked();
            }
        });

        final LivenessCircleView livenessCircle = root.findViewById(R.id.livenessCircle);
        livenessCircle.setCircleColor(resources.circleColor);
        SuccessFlashView successFlash = root.findViewById(R.id.successFlashView);
        successFlash.setup(resources.successFlashColor);
        successFlash.setRelativeCenter(new PointF(0.5f, 0.3f));
        ImageView finishIcon = root.findViewById(R.id.finishIcon);
        finishIcon.setImageDrawable(resources.successIcon);

        circleManager = new LivenessCircleManager(
                livenessCircle, successFlash, finishIcon,
                new LivenessCircleManager.Colors(resources.circleColor, resources.circleProgressColor, resources.circleSuccessColor, resources.circleCheckFailedColor),
                new LivenessCircleManager.Drawables(resources.successIcon, resources.errorIcon)
        );

        // The same outer color goes to the circle and to the four spacer views, so the whole area
        // around the circle shows one color.
        livenessCircle.setOuterColor(resources.circleOuterColor);
        root.findViewById(R.id.topSpace).setBackgroundColor(resources.circleOuterColor);
        root.findViewById(R.id.bottomSpace).setBackgroundColor(resources.circleOuterColor);
        root.findViewById(R.id.leftSpace).setBackgroundColor(resources.circleOuterColor);
        root.findViewById(R.id.rightSpace).setBackgroundColor(resources.circleOuterColor);

        TextSwitcher textSwitcher = root.findViewById(R.id.messageTextSwitcher);
        // The styler runs on the text views the switcher shows, adding 4 px of extra line spacing
        // and the configured instruction text appearance.
        statusTextManager = new StatusTextManager(textSwitcher, new StatusTextStyler() {
            @Override
            public void applyStyle(final TextView textView) {
                textView.setLineSpacing(4.0f, 1.0f);
                textView.setTextAppearance(textView.getContext(), resources.instructionsTextAppearance);
            }
        }, R.anim.mb_liveness_message_out, R.anim.mb_liveness_message_in);
        // Message changes animate, with the outgoing and incoming animations running at the same
        // time.
        statusTextManager.setShouldAnimate(true);
        statusTextManager.setSimultaneouslyStartAnimations(true);

        setupTimeoutButton(ctx, root);
        recognizerRunnerView.addChildView(root, false);
    }

    @Override
    public void onScanStarted() {
        // Resets the ring, hides a timeout button left from an earlier timeout, and clears the
        // message without animation.
        circleManager.reset();
        timeoutButton.setVisibility(View.GONE);
        statusTextManager.updateStatusImmediately("");
    }

    @Override
    public void onTorchStateChanged(final boolean torchOn) {
        // Posted rather than run inline so the drawable change happens on the main thread whatever
        // thread reports the torch state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (torchOn) {
                    torchButton.setImageDrawable(resources.torchOnDrawable);
                } else {
                    torchButton.setImageDrawable(resources.torchOffDrawable);
                }
            }
        });
    }

    @Override
    public void onTorchSupportStatusAvailable(final boolean torchSupported) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!torchSupported) {
                    torchButton.setVisibility(View.GONE);
                } else {
                    torchButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void showAction(final LivenessAction action) {
        // A requested action stops the pulse that showError starts, so the pulse only runs while
        // an error message is shown.
        circleManager.cancelPulseAnimation();

        // There is no default branch, so any other action leaves the current message unchanged; a
        // null action throws NullPointerException at the switch.
        switch (action) {
            case LIVENESS_ACTION_BLINK:
                statusTextManager.updateStatus(strings.actionBlink);
                break;
            case LIVENESS_ACTION_SMILE:
                statusTextManager.updateStatus(strings.actionSmile);
                break;
        }
    }

    @Override
    public void showError(LivenessUiError error) {
        circleManager.startPulseAnimation();

        switch (error) {
            case ERROR_FACE_NOT_POSITIONED:
                statusTextManager.updateStatus(strings.errorFaceNotPositioned);
                break;
            case ERROR_FACE_NOT_ALIGNED:
                statusTextManager.updateStatus(strings.errorFaceNotAligned);
                break;
            case ERROR_FACE_TOO_FAR:
                statusTextManager.updateStatus(strings.errorFaceTooFar);
                break;
            case ERROR_FACE_TOO_CLOSE:
                statusTextManager.updateStatus(strings.errorFaceTooClose);
                break;
            case ERROR_POOR_LIGHTING:
                statusTextManager.updateStatus(strings.errorPoorLighting);

                break;
        }
    }

    @Override
    public void showLivenessTimeout(final LivenessContract.UiActionsFinishListener listener) {
        // The timeout message appears at once while the ring plays its check-failed animation; the
        // button is shown only when that animation ends, and the listener fires on a tap, not at
        // the animation's end.
        circleManager.startCheckFailedAnimation(new LivenessCircleManager.EndAnimationListener() {
            @Override
            public void onAnimationEnd() {
                timeoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUiActionsFinished();
                    }
                });
                timeoutButton.setVisibility(View.VISIBLE);
            }
        });
        statusTextManager.updateStatusImmediately(strings.timeoutMessage);
    }

    @Override
    public void showScanSuccess(final LivenessContract.UiActionsFinishListener listener) {
        // On success the listener is called as soon as the animation ends, with no user input
        // needed.
        circleManager.startSuccessAnimation(new LivenessCircleManager.EndAnimationListener() {
            @Override
            public void onAnimationEnd() {
                listener.onUiActionsFinished();
            }
        });
    }

    private void setupTimeoutButton(Context ctx, View root) {
        timeoutButton = root.findViewById(R.id.timeoutButton);
        timeoutButton.setText(strings.btnTimeoutText);
        // API 23 and later take the style id alone; older releases need the context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timeoutButton.setTextAppearance(resources.btnTimeoutTextAppearance);
        } else {
            timeoutButton.setTextAppearance(ctx, resources.btnTimeoutTextAppearance);
        }

        // The tint is set first, then the background is replaced by a rounded rectangle filled
        // with the same color and the configured corner radius.
        ViewCompat.setBackgroundTintList(timeoutButton, ColorStateList.valueOf(resources.btnTimeoutColor));

        GradientDrawable filledBg = new GradientDrawable();
        filledBg.setShape(GradientDrawable.RECTANGLE);
        filledBg.setColor(resources.btnTimeoutColor);
        filledBg.setCornerRadius(resources.btnCornerRadius);
        timeoutButton.setBackground(filledBg);
    }
}
