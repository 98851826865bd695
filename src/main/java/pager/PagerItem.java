package pager;

/**
 * One page of a pager: its position, the title its tab shows and the layout it is made of.
 */
public class PagerItem {

    public final int index;
    public final String title;
    public final int layoutId;

    public PagerItem(int index, String title, int layoutId) {
        this.index = index;
        this.title = title;
        this.layoutId = layoutId;
    }
}
