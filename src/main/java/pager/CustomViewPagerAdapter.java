package pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import lifecycle.MineActionListener;

import java.util.ArrayList;

/**
 * A pager over fixed pages: each item's layout is inflated once, in setData, so the pages exist
 * before the pager lays them out and keep their state while off screen.
 */
public class CustomViewPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<PagerItem> items = new ArrayList<>();
    private final ArrayList<View> pages = new ArrayList<>();

    public CustomViewPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setData(ArrayList<PagerItem> data) {
        items.clear();
        pages.clear();
        for (PagerItem item : data) {
            items.add(item);
            pages.add(inflater.inflate(item.layoutId, null));
        }
        notifyDataSetChanged();
    }

    /**
     * The pages in order; a page that does not follow the lifecycle is a null entry.
     */
    public ArrayList<MineActionListener> getViews() {
        ArrayList<MineActionListener> views = new ArrayList<>();
        for (View page : pages) {
            views.add(page instanceof MineActionListener ? (MineActionListener) page : null);
        }
        return views;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }
}
