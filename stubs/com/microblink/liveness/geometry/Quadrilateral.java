// Stand-in for the liveness SDK's Quadrilateral: four corners, a colour and a "default quad" flag.
package com.microblink.liveness.geometry;

public class Quadrilateral {
    private Point upperLeft = new Point(0, 0);
    private Point upperRight = new Point(0, 0);
    private Point lowerLeft = new Point(0, 0);
    private Point lowerRight = new Point(0, 0);
    private int color;
    private boolean defaultQuad;

    public Point getUpperLeft() {
        return upperLeft;
    }

    public Point getUpperRight() {
        return upperRight;
    }

    public Point getLowerLeft() {
        return lowerLeft;
    }

    public Point getLowerRight() {
        return lowerRight;
    }

    public void setPoints(Point upperLeft, Point upperRight, Point lowerLeft, Point lowerRight) {
        this.upperLeft = upperLeft;
        this.upperRight = upperRight;
        this.lowerLeft = lowerLeft;
        this.lowerRight = lowerRight;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDefaultQuad() {
        return defaultQuad;
    }

    public void setIsDefaultQuad(boolean defaultQuad) {
        this.defaultQuad = defaultQuad;
    }
}
