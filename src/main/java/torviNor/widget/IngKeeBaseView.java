/*
 * Base FrameLayout for views that inflate their content into themselves, keep a paused flag and
 * carry a ViewParam. Both constructors run init, which creates the ViewParam, makes the view
 * clickable and may hide the navigation bar.
 */
package torviNor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import core.util.CompatUtils;

public class IngKeeBaseView extends FrameLayout
{
    protected boolean paused = false;
    protected LayoutInflater layoutInflater;
    protected ViewParam viewParam;

    public IngKeeBaseView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // Always null on a fresh instance, so each view starts with its own ViewParam.
        if (viewParam == null)
        {
            viewParam = new ViewParam();
        }
        // A clickable view consumes touches, so they do not reach views underneath it.
        setClickable(true);
        // A failure while hiding navigation is printed and ignored, so building the view goes on.
        try
        {
            if (CompatUtils.shouldHideNavigation())
                setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void resume()
    {
        if (this.paused)
        {
            this.paused = false;
        }
    }

    public void pause()
    {
        this.paused = true;
    }

    public ViewParam getViewParam()
    {
        return viewParam;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    protected void setPageName(String path)
    {

    }

    protected void setContentView(int layoutResID)
    {
        layoutInflater = LayoutInflater.from(getContext());
        // The layout is attached with this view as its root, so its views become children of this
        // view.
        layoutInflater.inflate(layoutResID, this, true);
    }

    public void setViewParam(ViewParam viewParam)
    {
        if (this.viewParam != viewParam)
        {
            this.viewParam = viewParam;
        }
    }

    public IngKeeBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
}
