/*
 * View pager that builds its own pages once it is inflated. onFinishInflate fills pagerItems with
 * two PagerItem entries (index, title string, layout resource), hands them to a
 * CustomViewPagerAdapter and installs it. getCustomViewList exposes the adapter's views as
 * MineActionListener page-lifecycle callbacks, or an empty list while no adapter exists.
 */
package form.fibs.client.main;

import logging.Logger;

import pager.CustomViewPagerAdapter;
import pager.PagerItem;

import lifecycle.MineActionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.viewpager.widget.ViewPager;

import app.download.AppUtils;

import java.util.ArrayList;

public class MainViewPager extends ViewPager {

    /**
     * Filled by initData and then passed to the adapter. Nothing clears it, so each extra call to
     * initData would append two more pages.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    private CustomViewPagerAdapter adapter;
    private final Context context;

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initData() {
        PagerItem item0 = new PagerItem(0, getResources().getString(2131755112), 2131492927);
        pagerItems.add(item0);

        PagerItem item1 = new PagerItem(1, getResources().getString(2131755113), 2131492928);
        pagerItems.add(item1);

        if (AppUtils.debugOverride) {
            Logger.debug("MainViewPager", "initData mPagerDataList=" + pagerItems.size());
        }
    }

    /**
     * Before onFinishInflate the adapter is null, so callers get a fresh empty list instead of
     * null and can loop over the result without a null check.
     */
    public ArrayList<MineActionListener> getCustomViewList() {
        if (adapter == null) {
            Logger.warn("MainViewPager", "getCustomViewList return nullList, for the ViewPagerAdapter is null!");
            return new ArrayList<>();
        }

        return adapter.getViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The data has to exist before the adapter is created and given to the pager, hence the
        // fixed order of the three steps below.
        Logger.debug("MainViewPager", "onFinishInflate ");

        // initialize the pager data first
        initData();

        // create the viewPager adapter
        adapter = new CustomViewPagerAdapter(LayoutInflater.from(context));
        adapter.setData(pagerItems);
        // now set the adapter for the view pager
        setAdapter(adapter);
    }
}
