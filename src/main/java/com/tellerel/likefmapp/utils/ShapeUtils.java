/*
 * Builds drawables in code from a color string: transparent rectangles and ovals with a colored
 * outline, and a vertical fade from that color to black. Each color goes through Color.parseColor,
 * which accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
 * anything it cannot read.
 */
package com.tellerel.likefmapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.tellerel.likefmapp.R;

public class ShapeUtils {

    public static Drawable createBorderedRectangle(Context ctx, String colorStr) {
        GradientDrawable rectangleDrawable = new GradientDrawable();
        rectangleDrawable.setShape(GradientDrawable.RECTANGLE);
        rectangleDrawable.setColor(ContextCompat.getColor(ctx, android.R.color.transparent));
        // The rectangle's outline width comes from a dimension resource in pixels, while
        // createCircle takes its width in pixels from the caller.
        int borderWidth = ctx.getResources().getDimensionPixelSize(R.dimen.button_border_width);
        int borderColor = Color.parseColor(colorStr);
        rectangleDrawable.setStroke(borderWidth, borderColor);
        return rectangleDrawable;
    }

    public static Drawable createCircle(Context ctx, String colorStr, int borderWidth) {
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(ContextCompat.getColor(ctx, android.R.color.transparent));
        int borderColor = Color.parseColor(colorStr);
        circleDrawable.setStroke(borderWidth, borderColor);
        return circleDrawable;
    }

    public static Drawable createGradientDrawable(Context ctx, String colorStr) {
        int backGroundColor = ContextCompat.getColor(ctx, android.R.color.black);
        int overlayColor = Color.parseColor(colorStr);
        // The first color sits at the top, so the given color fades into black at the bottom; a
        // corner radius of 0 keeps the corners square.
        int[] colors = {overlayColor, backGroundColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setCornerRadius(0f);
        return gradientDrawable;
    }



}
