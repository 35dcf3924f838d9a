/*
 * Scales the drawable uniformly so it covers the whole padded frame, with no translation, so the
 * image stays pinned at its top-left corner and any overflow falls past the right or bottom edge.
 * Each constructor switches the view to matrix scaling. The scale is recomputed whenever the frame
 * is set or laid out.
 */
package com.tellerel.likefmapp.viewmodel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BottomCropImageView extends AppCompatImageView {

    public BottomCropImageView(Context context) {
        super(context);
        setup();
    }

    public BottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BottomCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Matrix scale type is required; with any other scale type the view ignores the image matrix
     * set in recomputeImgMatrix.
     */
    private void setup() {

        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    /**
     * Recomputes before super.setFrame, so getWidth and getHeight still report the old size here;
     * onLayout runs the computation again once the new size is in place.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void recomputeImgMatrix() {
        // Nothing to fit until a drawable is set.
        if (getDrawable() == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();
        final float scaleFactor;

        final int frameWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int frameHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int imgWidth = getDrawable().getIntrinsicWidth();
        final int imgHeight = getDrawable().getIntrinsicHeight();

        // Cross-multiplication compares aspect ratios without dividing, and the larger scale is
        // picked so the image covers both dimensions: a 300x300 image in a 100x200 frame gives
        // 60000 > 30000, so the scale is 200/300 ≈ 0.67 and the image's 200 width overflows the
        // 100 frame.
        if (imgWidth * frameHeight > imgHeight * frameWidth) {
            // scale with constant frameHeight:
            scaleFactor = (float) frameHeight / (float) imgHeight;

        } else {
            // scale with constant frameWidth:
            scaleFactor = (float) frameWidth / (float) imgWidth;
        }

        // setScale replaces the matrix contents, dropping any earlier translation, so the origin
        // stays at top-left.
        matrix.setScale(scaleFactor, scaleFactor);
        setImageMatrix(matrix);
    }

}
