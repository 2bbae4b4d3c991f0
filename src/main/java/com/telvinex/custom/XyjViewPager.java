/*
 * Both touch entry points check the setScroll flag before calling into ViewPager, and
 * onPageScrolled recomputes every child's alpha after the base class has moved the pages. The fade
 * runs only while setFadeEnabled(true) and the Standard effect are both in force. Standard is the
 * only effect the enum defines, so setTransitionEffect has no other value to choose.
 */
package com.telvinex.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The main screen's ViewPager: finger paging can be switched off with setScroll, and with fading
 * enabled each page fades by how far it is scrolled out of view.
 */
public class XyjViewPager extends ViewPager {
    public enum TransitionEffect {
        Standard
    }

    private boolean isCanScroll = true;
    private boolean fadeEnabled = false;
    private TransitionEffect effect = TransitionEffect.Standard;

    public XyjViewPager(Context context) {
        super(context);
    }

    public XyjViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, ViewPager never sees the gesture, so it can't start a drag and
        // the event stays with the child views.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // A zero width, as before the first layout, would make the division below meaningless, so
        // nothing is faded.
        if (!fadeEnabled || effect != TransitionEffect.Standard || getWidth() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Distance in page widths between this child and the visible position. With a width of
            // 1000, a child at left 1000 and scrollX 400 gives 0.6 and an alpha of 0.4; any child
            // a full page or more away gets alpha 0.
            float distance = Math.abs(child.getLeft() - getScrollX()) / (float) getWidth();
            child.setAlpha(Math.max(0f, 1f - distance));
        }
    }
}
