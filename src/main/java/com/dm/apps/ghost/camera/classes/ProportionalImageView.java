package com.dm.apps.ghost.camera.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose height follows the aspect ratio of its current drawable.
 */
public class ProportionalImageView extends ImageView {
    public ProportionalImageView(final Context context) {
        super(context);
    }

    public ProportionalImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        /*
         * Make the height of the view proportional to the width, using the ratio between the intrinsic width and height
		 * of the drawable image that is currently displayed in the view.
		 */
        final Drawable drawable = this.getDrawable();
        if (drawable != null) {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height ignores heightMeasureSpec. Width 600 with a 400x300 drawable gives 600 * 300
            // / 400 = 450. Multiplying first keeps integer precision. An intrinsic width of 0
            // throws ArithmeticException.
            this.setMeasuredDimension(width, drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth());
        } else {
            // With no drawable, ImageView's normal measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
