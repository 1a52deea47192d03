/*
 * Runs the liveness circle's animations by posting the work of each public method to the main
 * looper. A pulse animator makes the ring breathe by moving its extension back and forth between
 * full and none. A success run fills the progress arc, then pops the success icon while the arc
 * turns to the success color, and a flash starts. A failed check pops the error icon while the
 * ring turns to the failure color. Both runs are built once in the constructor and reused: each
 * start swaps in the caller's end listener, and reset restores the idle ring and hidden icon.
 */
package com.microblink.liveness.fragment.overlay.liveness.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.microblink.liveness.fragment.overlay.components.feedback.view.SuccessFlashView;

public final class LivenessCircleManager {
    ImageView iconView;
    /**
     * Main-looper handler through which every view change and every animator start and cancel is
     * run, keeping them on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private LivenessCircleView circleView;
    private SuccessFlashView successFlashView;
    private ObjectAnimator pulseAnimator;
    /**
     * Success sequence: fill the arc, then pop the icon and recolor the arc. It is built once and
     * reused on every startSuccessAnimation call.
     */
    private AnimatorSet progressAnimatorSet;
    /**
     * Failure sequence: icon pop together with the ring color change, also built once and reused.
     */
    private Animator colorScaleAnimator;

    private Colors colors;
    private Drawables drawables;

    public LivenessCircleManager(LivenessCircleView circleView,
                                 SuccessFlashView successFlashView,
                                 ImageView iconView,
                                 Colors colors,
                                 Drawables drawables) {
        this.circleView = circleView;
        this.successFlashView = successFlashView;
        this.iconView = iconView;
        this.colors = colors;
        this.drawables = drawables;

        // The property name must match LivenessCircleView.setCircleExtensionPercentage, which is
        // found by reflection. 1.0 is the fully extended ring and 0.0 the base size.
        this.pulseAnimator = ObjectAnimator.ofFloat(circleView, "circleExtensionPercentage", 1.0f, 0.0f);
        pulseAnimator.setDuration(600);
        // Runs forever and reverses direction after each 600 ms cycle, so the ring grows and
        // shrinks until cancelPulseAnimation stops it.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Both builders read colors and iconView, so they must run after the fields above are
        // assigned.
        createProgressAnimation();
        this.colorScaleAnimator = createCircleColorAnimation();

        // Posted, so the idle look (icon hidden at scale 0, empty arc, idle colors) applies on the
        // next main-loop turn.
        reset();
    }

    public void cancelAnimations() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pulseAnimator.cancel();
                progressAnimatorSet.cancel();
                colorScaleAnimator.cancel();
                // After the set: cancelling the fill runs its end listener, which starts the flash.
                successFlashView.cancelAnimation();
            }
        });
    }

    public void cancelPulseAnimation() {
        // Posted like the start methods, so a pulse start that is still queued counts as running.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!pulseAnimator.isRunning()) {
                    return;
                }
                // The pulse is stopped on a later repeat, once the animated value is above half.
                pulseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        float percentage = (float) pulseAnimator.getAnimatedValue();

                        // With REVERSE mode, each repeat falls near 1.0 or near 0.0, so this check
                        // lets the pulse stop only at the turn near the extended end. Each call
                        // adds one more such listener, and they stay attached until
                        // startPulseAnimation clears them.
                        if (percentage > 0.5f) {
                            pulseAnimator.cancel();
                        }
                    }
                });
            }
        });
    }

    public void reset() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                iconView.setScaleX(0.0f);
                iconView.setScaleY(0.0f);
                iconView.setVisibility(View.GONE);

                circleView.setCircleColor(colors.circleColor);
                circleView.setProgress(0.0f);
                circleView.setCircleProgressColor(colors.progressColor);
            }
        });
    }

    public void startCheckFailedAnimation(final EndAnimationListener listener) {
        // A failure run already in progress is left alone and keeps its own listener, so this
        // second caller's listener is never called.
        if (colorScaleAnimator.isRunning()) {
            return;
        }
        // The pulse is asked to stop at its next qualifying turn rather than being cut off, so it
        // may briefly overlap the icon pop.
        cancelPulseAnimation();

        handler.post(new Runnable() {
            @Override
            public void run() {
                iconView.setImageDrawable(drawables.checkFailedIcon);
                iconView.setVisibility(View.VISIBLE);

                // The set is reused across runs, so the previous caller's listener is dropped
                // first. Because cancelling an Animator also ends it, the new listener also fires
                // when cancelAnimations stops this set.
                colorScaleAnimator.removeAllListeners();
                colorScaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd();
                    }
                });

                // The set lasts 1000 ms, the length of the icon scale; the 500 ms color change
                // finishes halfway through.
                colorScaleAnimator.start();
            }
        });
    }

    public void startPulseAnimation() {
        // Checked on the calling thread, so a start that has been posted but has not yet run is
        // not seen as running.
        if (pulseAnimator.isRunning()) {
            return;
        }
        // Drops the stop-on-repeat listeners left by cancelPulseAnimation, which would otherwise
        // halt the new pulse at its first qualifying repeat.
        pulseAnimator.removeAllListeners();
        handler.post(new Runnable() {
            @Override
            public void run() {
                pulseAnimator.start();
            }
        });
    }

    public void startSuccessAnimation(final EndAnimationListener listener) {
        // Same rule as the failure run: a call while the set runs is ignored, and its listener
        // never fires.
        if (progressAnimatorSet.isRunning()) {
            return;
        }
        cancelPulseAnimation();

        handler.post(new Runnable() {
            @Override
            public void run() {
                iconView.setImageDrawable(drawables.successIcon);
                iconView.setVisibility(View.VISIBLE);

                // Only set-level listeners are cleared; the flash listener sits on the inner fill
                // animator and survives.
                progressAnimatorSet.removeAllListeners();
                progressAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd();
                    }
                });

                // Runs 2000 ms in total: 1000 ms of fill, then the 1000 ms icon pop with the 500
                // ms arc recolor in parallel.
                progressAnimatorSet.start();
            }
        });
    }

    private Animator createScaleAnimator() {
        // The icon overshoots to 120% and then settles at 100%, starting from the zero scale that
        // reset sets.
        float[] values = new float[]{ 0.0f, 1.2f, 1.0f };
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, "scaleX", values);
        scaleXAnimator.setDuration(1000);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY", values);
        scaleYAnimator.setDuration(1000);

        // Built anew for each caller, so the success and failure animations hold separate child
        // animators on the same icon.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        return animatorSet;
    }

    private void createProgressAnimation() {
        // "progress" and "circleProgressColor" resolve to LivenessCircleView setters by
        // reflection, so renaming those setters breaks the animation.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(circleView, "progress", 0.0f, 1.0f);
        progressAnimator.setDuration(1000);
        // The flash starts the moment the fill completes, which is also when the icon pop begins.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                successFlashView.startAnimation();
            }
        });

        ObjectAnimator progressColorAnimator = ObjectAnimator.ofObject(circleView, "circleProgressColor", new ArgbEvaluator(), colors.progressColor, colors.successColor);
        progressColorAnimator.setDuration(500);

        Animator scaleAnimator = createScaleAnimator();

        progressAnimatorSet = new AnimatorSet();
        // These two calls combine: the fill plays first, then the scale, and the color change
        // starts together with the scale.
        progressAnimatorSet.playSequentially(progressAnimator, scaleAnimator);
        progressAnimatorSet.playTogether(scaleAnimator, progressColorAnimator);
    }

    private Animator createCircleColorAnimation() {
        // The ring color goes from the idle color to the failure color; reset posts the idle color
        // back before the next run.
        ObjectAnimator circleColorAnimator = ObjectAnimator.ofObject(circleView, "circleColor", new ArgbEvaluator(), colors.circleColor, colors.checkFailedColor);
        circleColorAnimator.setDuration(500);

        Animator scaleAnimator = createScaleAnimator();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimator, circleColorAnimator);

        return animatorSet;
    }

    /**
     * Icons shown in iconView; the enclosing manager reads the private fields directly.
     */
    public static class Drawables {
        private Drawable successIcon;
        private Drawable checkFailedIcon;

        public Drawables(Drawable successIcon, Drawable checkFailedIcon) {
            this.successIcon = successIcon;
            this.checkFailedIcon = checkFailedIcon;
        }
    }

    /**
     * ARGB colors, all fed to ArgbEvaluator: circleColor is the idle ring, progressColor the arc
     * before success, successColor the arc after it, and checkFailedColor the ring after a failed
     * check.
     */
    public static class Colors {
        private int circleColor;
        private int progressColor;
        private int successColor;
        private int checkFailedColor;

        public Colors(int circleColor, int progressColor, int successColor, int checkFailedColor) {
            this.circleColor = circleColor;
            this.progressColor = progressColor;
            this.successColor = successColor;
            this.checkFailedColor = checkFailedColor;
        }
    }

    /**
     * Callback for a success or failure run, called on the main thread when the set ends or is
     * cancelled.
     */
    public interface EndAnimationListener {
        void onAnimationEnd();
    }
}
