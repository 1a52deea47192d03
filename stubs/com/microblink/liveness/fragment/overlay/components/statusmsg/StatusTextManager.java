// Stand-in for the liveness SDK's StatusTextManager: shows status messages in a TextSwitcher, animated with the
// given out/in animations (together, or the new text after the old one has left). Calls from other threads are
// posted to the main thread.
package com.microblink.liveness.fragment.overlay.components.statusmsg;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class StatusTextManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextSwitcher switcher;
    private final Animation outAnimation;
    private final Animation inAnimation;
    private boolean shouldAnimate;
    private String current;

    public StatusTextManager(TextSwitcher switcher, StatusTextStyler styler, int outAnimation, int inAnimation) {
        this.switcher = switcher;
        this.outAnimation = AnimationUtils.loadAnimation(switcher.getContext(), outAnimation);
        this.inAnimation = AnimationUtils.loadAnimation(switcher.getContext(), inAnimation);
        switcher.setFactory(() -> {
            TextView textView = new TextView(switcher.getContext());
            textView.setGravity(Gravity.CENTER);
            styler.applyStyle(textView);
            return textView;
        });
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
        switcher.setInAnimation(shouldAnimate ? inAnimation : null);
        switcher.setOutAnimation(shouldAnimate ? outAnimation : null);
    }

    public void setSimultaneouslyStartAnimations(boolean simultaneously) {
        inAnimation.setStartOffset(simultaneously ? 0 : outAnimation.getDuration());
    }

    public void updateStatus(String status) {
        runOnMain(() -> {
            if (!status.equals(current)) {
                current = status;
                if (shouldAnimate) {
                    switcher.setText(status);
                } else {
                    switcher.setCurrentText(status);
                }
            }
        });
    }

    public void updateStatusImmediately(String status) {
        runOnMain(() -> {
            current = status;
            switcher.setCurrentText(status);
        });
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
