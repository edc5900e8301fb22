/*
 * Builder collects the colour, icon, gravity, size and margins; create() turns them into a
 * FrameLayout child of android.R.id.content, converting dp to pixels with the screen density.
 * onDraw then paints a filled circle over the smaller side of the view and centres the icon at its
 * own size, unscaled. Each create() call adds one more button on top of the content already shown.
 */
package com.dorterel.otto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A round button drawn in one colour with an icon in its middle. Builder.create() puts it on top
 * of the activity's content view, at the given gravity and margins (sizes and margins in dp).
 */
public class FloatingActionButton extends View {

    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mDrawable;

    public FloatingActionButton(Context context) {
        super(context);
        // Without this, touches on the button would fall through to the content underneath until a
        // click listener is set.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using the smaller side keeps the circle inside a non-square view; a 56 dp button at
        // density 2 is 112 px, so the radius is 56 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mButtonPaint);
        if (mDrawable != null) {
            // The icon sits centred at its intrinsic size: a 112 px view with a 48 px icon gives
            // left = (112 - 48) / 2 = 32; with an odd difference the integer division drops the
            // half pixel.
            int left = (getWidth() - mDrawable.getIntrinsicWidth()) / 2;
            int top = (getHeight() - mDrawable.getIntrinsicHeight()) / 2;
            // The bounds are set on every draw because a drawable paints into its bounds, and
            // these follow the current view size.
            mDrawable.setBounds(left, top, left + mDrawable.getIntrinsicWidth(), top + mDrawable.getIntrinsicHeight());
            mDrawable.draw(canvas);
        }
    }

    public static class Builder {

        private final Activity activity;
        private Drawable drawable;
        /**
         * Unless changed, the button is white, sits bottom-right, is 56 dp across and has zero
         * margins.
         */
        private int color = Color.WHITE;
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        private int size = 56;
        private int left, top, right, bottom;

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder withMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public Builder withButtonSize(int size) {
            this.size = size;
            return this;
        }

        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.mDrawable = drawable;
            button.mButtonPaint.setColor(color);
            // Every dp value is multiplied by the density and truncated: size 56 at density 3
            // gives 168 px, and a 5 dp margin at density 1.5 gives 7 px, not 7.5.
            float density = activity.getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (size * density), (int) (size * density), gravity);
            params.setMargins((int) (left * density), (int) (top * density),
                    (int) (right * density), (int) (bottom * density));
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            // Added as the last child of the content frame, the button is drawn above the
            // activity's own views and placed by the gravity in its FrameLayout params.
            root.addView(button, params);
            return button;
        }
    }
}
