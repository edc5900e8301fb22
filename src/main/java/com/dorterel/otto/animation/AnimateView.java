/*
 * Moves a wrapped ImageView by setting its X and Y translation from the mX and mY of a PathPoint.
 */
package com.dorterel.otto.animation;

import android.widget.ImageView;

public class AnimateView {

    private final ImageView mImageView;

    public AnimateView(ImageView imageView) {
        mImageView = imageView;
    }

    public void setPosition(PathPoint point) {
        mImageView.setTranslationX(point.mX);
        mImageView.setTranslationY(point.mY);
    }
}
