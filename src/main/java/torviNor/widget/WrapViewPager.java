/*
 * ViewPager whose height follows its current page. WrapPagerAdapter records each View given as the
 * primary item and requests a new layout when it changes; onMeasure then measures that view with
 * unbounded height and fixes the pager to exactly that height. setAdapter accepts only a
 * WrapPagerAdapter or null, and setCanScrollHorizontally can turn off swiping and horizontal
 * scroll checks.
 */
package torviNor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WrapViewPager extends ViewPager {
	/**
	 * Page objects must be Views for the height tracking to work; other object types never become
	 * the current view.
	 */
	public abstract static class WrapPagerAdapter extends PagerAdapter {
		private View currentView = null;

		/**
		 * 此方法final化，不允许再外部重写
		 */
		@Override
		public final void setPrimaryItem(View container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			if (object instanceof View) {
				currentView = (View) object;
			}
		}

		/**
		 * 此方法final化，不允许再外部重写
		 */
		@Override
		public final void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Compared before the update, since the pager repeats this call with the same object.
			boolean changed = object != currentView;
			super.setPrimaryItem(container, position, object);
			if (object instanceof View) {
				currentView = (View) object;
				if (container != null && changed) {
					// The layout request is posted so the pager measures again after this call
					// returns, now with the new current view (only when it changed: the pager
					// calls this on every measure).
					container.post(new Runnable() {

						@Override
						public void run() {
							container.requestLayout();
						}
					});
				}
			}
			// Called on every primary-item update, not only when a page is first created.
			onInstantiated(container, position, object);
		}

		public View getCurrentView() {
			return currentView;
		}

		public void onInstantiated(ViewGroup container, int position, Object object) {

		}
	}

	private WrapPagerAdapter pagerAdapter = null;
	private boolean scrollEnabled = true;

	public WrapViewPager(Context context) {
		this(context, null);
	}

	public WrapViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return scrollEnabled && super.canScrollHorizontally(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// With scrolling turned off the pager never intercepts, so touches go to the page's
		// children.
		return scrollEnabled && super.onInterceptTouchEvent(arg0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until the adapter has a current view, the pager measures as a plain ViewPager.
		View view = pagerAdapter == null ? null : pagerAdapter.getCurrentView();
		if (view != null) {

			int width = widthMeasureSpec;
			// UNSPECIFIED lets the page report its full content height, which then becomes the
			// pager's height.
			view.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return scrollEnabled && super.onTouchEvent(arg0);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A null adapter passes through, which also clears the tracked adapter.
		if (adapter == null || adapter instanceof WrapPagerAdapter) {
			pagerAdapter = (WrapPagerAdapter) adapter;
			super.setAdapter(adapter);
		}
		else {
			throw new IllegalArgumentException("Please use WarpPagerAdapter");
		}
	}

	public void setCanScrollHorizontally(boolean enabled) {
		scrollEnabled = enabled;
	}
}
