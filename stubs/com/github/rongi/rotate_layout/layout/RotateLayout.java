// Stand-in for the RotateLayout library, which no registry serves: a layout that holds one child
// and turns it by the set angle. At 90 and 270 degrees the child is measured with width and height
// swapped, so that once turned it fills this layout.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    private int angle;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        // The child turns about its centre, which onLayout puts on this layout's centre.
        getChildAt(0).setRotation(angle);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        boolean sideways = angle % 180 != 0;
        measureChild(child, sideways ? heightMeasureSpec : widthMeasureSpec, sideways ? widthMeasureSpec : heightMeasureSpec);
        int width = sideways ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int height = sideways ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        int left = (r - l - child.getMeasuredWidth()) / 2;
        int top = (b - t - child.getMeasuredHeight()) / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
