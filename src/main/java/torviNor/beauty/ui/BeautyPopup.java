package torviNor.beauty.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import beautycore.beauty.state.BeautyState;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import java.util.ArrayList;
import java.util.List;

import sdk.beauty.BeautyController;
import torviNor.beauty.ui.nb2.BeautyTab20;
import torviNor.widget.WrapViewPager;

/**
 * The beauty panel: titles over three pages (new beauty with beauty 2.0, filter, legacy beauty).
 * Every tab edits the controller's settings and shows them on the engine; the page shown is the
 * one applied (its pause()), the others are resumed. Its tip bubbles walk through the pages.
 */
public class BeautyPopup extends PopupWindow implements PopupWindow.OnDismissListener, rx.functions.Action1<Boolean> {

    private final BeautyState beautyState = new BeautyState();
    private final List<BaseTab> pages = new ArrayList<>();
    private final List<BaseTab> tabs = new ArrayList<>();
    private final RadioGroup titles;
    private final WrapViewPager pager;
    private final String[] tips;
    private BeautyTipPop tip;

    public BeautyPopup(Context context, VideoManager videoManager, BeautyController controller) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.beauty_popup, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xE6222222));
        setOnDismissListener(this);
        tips = context.getResources().getStringArray(R.array.beauty_tips);
        pages.add(new BeautyTab20(context));
        pages.add(new FilterTab(context));
        pages.add(new OldBeautyTab(context));
        for (BaseTab page : pages) {
            collectTabs(page);
        }
        for (BaseTab tab : tabs) {
            tab.attach(controller, this, videoManager);
        }
        titles = content.findViewById(R.id.beauty_titles);
        pager = content.findViewById(R.id.beauty_pager);
        pager.setAdapter(new WrapViewPager.WrapPagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        titles.setOnCheckedChangeListener((group, checkedId) ->
                pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId))));
        showPage(0);
    }

    /** The tabs, nested ones too (each new beauty tab holds its custom tab). */
    private void collectTabs(View view) {
        if (view instanceof BaseTab) {
            tabs.add((BaseTab) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void showPage(int position) {
        for (int i = 0; i < pages.size(); i++) {
            if (i == position) {
                pages.get(i).pause();
            } else {
                pages.get(i).resume();
            }
        }
        titles.check(titles.getChildAt(position).getId());
    }

    /** The live the clicks are tracked for, and whether it is on air ("living") or not yet ("pre"). */
    public void setLive(String liveId, boolean living) {
        for (BaseTab tab : tabs) {
            tab.setLiveId(liveId);
            tab.setLivingState(living);
        }
    }

    @Override
    public void onDismiss() {
        call(false);
    }

    /** True shows the tips from the first, one per page ("next" turns to the next page); false closes them. */
    @Override
    public void call(Boolean hasIcon) {
        if (hasIcon) {
            showTip(0);
        } else if (tip != null) {
            tip.dismiss();
        }
    }

    private void showTip(int index) {
        pager.setCurrentItem(index);
        tip = new BeautyTipPop(getContentView().getContext(), null);
        tip.setTitle(tips[index]);
        if (index + 1 < tips.length) {
            tip.setOnNextListener(() -> showTip(index + 1));
        }
        tip.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
    }

    public BeautyState getBeautyState() {
        return beautyState;
    }
}
