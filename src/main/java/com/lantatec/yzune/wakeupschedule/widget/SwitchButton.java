/*
 * Draws an on/off switch as a pill-shaped track with a circular thumb, where isChecked picks the
 * track color and the thumb's resting end. init converts dp defaults to pixels, lets XML
 * attributes override them, then recalculatePositions derives the thumb's left and right limits. A
 * tap toggles the state and slides the thumb with a ValueAnimator that rewrites thumbPosition and
 * redraws each frame, then notifies the listener. setChecked instead snaps the thumb without
 * animation or listener call, so either path must leave thumbPosition and the limits consistent
 * with isChecked.
 */
package com.lantatec.yzune.wakeupschedule.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lantatec.yzune.wakeupschedule.R;

/**
 * 自定义开关按钮
 */
public class SwitchButton extends View {

    // 默认值
    private static final int DEFAULT_ANIMATION_DURATION = 200; // 动画时长
    /**
     * Colors are ARGB ints with full alpha.
     */
    private static final int DEFAULT_ON_COLOR = 0xFF4CD964;    // 开启状态颜色
    private static final int DEFAULT_OFF_COLOR = 0xFFE9E9EA;   // 关闭状态颜色
    private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF; // 滑块颜色
    private static final float DEFAULT_TRACK_WIDTH_DP = 51f;    // 轨道宽度
    private static final float DEFAULT_TRACK_HEIGHT_DP = 31f;   // 轨道高度
    private static final float DEFAULT_THUMB_RADIUS_DP = 14f;   // 滑块半径
    private static final float DEFAULT_THUMB_PADDING_DP = 2f;   // 滑块水平边距
    

    /**
     * 状态变化监听器
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    // 状态属性
    private boolean isChecked = false;      // 当前开关状态
    /**
     * Kept so a new toggle or setChecked can cancel an animation still running.
     */
    private ValueAnimator animator;         // 动画控制器

    // 绘制工具
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 轨道画笔
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 滑块画笔
    private final RectF trackRect = new RectF();    // 轨道绘制区域

    // 滑块大小
    private float trackWidth;      // 轨道宽度
    private float trackHeight;     // 轨道高度
    private float thumbRadius;     // 滑块半径
    /**
     * Gap in pixels between each track end and the thumb; it sets both the left and right thumb
     * limits.
     */
    private float thumbHorizontalPadding;

    // 动画参数
    private float thumbPosition;    // 当前滑块X坐标
    private float minThumbPosition; // 滑块最左位置
    private float maxThumbPosition; // 滑块最右位置

    // 自定义属性
    private int onColor;        // 开启颜色
    private int offColor;       // 关闭颜色
    private int thumbColor;     // 滑块颜色
    private int animationDuration; // 动画时长

    // 监听器
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * 初始化参数及属性解析
     */
    private void init(AttributeSet attrs) {
        // 将DP值转换为像素
        final float density = getResources().getDisplayMetrics().density;

        // 初始化默认尺寸（单位转换）
        trackWidth = DEFAULT_TRACK_WIDTH_DP * density;
        trackHeight = DEFAULT_TRACK_HEIGHT_DP * density;
        thumbRadius = DEFAULT_THUMB_RADIUS_DP * density;
        thumbHorizontalPadding = DEFAULT_THUMB_PADDING_DP * density; // 默认边距
        onColor = DEFAULT_ON_COLOR;
        offColor = DEFAULT_OFF_COLOR;
        thumbColor = DEFAULT_THUMB_COLOR;
        animationDuration = DEFAULT_ANIMATION_DURATION;

        // 解析XML自定义属性
        if (attrs != null) {
            // Styled attributes are read only when inflated from XML; each read falls back to the
            // pixel default just computed, so an absent attribute keeps it.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton);
            try {
                // 颜色属性
                onColor = ta.getColor(R.styleable.SwitchButton_buttonColorOn, onColor);
                offColor = ta.getColor(R.styleable.SwitchButton_buttonColorOff, offColor);
                thumbColor = ta.getColor(R.styleable.SwitchButton_buttonThumbColor, thumbColor);

                // 尺寸属性（像素单位）
                trackWidth = ta.getDimension(R.styleable.SwitchButton_buttonTrackWidth, trackWidth);
                // getDimension already returns pixels, so these values are not multiplied by
                // density again.
                trackHeight = ta.getDimension(R.styleable.SwitchButton_buttonTrackHeight, trackHeight);
                thumbRadius = ta.getDimension(R.styleable.SwitchButton_buttonThumbRadius, thumbRadius);
                thumbHorizontalPadding = ta.getDimension(R.styleable.SwitchButton_buttonThumbHorizontalPadding, thumbHorizontalPadding);

                // 动画参数
                animationDuration = ta.getInteger(R.styleable.SwitchButton_buttonAnimationDuration, animationDuration);

                // 初始状态
                isChecked = ta.getBoolean(R.styleable.SwitchButton_buttonChecked, isChecked);
                // 默认可用
                setEnabled(ta.getBoolean(R.styleable.SwitchButton_android_enabled, true));
            } finally {
                // In finally so the TypedArray is recycled even if a read throws.
                ta.recycle();
            }
        }

        // 计算初始位置参数
        recalculatePositions();

        // 初始化画笔样式
        trackPaint.setStyle(Paint.Style.FILL);
        // The thumb color is fixed once here, while the track color is set in each onDraw because
        // it follows the state.
        thumbPaint.setColor(thumbColor);
    }

    /**
     * 重新计算滑块位置范围（在尺寸或边距改变时调用）
     */
    private void recalculatePositions() {
        minThumbPosition = thumbHorizontalPadding;
        // With the defaults at density 3 the track is 153 px wide, the radius 42 and the padding
        // 6, so the thumb's left edge ranges from 6 to 153 - 84 - 6 = 63.
        maxThumbPosition = trackWidth - thumbRadius * 2 - thumbHorizontalPadding;
        // 按当前状态放置滑块
        thumbPosition = isChecked ? maxThumbPosition : minThumbPosition;
    }

    /**
     * 启动状态切换动画
     */
    private void startAnimation() {
        // Cancelling leaves only one animator writing thumbPosition; the new one starts from
        // wherever the thumb stopped, so a reversal at 40 px runs 40 to 6, not 63 to 6.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // The target comes from isChecked, which toggle has already flipped before calling here.
        animator = ValueAnimator.ofFloat(
                thumbPosition,
                isChecked ? maxThumbPosition : minThumbPosition
        );

        animator.setDuration(animationDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(animation -> {
            // Each frame stores the interpolated left edge and invalidates, so onDraw renders the
            // intermediate position.
            thumbPosition = (float) animation.getAnimatedValue();
            invalidate();  // 触发重绘
        });

        animator.start();
    }

    /**
     * 切换开关状态
     */
    private void toggle() {
        // State flips first so both the animation target and the value passed to the listener
        // reflect the new state.
        isChecked = !isChecked;
        startAnimation();
        if (listener != null) {
            listener.onCheckedChanged(isChecked);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景轨道
        trackRect.set(0, 0, trackWidth, trackHeight);
        // The track color switches at once on toggle, while the thumb slides over the animation
        // duration.
        trackPaint.setColor(isChecked ? onColor : offColor);
        // Corner radii of half the height turn the rectangle into a pill with round ends.
        canvas.drawRoundRect(
                trackRect,
                trackHeight / 2f,
                trackHeight / 2f,
                trackPaint
        );

        // 绘制滑块（加上动画位置偏移）
        canvas.drawCircle(
                thumbPosition + thumbRadius, // 需要加上thumbRadius，因为绘制以圆心为起点
                trackHeight / 2f,
                thumbRadius,
                thumbPaint
        );
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 确保最小宽度足够容纳滑块
        int minWidth = (int)(thumbRadius * 2 + thumbHorizontalPadding * 2);
        // The measure specs are ignored: height is trackHeight truncated, and width is at least
        // the thumb plus padding on both sides, so a 20 px track with radius 14 and padding 2
        // measures 32 px wide.
        setMeasuredDimension(
                Math.max((int)trackWidth, minWidth),
                (int)trackHeight
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch consumes nothing, so touches pass to its parent.
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 半径3倍
                if (Math.abs(event.getX() - (thumbPosition + thumbRadius)) > thumbRadius * 3) {
                    // With radius 42 px, a move more than 126 px from the thumb center returns
                    // false.
                    return false;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                // 即使只有按下事件也返回true，
                // 这样后续的ACTION_MOVE和ACTION_UP事件才能正常接收。
                return true;
            case MotionEvent.ACTION_UP:
                // Every ACTION_UP reaching here toggles, wherever the finger is lifted.
                toggle();
                return true;
        }
        // Other actions, such as cancel, get the default View handling.
        return super.onTouchEvent(event);
    }
    /**
     * 设置开关状态
     */
    public void setChecked(boolean checked) {
        // Setting the current state is a no-op; otherwise any animation is stopped and the thumb
        // snaps to its end without notifying the listener.
        if (this.isChecked != checked) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            this.isChecked = checked;
            this.recalculatePositions();
            invalidate();
        }
    }

    /**
     * 设置状态变化监听
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置滑块水平边距（dp单位，内部按屏幕密度换算为像素）
     * @param paddingPx 新的水平边距（单位：dp）
     * @example
     * setThumbHorizontalPadding(2f); // 设置为2dp
     */
    public void setThumbHorizontalPadding(float paddingPx) {
        // The argument is treated as dp and multiplied by density, so 2 at density 3 gives 6 px;
        // the thumb limits are then recomputed and the thumb snaps to the end for the current
        // state.
        this.thumbHorizontalPadding = paddingPx * getResources().getDisplayMetrics().density;
        recalculatePositions();
        invalidate();
    }
}
