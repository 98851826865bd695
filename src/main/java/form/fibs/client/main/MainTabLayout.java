/*
 * Tab bar that tints the selected tab's icon red and unselected icons black, with text colours to
 * match. setupTabs must run after at least two tabs exist, because it sets icons on positions 0
 * and 1 before it registers the listener and selects the first tab.
 */
package form.fibs.client.main;

import logging.Logger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import app.download.AppUtils;

import com.google.android.material.tabs.TabLayout;

public class MainTabLayout extends TabLayout {

    public MainTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupTabs() {

        // Black is the normal text colour and red the selected one, matching the icon tints the
        // listener applies below.
        setTabTextColors(Color.BLACK, Color.RED);
        // getTabAt returns null for a position that does not exist, so a bar with fewer than two
        // tabs throws here.
        getTabAt(0).setIcon(2131230999);
        getTabAt(1).setIcon(2131231004);

        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (AppUtils.debugOverride) {
                    Logger.debug("CustomTabLayout", "onTabSelected " + tab.getPosition());
                }
                // SRC_IN keeps the icon's shape and replaces its colours with the filter colour.
                tab.getIcon().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (AppUtils.debugOverride) {
                    Logger.debug("CustomTabLayout", "onTabUnselected " + tab.getPosition());
                }
                tab.getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (AppUtils.debugOverride) {
                    Logger.debug("CustomTabLayout", "onTabReselected " + tab.getPosition());
                }
                // Reselecting reapplies red so the icon stays marked as selected.
                tab.getIcon().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            }
        });

        // The listener is already attached, so this selection fires onTabSelected or
        // onTabReselected, and both tint the first icon red at startup.
        selectTab(getTabAt(0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.debug("CustomTabLayout", "onFinishInflate ");
    }
}
