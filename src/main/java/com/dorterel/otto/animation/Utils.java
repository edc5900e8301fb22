/*
 * Animates a snapshot of a view flying off the screen. It draws the view into a bitmap and places
 * that bitmap in an ImageView at the same spot inside the activity's content frame. It then
 * animates a "position" property from a zero offset to a point beyond the top right. A linear
 * evaluator interpolates between the two PathPoints, and a listener removes the overlay when the
 * animation ends.
 */
package com.dorterel.otto.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Utils {

    private static final long FLY_MILLIS = 600L;

    /**
     * Flies a picture of the view up and off the top right of the screen, so the caller can hide
     * the view itself at once. The picture is removed when it has gone.
     */
    public static void flyingAnimation(Activity activity, View view) {
        // A view that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so nothing flies.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] viewAt = new int[2];
        int[] contentAt = new int[2];
        view.getLocationInWindow(viewAt);
        content.getLocationInWindow(contentAt);

        final ImageView picture = new ImageView(activity);
        picture.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        // Subtracting the content frame's window position from the view's gives margins that put
        // the picture exactly over the view.
        params.leftMargin = viewAt[0] - contentAt[0];
        params.topMargin = viewAt[1] - contentAt[1];
        content.addView(picture, params);

        PathPoint start = new PathPoint(0, 0);
        // The end x moves the left edge to the frame's right edge, and the end y lifts the bottom
        // above the frame's top; for example, margins 100 and 300 with a 200 pixel high view in a
        // 1080 wide frame give (980, -500).
        PathPoint end = new PathPoint(content.getWidth() - params.leftMargin,
                -(params.topMargin + view.getHeight()));
        ObjectAnimator animator = ObjectAnimator.ofObject(new AnimateView(picture), "position",
                new TypeEvaluator<PathPoint>() {
                    @Override
                    public PathPoint evaluate(float fraction, PathPoint from, PathPoint to) {
                        return new PathPoint(from.mX + fraction * (to.mX - from.mX),
                                from.mY + fraction * (to.mY - from.mY));
                    }
                }, start, end);
        animator.setDuration(FLY_MILLIS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the animation is cancelled, because cancelling ends it.
                content.removeView(picture);
            }
        });
        animator.start();
    }
}
