/*
 * Reserves one pixel below every child view and paints that pixel in R.color.colorDividir across
 * the list's width, less its side padding. The orientation argument is not read, so the line is
 * drawn below the rows whatever the layout.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;

/**
 * A 1px line under each row. Only vertical lists use it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorDividir));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This 1px bottom offset is the gap that onDraw fills; without it the line would be drawn
        // over the next row.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Runs once for each attached child, so only rows on screen get a line.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
        }
    }
}
