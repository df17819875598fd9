/*
 * A stand-in for BottomNavigationViewEx of the BottomNavigationViewEx library
 * (com.github.ittianyu:BottomNavigationViewEx), written for this project. It keeps only the calls
 * the app makes and does them through the public API of material's BottomNavigationView and the
 * label TextViews of its items, without reflection.
 */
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

    /** Sizes in sp; 0 means not set, so the label keeps the size material gave it. */
    private float largeTextSize;
    private float smallTextSize;
    private boolean animationEnabled = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With animation off the selected label is given the unselected label's size, so selecting an
     * item does not enlarge its label.
     */
    public void enableAnimation(boolean enable) {
        animationEnabled = enable;
        applyTextSizes();
    }

    /**
     * Off: every item shows its label (LABELED). On: material's default, where more than three
     * items shift and only the selected one is labelled (AUTO).
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Whether the icon and label of a labelled item move sideways when it is selected.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Text size in sp of the selected item's label. */
    public void setLargeTextSize(float sp) {
        largeTextSize = sp;
        applyTextSizes();
    }

    /** Text size in sp of the unselected items' labels. */
    public void setSmallTextSize(float sp) {
        smallTextSize = sp;
        applyTextSizes();
    }

    private void applyTextSizes() {
        BottomNavigationMenuView menuView = findMenuView();
        if (menuView == null) return;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (!(child instanceof BottomNavigationItemView)) continue;
            TextView largeLabel = child.findViewById(com.google.android.material.R.id.largeLabel);
            TextView smallLabel = child.findViewById(com.google.android.material.R.id.smallLabel);
            if (smallLabel != null && smallTextSize > 0) {
                smallLabel.setTextSize(smallTextSize);
            }
            if (largeLabel == null) continue;
            if (!animationEnabled && smallLabel != null) {
                largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallLabel.getTextSize());
            } else if (largeTextSize > 0) {
                largeLabel.setTextSize(largeTextSize);
            }
        }
    }

    private BottomNavigationMenuView findMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationMenuView) return (BottomNavigationMenuView) child;
        }
        return null;
    }
}
