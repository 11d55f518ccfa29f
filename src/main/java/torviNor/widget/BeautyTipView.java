package torviNor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.meelivevideo.R;

import torviNor.beauty.ui.BeautyTipPop;

/**
 * 展示美颜的各种提示tip
 */
class BeautyTipView extends LinearLayout implements View.OnClickListener {

    private TextView title;
    private BeautyTipPop.OnNextListener onNextListener;


    /**
     * Only the XML constructor exists, so this view is created from a layout.
     */
    public BeautyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated with this view as the root, so the tip views become its children. The lookups
        // below are not kept, except the title.
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_tip, this);

        TextView titleId = findViewById(R.id.tv_tip_title);
        title = titleId;
        TextView jumpId = findViewById(R.id.tv_tip_jump);
        TextView nextId = findViewById(R.id.tv_tip_next);
        ImageView ivTriangle = findViewById(R.id.iv_triangle);
        jumpId.setOnClickListener(this);
        nextId.setOnClickListener(this);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setOnNextListener(BeautyTipPop.OnNextListener onNextListener) {
        this.onNextListener = onNextListener;

    }

    @Override
    public void onClick(View v) {
        // Jump hides the tip; next tells the listener first.
        if (v.getId() == R.id.tv_tip_next && onNextListener != null) {
            onNextListener.onNext();
        }
        setVisibility(GONE);
    }
}
