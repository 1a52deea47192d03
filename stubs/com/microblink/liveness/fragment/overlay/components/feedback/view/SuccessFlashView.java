// Stand-in for the liveness SDK's SuccessFlashView: a circle of the flash colour that grows from a point given
// in fractions of the view and fades out.
package com.microblink.liveness.fragment.overlay.components.feedback.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class SuccessFlashView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF relativeCenter = new PointF(0.5f, 0.5f);
    private ValueAnimator animator;
    private float fraction;

    public SuccessFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int color) {
        paint.setColor(color);
    }

    public void setRelativeCenter(PointF center) {
        relativeCenter.set(center);
    }

    public void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fraction <= 0f || fraction >= 1f) {
            return;
        }
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (alpha * (1f - fraction)));
        canvas.drawCircle(relativeCenter.x * getWidth(), relativeCenter.y * getHeight(),
                fraction * Math.max(getWidth(), getHeight()), paint);
        paint.setAlpha(alpha);
    }
}
