/*
 * Draws the liveness ring: a fill covering the whole view except a central disc, a stroked circle,
 * and a progress arc that sweeps clockwise from the top. Colors, stroke width and maximum
 * extension come from XML attributes, with resource defaults. onLayout sizes everything so the
 * ring can grow by a fixed amount without leaving the view. The public setters, which animators
 * call by property name, change a paint color, the sweep or the current extension, then invalidate
 * so onDraw repaints.
 */
package com.microblink.liveness.fragment.overlay.liveness.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.microblink.liveness.library.R;

final class LivenessCircleView extends View {

    private int width;
    private int height;

    int borderWidth;
    private float baseRadius;
    private float circleRadius;
    private float extensionAmount;
    /**
     * Fraction of the base size the ring may grow by; 0.1 unless the XML attribute sets it.
     */
    private float maxRadiusExtensionPct;

    private float progressAngle = 0.0f;
    private RectF arcBounds = new RectF();
    private RectF baseBounds = new RectF();

    private Paint circlePaint;
    private Paint circleProgressPaint;
    private Paint outerPaint;
    private Path clipPath;

    public LivenessCircleView(Context context) {
        this(context, null);
    }

    public LivenessCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivenessCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = getResources();

        int circleColor = ContextCompat.getColor(context, R.color.mb_liveness_circle);
        int circleProgressColor = ContextCompat.getColor(context, R.color.mb_liveness_circle_progress);
        int defaultBorderWidth = res.getDimensionPixelOffset(R.dimen.mb_liveness_circle_border_width);
        int outerColor = ContextCompat.getColor(context, R.color.mb_liveness_outer);

        // Attributes set in XML or through defStyleAttr override the resource defaults read above.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LivenessCircleView, defStyleAttr, 0);

        circleColor = ta.getColor(R.styleable.LivenessCircleView_mb_lvCircleColor, circleColor);
        circleProgressColor = ta.getColor(R.styleable.LivenessCircleView_mb_lvCircleProgressColor, circleProgressColor);
        outerColor = ta.getColor(R.styleable.LivenessCircleView_mb_lvOuterColor, outerColor);
        borderWidth = ta.getDimensionPixelOffset(R.styleable.LivenessCircleView_mb_lvCircleBorderWidth, defaultBorderWidth);
        maxRadiusExtensionPct = ta.getFloat(R.styleable.LivenessCircleView_mb_lvCircleMaxRadiusExtensionPct, 0.1f);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(borderWidth);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);

        circleProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleProgressPaint.setStyle(Paint.Style.STROKE);
        circleProgressPaint.setStrokeWidth(borderWidth);
        circleProgressPaint.setAntiAlias(true);
        circleProgressPaint.setColor(circleProgressColor);

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(outerColor);

        // The TypedArray must be recycled once all values are read.
        ta.recycle();
    }

    private void applyExtension(float ratio) {
        // ratio runs from 0 (base radius) to 1 (full extension). The circle and the arc bounds
        // grow by the same amount, so the arc stays on the ring.
        float extension = extensionAmount * ratio;
        circleRadius = baseRadius + extension;
        arcBounds.set(baseBounds.left - extension, baseBounds.top - extension, baseBounds.right + extension, baseBounds.bottom + extension);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn first, so the ring and arc paint over the edge of the hole.
        canvas.drawPath(clipPath, outerPaint);
        canvas.drawCircle(width / 2f, height / 2f, circleRadius, circlePaint);
        // 270 degrees is the top in Android's clockwise-from-3-o'clock angles, so the arc starts
        // at 12 o'clock; useCenter false draws only the stroked arc.
        canvas.drawArc(arcBounds, 270.0f, progressAngle, false, circleProgressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes are recomputed only when the bounds change.
        if (!changed) {
            return;
        }

        width = right - left;
        height = bottom - top;

        int minSize = Math.min(width, height);
        float radius = minSize / 2f;
        // Example: a 1000x800 view with pct 0.1 and border 10 gives radius 400 and 400/1.1≈363.64,
        // so baseRadius≈353.64 and extensionAmount≈36.36. Base plus full extension plus border
        // equals 400, which keeps the fully extended ring inside the smaller side.
        baseRadius = radius / (1 + maxRadiusExtensionPct) - borderWidth;

        extensionAmount = radius / (1 + maxRadiusExtensionPct) * maxRadiusExtensionPct;

        float size = baseRadius * 2;
        // The offsets center the square of the smaller side, then step in by extension and border.
        // In the example, x≈146.36, y≈46.36 and size≈707.27, centered at (500, 400).
        float x = (width - minSize) / 2f + extensionAmount + borderWidth;
        float y = (height - minSize) / 2f + extensionAmount + borderWidth;

        baseBounds.set(x, y, x + size, y + size);

        // A clockwise rectangle plus a counter-clockwise circle, under the default winding fill,
        // leaves the disc unfilled. The hole's edge is the inner edge of the ring at base radius.
        clipPath = new Path();
        clipPath.addRect(0, 0, width, height, Path.Direction.CW);
        clipPath.addCircle(width / 2f, height / 2f, baseRadius - borderWidth / 2f, Path.Direction.CCW);

        // Starts fully extended, matching the pulse animator's first value of 1.0.
        applyExtension(1.0f);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /**
     * Target of the pulse animator's circleExtensionPercentage property.
     */
    public void setCircleExtensionPercentage(float percentage) {
        applyExtension(percentage);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        circleProgressPaint.setColor(color);
        invalidate();
    }

    public void setOuterColor(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        // progress from 0 to 1 maps to a sweep of 0 to 360 degrees; 0.25 gives 90 degrees, from
        // the top to 3 o'clock.
        this.progressAngle = progress * 360.0f;
        invalidate();
    }
}
