/*
 * Sizes and places a video TextureView, held as the first child, so the video keeps its aspect
 * ratio inside a target area, and can clip everything to a rounded rectangle. Callers supply the
 * target size, video size and show type through configure or setPlayerSize, which request a
 * layout. onLayout then rebuilds the clip path and runs applyLayout, which either keeps the
 * default layout or computes a new size, sets it as layout params and places the view at an offset
 * chosen by showType. Each outcome is reported to the OnLayoutCompleteListener, if one is set.
 */
package com.obronix.common.streamcomponent.stream.pushstream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RoomSurfaceControlLayout extends FrameLayout {
    private int    showType;
    private int videoWidth;
    private int    videoHeight;
    /**
     * These start as the target area passed to configure, but adjustSize overwrites them with the
     * fitted video size. Later layout passes therefore start from the adjusted values until
     * configure is called again.
     */
    private float parentWidth;
    private float parentHeight;
    private RectF                    clipRect    = new RectF();
    private int                      roundRadius = 0;
    private Path                     clipPath;
    private OnLayoutCompleteListener layoutListener;
    private SizeCalculator sizeCalculator;

    public RoomSurfaceControlLayout(Context context) {
        super(context);
        init();
    }

    public RoomSurfaceControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FrameLayout skips its own draw by default; clearing the flag lets the draw override
        // below run so the clip is applied.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip is set before super.draw, so the background and all children are drawn inside
        // the rounded path. If clipPath throws, the error is printed and drawing continues
        // unclipped.
        if (roundRadius > 0 && clipPath != null) {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The clip path is rebuilt on every layout from the measured size and the current radius,
        // which is why setRoundLayoutRadius requests a layout.
        clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath = new Path();
        clipPath.addRoundRect(clipRect, roundRadius, roundRadius, Path.Direction.CW);
        if (getChildCount() < 1) {
            return;
        }
        View childView = getChildAt(0);
        // Only a TextureView in the first position is sized. Any other first child is left where
        // FrameLayout placed it.
        if (childView instanceof TextureView) {
            TextureView textureView = (TextureView) childView;
            applyLayout(textureView);

        }
    }

    private void applyLayout(TextureView textureView) {
        if (isLayoutInvalid(textureView)) {
            return;
        }
        // hwRatio is height over width; a 720x1280 video gives about 1.78.
        float hwRatio = getVideoRatio();

        // 当前两者比例差值在0.05范围内认为一致，且尺寸与视频尺寸一致时，直接使用默认布局
        if (isRatioMatched(textureView, hwRatio)) {
            notifyDefaultLayout();
            return;
        }

        // 调整TextureView的大小
        adjustSize(hwRatio, textureView);

        // 应用布局参数
        applyLayoutParams(textureView);

        // 计算并应用TextureView的位置
        layoutTexture(textureView);
    }

    /**
     * 检查当前的布局是否有效，需要满足以下条件：
     * <ul>
     *     <li>播放视图不能为空</li>
     *     <li>自身、视频和父容器的尺寸均不能为0</li>
     * </ul>
     * @param textureView 当前的播放视图
     * @return true：无效；false：有效
     */
    private boolean isLayoutInvalid(final TextureView textureView) {
        // Zero sizes would lead to division by zero in the ratio steps, so layout stops here and
        // the listener is not called.
        return null == textureView || getMeasuredWidth() == 0 || getMeasuredHeight() == 0 ||
                videoHeight == 0 || videoWidth == 0 || parentWidth == 0 || parentHeight == 0;
    }

    /**
     * 父容器的比例是否与视频分辨率的比例一致，且播放视图尺寸与视频尺寸一致
     * @param textureView 当前的播放视图
     * @param hwRatio 视频的宽高比（高/宽）
     * @return true：宽高比匹配；false：宽高比不匹配
     */
    private boolean isRatioMatched(final TextureView textureView, final float hwRatio) {
        // Example: a 1080x1920 target with a 1080x1920 video gives a ratio of about 1.78 on both
        // sides. If the TextureView already measures 1080x1920, the default layout is reported
        // without moving the view.
        return Math.abs(hwRatio - (parentHeight / parentWidth)) < 0.05 &&
                textureView.getMeasuredWidth() == videoWidth &&
                textureView.getMeasuredHeight() == videoHeight;
    }

    /**
     * 调整尺寸。
     * @param hwRatio 视频的宽高比（高/宽）
     */
    private void adjustSize(final float hwRatio, TextureView textureView) {
        if (sizeCalculator != null) {
            // A calculator result replaces the target size outright, width first and height
            // second, and skips the ratio logic. A null result falls back to that logic.
            int[] actualSize = sizeCalculator.calculate(videoWidth, videoHeight);
            if (actualSize != null) {
                parentWidth = actualSize[0];
                parentHeight = actualSize[1];
                return;
            }
        }

        if (hwRatio == 0) {
            return;
        }

        // 需要进行宽高适配的操作
        float actualHeight = hwRatio * parentWidth;

        // Example with showType 0, a 720x1280 video and a 1080x2400 target: scaling by width gives
        // a height of 1920, below 2400, and the ratio 1.78 is above 1.6. So the height stays 2400
        // and the width becomes 2400 / 1.78, about 1350, which overflows the sides. In every other
        // case, including all of mode 3, the width is kept and the height becomes ratio times
        // width, which may be larger or smaller than the target.
        boolean isRatioGreat = hwRatio > 1.6;
        if (showType != 3 && isRatioGreat && actualHeight < parentHeight) {
            // 非模式3下视频较长且按宽度缩放后高度不足时，保持父容器高度并按比例计算宽度
            parentWidth = parentHeight / hwRatio;
        } else {
            parentHeight = actualHeight;
        }
    }

    /**
     * 直接使用默认布局的宽度和高度
     */
    private void notifyDefaultLayout() {
        notifyLayoutComplete((int) parentWidth, (int) parentHeight, 0, 0, videoHeight);
    }

    /**
     * 根据显示模式计算TextureView的位置并通知布局结果。
     */
    private void layoutTexture(TextureView textureView) {

        // Each diff is half the amount by which the fitted size exceeds this view's measured size,
        // and it is negative when the fitted size is smaller. Continuing the example with a view
        // 1080 wide, diffWidth is 135.
        float diffWidth  = (parentWidth - getMeasuredWidth()) / 2f;
        float diffHeight = (parentHeight - getMeasuredHeight()) / 2f;

        // 按计算的位置放置TextureView
        if (showType == 3) {
            textureView.layout(0, 0, (int) parentWidth, (int) parentHeight);
            notifyLayoutComplete((int) parentWidth, (int) parentHeight, 0, 0, videoHeight);
            return;
        }

        // 实际缩放后的尺寸比父容器的尺寸大时，向左或向上偏移以裁掉多余的部分
        if (showType == 1) {
            textureView.layout(-(int) diffWidth, 0, (int) parentWidth - (int) diffWidth, (int) parentHeight);
            notifyLayoutComplete((int) parentWidth, (int) parentHeight, -(int) diffWidth, 0, videoHeight);
        }
        else if (showType == 2) {
            textureView.layout(-(int) diffWidth * 2, -(int) diffHeight * 2,
                               (int) parentWidth - (int) diffWidth * 2, (int) parentHeight - (int) diffHeight * 2);
            notifyLayoutComplete((int) parentWidth, (int) parentHeight, -(int) diffWidth * 2, -(int) diffHeight * 2, videoHeight);
        }
        else {
            textureView.layout(-(int) diffWidth, -(int) diffHeight,
                               (int) parentWidth - (int) diffWidth, (int) parentHeight - (int) diffHeight);
            notifyLayoutComplete((int) parentWidth, (int) parentHeight, -(int) diffWidth, -(int) diffHeight, videoHeight);
        }
    }

    private void notifyLayoutComplete(int width, int height, int x, int y, int videoHeight) {
        if (layoutListener != null) {
            layoutListener.onLayoutComplete(width, height, x, y, videoHeight);
        }
    }

    /**
     * 设置视图的布局参数
     * @param textureView 视频显示TextureView
     */
    private void applyLayoutParams(TextureView textureView) {
        // LayoutParams here resolves to FrameLayout's nested class, so the fitted size becomes the
        // child's params, with any fraction dropped by the int cast.
        ViewGroup.LayoutParams vp = new LayoutParams((int) parentWidth, (int) parentHeight);
        textureView.setLayoutParams(vp);
    }

    private String getMethodTag() {
        return "initPlayer:---> ";
    }

    /**
     * 布局尺寸的调试信息
     */
    private String getSelfWHDebugArgs() {
        return "--width--" + getMeasuredWidth() + "--height--" + getMeasuredHeight();
    }

    /**
     * 视频尺寸的调试信息
     */
    private String getVideoWHDebugArgs() {
        return "--mVideoWidth--" + videoWidth + "--mVideoHeight--" + videoHeight;
    }

    /**
     * 父容器尺寸的调试信息
     */
    private String getPlayerParentWHDebugArgs() {
        return "--mPlayerParentWidth--" + parentWidth + "--mPlayerParentHeight--" + parentHeight;
    }

    /**
     * @return 视频的宽高比（高/宽）
     */
    private float getVideoRatio() {
        return  ((float)videoHeight) / videoWidth;
    }

    /**
     * 视频显示模式的调试信息
     */
    private String getShowTypeDebugArgs() {
        return "--showType--" + showType;
    }

    /**
     * 视频宽高比的调试信息
     */
    private String getRatioDebugArgs() {
        return "hwRatio--" + getVideoRatio();
    }

    /**
     * @return 与当前实例相关联的tag信息
     */
    private String getObjectString() {
        return hashCode() + " ";
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setOnLayoutCompleteListener(OnLayoutCompleteListener layoutCompleteListener) {
        this.layoutListener = layoutCompleteListener;
    }

    public void setPlayerSize(int playerParentWidth, int playerParentHeight, int videoWidth, int videoHeight) {
        // Uses show type 0, so the video is fitted with the 1.6 ratio rule and centred in both
        // directions.
        this.configure(0, playerParentWidth, playerParentHeight, videoWidth, videoHeight);
    }

    /**
     * 设置圆角半径，大于0时按圆角裁剪绘制
     *
     * @param roundRadius 圆角半径
     */
    public void setRoundLayoutRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        requestLayout();
    }

    /**
     * 填充视频内容到父容器。
     *
     * @param showType         如果SDK内部填充，判断要填充的方向，只有宽或者只有高或者同时填充
     * @param playerParentWidth 用于确定填充内容的外层size
     * @param playerParentHeight 用于确定填充内容的外层size
     * @param videoWidth 视频的宽度
     * @param videoHeight 视频的高度
     */
    public void configure(int showType, int playerParentWidth, int playerParentHeight, int videoWidth, int videoHeight) {
        // Values are stored as given. Zeros make the next layout pass do nothing, because
        // isLayoutInvalid rejects them.
        this.showType = showType;
        this.parentWidth = playerParentWidth;
        this.parentHeight = playerParentHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    public void setSizeCalculator(SizeCalculator sizeCalculator) {
        this.sizeCalculator = sizeCalculator;
    }

    public interface OnLayoutCompleteListener {
        /**
         * Receives the fitted width and height, the TextureView's left and top offset within this
         * view, and the video height. The default-layout path and mode 3 report offsets of 0.
         */
        void onLayoutComplete(int playerParentWidth, int playerParentHeight, int x, int y, int videoHeight);
    }

    public interface SizeCalculator {
        /**
         * Must return width then height; returning null keeps the built-in ratio fitting.
         */
        int[] calculate(int videoWidth, int videoHeight);
    }
}
