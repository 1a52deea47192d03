// Stand-in for the liveness SDK's Point: a 2D point with the in-place arithmetic QuadrangleEvaluator uses.
package com.microblink.liveness.geometry;

public class Point {
    private float x;
    private float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point makeCopy() {
        return new Point(x, y);
    }

    public Point operatorMinusEquals(Point other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    public Point operatorMultiplyEquals(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public Point operatorPlus(Point other) {
        return new Point(x + other.x, y + other.y);
    }
}
