/*
 * Interpolates between two quadrilaterals for property animations: each corner moves in a straight
 * line from start to end and the color blends through ArgbEvaluator. The result is written into
 * one reused Quadrilateral, so every call returns the same instance, and a caller that needs to
 * keep a value must copy it before the next evaluation.
 */
package com.microblink.liveness.geometry;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

public class QuadrangleEvaluator implements TypeEvaluator<Quadrilateral> {

    private ArgbEvaluator colorEvaluator;
    private Quadrilateral tempQuadrilateral;

    public QuadrangleEvaluator() {
        colorEvaluator = new ArgbEvaluator();
        tempQuadrilateral = new Quadrilateral();
    }

    @Override
    public Quadrilateral evaluate(float fraction, Quadrilateral startValue, Quadrilateral endValue) {
        int color = (Integer) colorEvaluator.evaluate(
                fraction,
                startValue.getColor(),
                endValue.getColor()
        );

        // Each corner is start + (end − start) × fraction; for example, start upper-left (0,0),
        // end (10,20) and fraction 0.25 give an offset of (2.5,5) and a corner at (2.5,5).
        Point upLeft = endValue.getUpperLeft().makeCopy();
        upLeft.operatorMinusEquals(startValue.getUpperLeft()).operatorMultiplyEquals(fraction);
        Point upRight = endValue.getUpperRight().makeCopy();
        upRight.operatorMinusEquals(startValue.getUpperRight()).operatorMultiplyEquals(fraction);
        Point lowLeft = endValue.getLowerLeft().makeCopy();
        lowLeft.operatorMinusEquals(startValue.getLowerLeft()).operatorMultiplyEquals(fraction);
        Point lowRight = endValue.getLowerRight().makeCopy();
        lowRight.operatorMinusEquals(startValue.getLowerRight()).operatorMultiplyEquals(fraction);

        tempQuadrilateral.setPoints(
                startValue.getUpperLeft().operatorPlus(upLeft),
                startValue.getUpperRight().operatorPlus(upRight),
                startValue.getLowerLeft().operatorPlus(lowLeft),
                startValue.getLowerRight().operatorPlus(lowRight)
        );
        tempQuadrilateral.setColor(color);

        // The result is marked default only when the end is default and either the start is also
        // default or the animation is past 95%; this method only ever sets the flag and never
        // clears it.
        if (endValue.isDefaultQuad() && (fraction > 0.95 || startValue.isDefaultQuad())) {
            tempQuadrilateral.setIsDefaultQuad(true);
        }
        return tempQuadrilateral;
    }
}
