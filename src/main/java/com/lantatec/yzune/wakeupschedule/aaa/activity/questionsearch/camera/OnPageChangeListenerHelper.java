package com.lantatec.yzune.wakeupschedule.aaa.activity.questionsearch.camera;

import androidx.viewpager.widget.ViewPager;

/**
 * 本类作用: 可以只调用一次就能知道ViewPager的手动滑动方向(左/右), 调用ViewPager.setCurrentItem(pos,false/true)也能知道滑动方向
 * 原理:
 * 1, 记录手动滑动相关状态
 * 2, 根据记录的手动滑动相关状态, 判断代码改变的方向
 */
public abstract class OnPageChangeListenerHelper implements ViewPager.OnPageChangeListener {

    /**
     * 当前选择的页码位置
     */
    private int currentPosition;
    /**
     * 上一次页面滚动的位置
     */
    private int lastScrollPosition;
    /**
     * 上个页面选择的位置
     */
    private int selectedFromPosition = -1;

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int generalLeftPosition = currentPosition;
        // The page selected from is notified once, on the first scroll callback after a selection.
        if (selectedFromPosition != -1) {
            notifyPageChanged(selectedFromPosition);
            selectedFromPosition = -1;
        }
        // This fires when the pager has settled on another page or has moved past the current one
        // to the right.
        if ((position != currentPosition && positionOffset == 0) || currentPosition < position) {
            //判断是否选择页码切换,当手动快速切换后,当前选择的currentPosition将变为手动切换之前的页码.总结:position是页面发生滑动后当前选择的页码时点,position + 1或position - 1是形成页码切换的页面
            notifyPageChanged(currentPosition);
            currentPosition = position;
            generalLeftPosition = currentPosition;
        }
        // A jump of more than one page means a fast swipe, so the last scrolled position becomes
        // the left page.
        if (Math.abs(currentPosition - position) > 1) {
            //判断是否手动快速切换,快速切换后item前后翻阅的是错的,需要重新判断.
            notifyPageChanged(generalLeftPosition);
            generalLeftPosition = lastScrollPosition;
            currentPosition = generalLeftPosition;
        }
        // A value of -1 means there is no right page, for example while on the last page.
        int generalRightPosition = -1;
        if (currentPosition == position && currentPosition + 1 < getPageCount()) {
            //存在下一页时, 右侧翻阅对象为下一页
            generalRightPosition = currentPosition + 1;
        } else if (currentPosition > position) {
            generalRightPosition = generalLeftPosition;
            generalLeftPosition = currentPosition - 1;
        }
        dispatchPageScroll(generalLeftPosition, generalRightPosition, positionOffset);
        lastScrollPosition = position;
    }

    /**
     * @param position 选择的页面位置
     */
    public abstract void notifyPageChanged(int position);

    /**
     * @param generalLeftPosition  Left position for the previous page
     * @param generalRightPosition Right position for the next page
     * @param scrollProgressPercent Progress percentage relative to left, range 0f - 1f
     */
    public abstract void dispatchPageScroll(int generalLeftPosition, int generalRightPosition, float scrollProgressPercent);

    /**
     *
     * @return ViewPager总页码
     */
    public abstract int getPageCount();

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // The origin is kept so onPageScrolled can notify it once.
        currentPosition = position;
        selectedFromPosition = lastScrollPosition;
    }
}
