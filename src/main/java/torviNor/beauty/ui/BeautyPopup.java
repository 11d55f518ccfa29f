package torviNor.beauty.ui;

import android.widget.PopupWindow;

import beautycore.beauty.state.BeautyState;

/**
 * Dismissal and call do nothing, and getBeautyState always returns null.
 */
public class BeautyPopup extends PopupWindow implements PopupWindow.OnDismissListener, rx.functions.Action1<Boolean> {

    @Override
    public void onDismiss() {
    }

    @Override
    public void call(Boolean hasIcon) {

    }

    public BeautyState getBeautyState() {
        return null;
    }
}
