/*
 * Gives children inflated from XML the nested LayoutParams type through generateLayoutParams. That
 * type only calls the RelativeLayout constructor, so layout behaves like a plain RelativeLayout.
 */
package org.egret.java.MahjongAndroid.ui.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children get its own LayoutParams.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Adds nothing to RelativeLayout.LayoutParams, but gives children a type of their own.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
