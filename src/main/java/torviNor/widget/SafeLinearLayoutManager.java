/*
 * LinearLayoutManager that catches exceptions thrown while scrolling vertically or laying out
 * children, and turns off predictive item animations.
 */
package torviNor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SafeLinearLayoutManager extends LinearLayoutManager
{

    private double scrollFactor = 1.0f;

    public SafeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int result;
        try
        {
            result = super.scrollVerticallyBy(dy, recycler, state);
            double factor = scrollFactor * dy;
            if (result == (int)factor)
                result = dy;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = 0;
        }
        return result;

    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        try
        {
            // A failed layout pass is dropped silently, so the children stay as the last
            // successful pass left them.
            super.onLayoutChildren(recycler, state);
        }
        catch (Exception ignore)
        {
        }
    }


    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        // Returning false tells RecyclerView to skip the pre-layout pass used for predictive
        // animations.
        return false;
    }
}
