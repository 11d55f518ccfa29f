/*
 * Tip bubble popup inflated from a layout with a title and two buttons: one just closes it, and
 * the other notifies the next-step listener first and then closes it.
 */
package torviNor.beauty.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.meelivevideo.R;

/**
 * 美颜提示气泡
 */
public class BeautyTipPop extends PopupWindow implements View.OnClickListener {

	/**
	 * 监听跳转到下一项的listener
	 */
	public interface OnNextListener {
		void onNext();
	}

	private View view;
	private OnNextListener onNextListener;
	private TextView title;

	public BeautyTipPop(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	private void initViews(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.layout_beauty_tip, null);

		title = (TextView) view.findViewById(R.id.tv_tip_title);
		TextView jump = (TextView) view.findViewById(R.id.tv_tip_jump);
		TextView next = (TextView) view.findViewById(R.id.tv_tip_next);
		ImageView triangle = (ImageView) view.findViewById(R.id.iv_triangle);
		jump.setOnClickListener(this);
		next.setOnClickListener(this);

		// Focusable and outside-touchable with a transparent background, so a tap outside the
		// bubble dismisses it.
		setContentView(view);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setOnNextListener(OnNextListener onNextListener) {
		this.onNextListener = onNextListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_tip_jump) {
			dismiss();
		} else if (v.getId() == R.id.tv_tip_next) {
			// The listener, when set, runs before the bubble is dismissed.
			if (onNextListener != null) {
				onNextListener.onNext();
			}
			dismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Any exception from showing is printed and swallowed, leaving the bubble unshown instead
		// of failing the caller.
		try {
			super.showAtLocation(parent, gravity, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
