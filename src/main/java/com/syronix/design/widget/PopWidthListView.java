/*
 * A ListView that sets its own width to the width of its widest attached child plus its left and
 * right padding.
 */
package com.syronix.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PopWidthListView  extends ListView {

    public PopWidthListView(Context context) {
        super(context);
    }

    public PopWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopWidthListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // An unspecified width spec makes each child report its natural width; only children
            // currently attached are measured, so with none the width is just the padding.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightMeasureSpec);
            int width = view.getMeasuredWidth();
            if (width > max) {
                // 获得 listView 内 item 的最大宽度
                max = width;
            }
        }
        // With children 120 and 200 wide and padding of 8 on each side, max becomes 216.
        max += getPaddingLeft() + getPaddingRight();
        // The width spec from the parent is ignored, and the computed width is passed as an exact
        // size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
