package com.renviro.View.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Sizes itself to the full available width and picks a height that keeps the drawable's aspect
 * ratio.
 */
@SuppressWarnings("unused")
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable of intrinsic size (none yet, or a color) the view measures as usual.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 200x100 drawable at width 1080 gives height 100*1080/200 = 540.
        setMeasuredDimension(originalWidth, getDrawable().getIntrinsicHeight() * originalWidth / getDrawable().getIntrinsicWidth());
    }
}
