/*
 * Flattens grouped card data from a CardCallback into one vertical RecyclerView list, wrapping
 * each group's cards in a head and foot row with an optional title row before it. setCardGroups
 * rebuilds the shared items list and the position-to-background map, and the inner CardAdapter
 * reads both. Rows of its own CardItem type are inflated from fixed layouts, while every other
 * row's view type, view creation and binding are delegated to the callback. The adapter is
 * installed in onFinishInflate, so groups can only be set after inflation.
 */
package form.fibs.client.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import form.fibs.client.R;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支持 有组title 情况下的  多 类型卡片样式选择、切换，目前依赖
 * {@link RecyclerView.Adapter#getItemViewType(int)}
 */

public class CustomGroupCardContainer extends RecyclerView {

    /**
     * Negative view types are reserved for the container's own rows; the callback's getViewType
     * must return other values, or its cards would be inflated with these fixed layouts.
     */
    private static final int TYPE_TITLE = -1;
    private static final int TYPE_CARD_HEAD = -2;
    private static final int TYPE_CARD_FOOT = -3;

    // 数据 缓存列表
    public ArrayList<Object> items = new ArrayList<Object>();
    // 指定 不同位置 卡片数据对应的 背景资源Id
    HashMap<Integer, Integer> itemBackgrounds = new HashMap<>();
    // 回调
    private CardCallback callback = null;

    public CustomGroupCardContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGroupCardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setVerticalScrollBarEnabled(false);
    }

    /**
     * Must run after onFinishInflate, since the adapter notified below is created there; a null
     * callback is ignored and keeps the current rows. getGroups must not return null, as the loop
     * iterates it directly.
     */
    public void setCardGroups(CardCallback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        // 计算数据
        ArrayList<Pair<String, ArrayList<Object>>> groups = callback.getGroups();
        // Rows and backgrounds are built in locals first and copied into the fields only once
        // complete, so the adapter never sees a half-built list.
        ArrayList<Object> items = new ArrayList<>();
        HashMap<Integer, Integer> itemBackgrounds = new HashMap<>();
        // Null groups and groups with no cards are skipped entirely, producing no title, head or
        // foot rows.
        for (Pair<String, ArrayList<Object>> group : groups) {
            if (group == null || group.second == null || group.second.isEmpty()) {
                continue;
            }
            // 显示标题，然后添加卡片头
            if (!TextUtils.isEmpty(group.first)) {
                items.add(new CardItem(TYPE_TITLE, group.first));
            }
            items.add(new CardItem(TYPE_CARD_HEAD));
            // 指定背景资源
            if (group.second.size() == 1) {
                // 仅一项的时
                itemBackgrounds.put(items.size(), R.drawable.a_5_rounded_corners_shape);
                // The background key is this card's row index, taken before the add; a lone card
                // gets corners rounded on all sides.
                items.add(group.second.get(0));
            } else if (!group.second.isEmpty()) {
                // 多项,  顶圆角 底圆角 其余是矩形背景
                for (int i = 0; i < group.second.size(); i++) {
                    int resId;
                    if (i == 0) {
                        resId = R.drawable.a_5_rounded_top_corners_shape;
                    } else if (i == group.second.size() - 1) {
                        resId = R.drawable.a_5_rounded_bottom_corders_shape;
                    } else {
                        resId = R.drawable.foot_rect_bg;
                    }
                    // Keys are the card's index in the flat list, not within its group. For a
                    // group titled A with cards x, y, z on an empty list: 0 title, 1 head, 2 x
                    // with top corners, 3 y rectangular, 4 z with bottom corners, 5 foot.
                    itemBackgrounds.put(items.size(), resId);
                    items.add(group.second.get(i));
                }
            }
            // 卡片尾
            items.add(new CardItem(TYPE_CARD_FOOT));
        }
        // The field collections are refilled in place and the whole adapter is refreshed, since
        // the position of every row may have shifted.
        this.items.clear();
        this.items.addAll(items);
        this.itemBackgrounds.clear();
        this.itemBackgrounds.putAll(itemBackgrounds);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The adapter starts with whatever items holds, which stays empty until setCardGroups
        // runs.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(new CardAdapter());
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 卡片数据类；
     */
    private static class CardItem {
        private int viewType; // 标题、头、尾的自定义 类型值；
        private String title;

        private CardItem(int viewType) {
            this.viewType = viewType;
        }

        private CardItem(int viewType, String title) {
            this.viewType = viewType;
            this.title = title;
        }
    }

    // 主要功能是 封装 顶尾卡片，根据 回调设置 数据样式和 功能；

    /**
     * 卡片加载、辅助类；
     * 具体处理哪些 ViewType & 和界面无关的算法 需要在 外面传进来
     *
     * @param <T> 具体卡片内容的类型，由外部处理
     */
    public interface CardCallback<T> {
        /**
         * 分组数据
         *
         * @return 返回参数 俩数据 分别是 组名儿、组里边卡片数据列表;
         */
        ArrayList<Pair<String, ArrayList<T>>> getGroups();

        /**
         * 根据具体业务，创建对应的卡片View，便于Adapter#onCreateViewHolder调用
         *
         * @param parent   ViewGroup
         * @param viewType 卡片viewType
         * @return 创建的卡片View
         */
        View createView(ViewGroup parent, int viewType);

        /**
         * 根据具体业务，绑定卡片的布局资源，便于 Adapter#onBindViewHolder 调用
         *
         * @param itemView view
         * @param data     数据
         */
        void bindView(View itemView, T data);

        /**
         * 对应 Adapter#getItemViewType
         *
         * @param data 卡片内容类对象
         * @return 卡片视图类型, 需要调用方自己管理ViewType类型值；
         */
        int getViewType(final T data);
    }

    private class CardViewHolder extends ViewHolder {

        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * - 不是下面的数据， 返回 回调的，再不济 super.getItemViewType.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // CardItem rows report their reserved negative type, callback rows get whatever the
            // callback chooses, and without a callback the base adapter's default type 0 is used.
            Object item = items.get(position);
            // 自定义类 内的 三个框 设定；
            if (item instanceof CardItem) {
                return ((CardItem) item).viewType;
            } else if (callback != null) {
                return callback.getViewType(item);
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;

            // Each reserved type maps to its own fixed layout; any other type is created by the
            // callback.
            if (viewType == TYPE_TITLE) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_item_card_head, parent, false);
            } else if (viewType == TYPE_CARD_HEAD) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_item_card_head_ul, parent, false);
            } else if (viewType == TYPE_CARD_FOOT) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_item_card_foot_ul, parent, false);
            } else if (callback != null) {
                itemView = callback.createView(parent, viewType);
            } else {
                Logger.error("CustomGroupCardContainer", "onCreateViewHolder not create right view," +
                        " viewType=" + viewType + " mCallback=" + (callback != null));
                // Without a callback a bare View is used and the problem is logged, so a holder is
                // still returned.
                itemView = new View(parent.getContext());
            }

            return new CardViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CardViewHolder holder, final int position) {

            int viewType = getItemViewType(position);
            Object itemData = items.get(position);

            if (viewType == TYPE_TITLE) {
                // Only title rows bind data from the container itself; head and foot rows keep
                // their inflated layout unchanged.
                TextView titleView = holder.itemView.findViewById(R.id.item_card_head_category_name);
                if (titleView != null && itemData instanceof CardItem) {
                    String title = ((CardItem) itemData).title;
                    titleView.setText(TextUtils.isEmpty(title) ? "" : title);
                }
            } else if (viewType != TYPE_CARD_HEAD && viewType != TYPE_CARD_FOOT) {
                if (callback != null) {
                    // The background from setCardGroups is applied before the callback binds, so
                    // bindView can still override it; cards stay unbound while no callback is set.
                    if (itemBackgrounds.containsKey(position)) {
                        holder.itemView.setBackgroundResource(itemBackgrounds.get(position));
                    }
                    callback.bindView(holder.itemView, itemData);
                }
            }
        }
    }
}
