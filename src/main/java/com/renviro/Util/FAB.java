package com.renviro.Util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A round floating button shown over an activity's content.
 */
public class FAB extends ImageButton {

    private FAB(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        private int buttonColor;
        private int gravity;
        private int left, top, right, bottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Margins in dp.
         */
        public Builder withMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public FAB create() {
            FAB button = new FAB(activity);
            ShapeDrawable background = new ShapeDrawable(new OvalShape());
            background.getPaint().setColor(buttonColor);
            button.setBackground(background);
            button.setImageDrawable(drawable);
            int size = dp(56);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
            return button;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
        }
    }
}
