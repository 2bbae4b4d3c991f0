/*
 * Keeps a singleton stack of four preloaded wait WebViews over a base tab_nav view.
 * getNextWaitviewObj pushes a level, getPrevWaitviewObj pops one, and each blanks the view it
 * leaves or recycles. setTab_nav fills the list and resets the index. Until setTab_nav or
 * setWaitWebviews has run, getNextWaitviewObj returns null.
 */
package com.telvinex.Util;

import com.telvinex.startopening.Wait1Fragment;
import com.telvinex.startopening.Wait2Fragment;
import com.telvinex.startopening.Wait3Fragment;
import com.telvinex.startopening.Wait4Fragment;
import com.telvinex.startopening.WelcomeViewPager;

import java.util.ArrayList;
import java.util.List;

public class WaitWebviewHelper {
    private static WaitWebviewHelper instance;
    private List<WaitviewObj> WaitWebviews = new ArrayList<WaitviewObj>();
    /**
     * A value of -1 means tab_nav is showing; otherwise this is an index into WaitWebviews, at
     * most size minus 1.
     */
    private int CurrentWait = -1;
    private WaitviewObj tab_nav;

    public static WaitWebviewHelper getInstance() {
        if (instance == null) {
            instance = new WaitWebviewHelper();
        }
        return instance;
    }

    /**
     * Pushes one level. When already at the last view, CurrentWait stays there and the first view
     * is blanked, moved to the top and handed out again. Returns null only when no views are
     * registered.
     */
    public WaitviewObj getNextWaitviewObj() {
        WaitviewObj obj;
        CurrentWait++;
        if (CurrentWait == WaitWebviews.size()) {
            CurrentWait--;
            List<WaitviewObj> rotated = new ArrayList<WaitviewObj>();
            for (int i = 1; i < WaitWebviews.size(); i++) {
                rotated.add(WaitWebviews.get(i));
            }
            if (WaitWebviews.size() == 0) {
                return null;
            }
            // Example: with [A,B,C,D] and CurrentWait 3, the list becomes [B,C,D,A], A is blanked
            // and returned, and CurrentWait stays 3.
            rotated.add(WaitWebviews.get(0));
            obj = WaitWebviews.get(0);
            WaitWebviews = rotated;
            if (obj != null && obj.getWebshow() != null) {
		        obj.getWebshow().loadUrl(Constant.blankpage);
                try {
                    Thread.sleep(70);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            obj = WaitWebviews.get(CurrentWait);
        }
        return obj;
    }

    /**
     * Pops one level: blanks the view at CurrentWait, steps down and returns the view below, or
     * tab_nav once the index reaches -1. Repeated calls at -1 blank nothing and keep returning
     * tab_nav.
     */
    public WaitviewObj getPrevWaitviewObj() {
        WaitviewObj prevobj;
        WaitviewObj obj = null;
        if (CurrentWait > -1) {
            prevobj = WaitWebviews.get(CurrentWait);
            if (prevobj != null && prevobj.getWebshow() != null) {
		        prevobj.getWebshow().loadUrl(Constant.blankpage);
                try {
                    Thread.sleep(70);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        CurrentWait--;
        if (CurrentWait <= -1) {
            CurrentWait = -1;
            obj = tab_nav;
        } else {
            obj = WaitWebviews.get(CurrentWait);
        }
        return obj;
    }

    /**
     * Replaces the list contents but leaves CurrentWait unchanged, so CurrentWait has to stay
     * below the new size.
     */
    public void setWaitWebviews(List<WaitviewObj> waitWebviews) {
        WaitWebviews.clear();
        WaitWebviews.addAll(waitWebviews);
    }

    public WaitviewObj getTab_nav() {
        return tab_nav;
    }

    /**
     * Resets the stack: CurrentWait becomes -1 and the list holds the four wait fragments' static
     * WebViews in order, each tagged with its pager tab.
     */
    public void setTab_nav(WaitviewObj tab_nav) {
        this.tab_nav = tab_nav;
        WaitWebviews.clear();
	    CurrentWait = -1;
        WaitWebviews.add(new WaitviewObj(Wait1Fragment.webshow, "Wait1Fragment", WelcomeViewPager.TAB_WAIT1));
        WaitWebviews.add(new WaitviewObj(Wait2Fragment.webshow, "Wait2Fragment", WelcomeViewPager.TAB_WAIT2));
        WaitWebviews.add(new WaitviewObj(Wait3Fragment.webshow, "Wait3Fragment", WelcomeViewPager.TAB_WAIT3));
        WaitWebviews.add(new WaitviewObj(Wait4Fragment.webshow, "Wait4Fragment", WelcomeViewPager.TAB_WAIT4));
    }
}
