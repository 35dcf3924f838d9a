// Stand-in for the DragLinearLayout library: a LinearLayout whose children can be dragged by a
// handle to a new place; each swap with a neighbour reorders the children and is reported.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Map<View, View> mHandles = new HashMap<>();
    private final Rect mHandleRect = new Rect();
    private ScrollView mContainerScrollView;
    private OnViewSwapListener mSwapListener;
    private View mDraggedView;
    private float mDragStartY;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContainerScrollView(ScrollView scrollView) {
        mContainerScrollView = scrollView;
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        mSwapListener = listener;
    }

    public void setViewDraggable(View child, View dragHandle) {
        mHandles.put(child, dragHandle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDraggedView = findChildByHandle(event);
            if (mDraggedView != null) {
                mDragStartY = event.getY();
                if (mContainerScrollView != null) {
                    // This only stops the ScrollView from taking the drag. Unlike the library,
                    // which scrolls the container when the dragged view nears its edge, this stub
                    // never scrolls it.
                    mContainerScrollView.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mDraggedView != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDraggedView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = event.getY() - mDragStartY;
                int position = indexOfChild(mDraggedView);
                int neighbourPosition = offset > 0 ? position + 1 : position - 1;
                View neighbour = getChildAt(neighbourPosition);
                if (neighbour != null && Math.abs(offset) > neighbour.getHeight() / 2f) {
                    // The swap happens at once. The library instead animates the neighbour into
                    // the freed place.
                    removeViewAt(position);
                    addView(mDraggedView, neighbourPosition);
                    mDragStartY += offset > 0 ? neighbour.getHeight() : -neighbour.getHeight();
                    offset = event.getY() - mDragStartY;
                    if (mSwapListener != null) {
                        mSwapListener.onSwap(mDraggedView, position, neighbour, neighbourPosition);
                    }
                }
                mDraggedView.setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggedView.setTranslationY(0);
                mDraggedView = null;
                break;
        }
        return true;
    }

    private View findChildByHandle(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View handle = mHandles.get(getChildAt(i));
            if (handle != null) {
                handle.getDrawingRect(mHandleRect);
                offsetDescendantRectToMyCoords(handle, mHandleRect);
                if (mHandleRect.contains((int) event.getX(), (int) event.getY())) {
                    return getChildAt(i);
                }
            }
        }
        return null;
    }
}
