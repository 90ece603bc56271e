// Stand-in for the unserved com.ittianyu:bottomnavigationviewex library: the few helpers MainActivity calls, over Material's BottomNavigationView.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Without animation the selected label keeps the size of the others. */
    public void enableAnimation(boolean enable) {
        // In this stub a true argument returns at once, leaving earlier label sizes as they are,
        // and false only matches the large labels to the small ones; the library also zeroes the
        // items' shift and scale values and restores the saved values when given true.
        if (enable)
            return;
        for (int i = 0; i < getMenu().size(); i++) {
            TextView small = label(i, com.google.android.material.R.id.smallLabel);
            label(i, com.google.android.material.R.id.largeLabel).setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
        }
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextSize(float sp) {
        for (int i = 0; i < getMenu().size(); i++) {
            label(i, com.google.android.material.R.id.smallLabel).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            label(i, com.google.android.material.R.id.largeLabel).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationMenuView)
                return (BottomNavigationItemView) ((BottomNavigationMenuView) child).getChildAt(position);
        }
        return null;
    }

    /** Selects the tab as a tap would, so the selection listener runs. */
    public void setCurrentItem(int position) {
        setSelectedItemId(getMenu().getItem(position).getItemId());
    }

    private TextView label(int position, int id) {
        return (TextView) getBottomNavigationItemView(position).findViewById(id);
    }
}
