/*
 * Spreads a set number of equal-width radio items across the screen width. The attribute
 * constructor reads the item count, a total side margin and the item width (both in dp) and
 * derives the gap; addView then puts that gap to the right of each child except the last expected
 * one, and half the side margin to the left of the first.
 */
package torviNor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import core.util.DisplayUtils;

import com.quavatro.meelivevideo.R;

public class HorizontalAverageRadioGroup extends RadioGroup {
    private int itemSpacing;
    private int itemCount;
    private float lrMargin;
    private int edgeMargin;
    private float itemWidth;

    public HorizontalAverageRadioGroup(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) params;
        // The child is counted as last by how many children are already present, so this assumes
        // the children are appended in order.
        if (getChildCount() != itemCount - 1) {
            lp.rightMargin = itemSpacing;
        }

        if(getChildCount() == 0){
            lp.leftMargin = edgeMargin;
        }

        super.addView(child, index, lp);
    }

    public HorizontalAverageRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalAverageRadioGroup);
        itemCount = typedArray.getInteger(R.styleable.HorizontalAverageRadioGroup_itemCount, 0);
        lrMargin = typedArray.getFloat(R.styleable.HorizontalAverageRadioGroup_lrMargin, 0);
        itemWidth = typedArray.getFloat(R.styleable.HorizontalAverageRadioGroup_itemWidth, 0);
        typedArray.recycle();

        float lr = (float) DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, lrMargin);
        float width = DisplayUtils.dp2px(context, itemWidth);
        // For example, a 1080 px screen at density 3 with lrMargin 20 and itemWidth 60 gives lr =
        // 1020 and width = 180; four items give (1020 - 720) / 3 = 100 px gaps and a 30 px edge
        // margin.
        itemSpacing = (int) ((lr - itemCount * width) / (itemCount - 1));
        edgeMargin = DisplayUtils.dp2px(context, lrMargin) / 2;
    }
}
