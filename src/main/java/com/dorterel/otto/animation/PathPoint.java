package com.dorterel.otto.animation;

/**
 * One point of an animation path, an offset in pixels from where the view was laid out.
 */
public class PathPoint {

    float mX, mY;

    public PathPoint(float x, float y) {
        mX = x;
        mY = y;
    }
}
