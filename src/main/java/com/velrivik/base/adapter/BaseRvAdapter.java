/*
 * A generic RecyclerView adapter base that keeps a list of items, inflates rows from a
 * subclass-supplied layout id and hands each bind to the abstract convert method. During binding
 * it attaches or clears item click, long-click and child-view click listeners, depending on
 * optional item-type filters. Callbacks report the holder's adapter position minus the stored
 * header count, read at the moment of the click. Subclasses must supply getLayoutViewId and
 * convert, may override getItemType for the filters, and viewCreated for one-time setup per
 * holder.
 */
package com.velrivik.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvHolder> {
    public Context context;
    /**
     * Held by reference: both the list constructor and updateList store the caller's list itself,
     * so later outside changes show up once the adapter is notified.
     */
    public List<T> data;
    private OnRvItemClickListener onRvItemClickListener;//点击
    private OnRvItemLongClickListener onRvItemLongClickListener;//长按
    private OnRvViewInItemClickListener onRvViewInItemClickListener;//item中的子view点击事件

    private int[] itemViewIds;//需要设置监听事件的item中的view
    private int[] itemTypesForViewInItem;//需要设置viewInItem监听事件的itemType
    /**
     * For both type filters, null or empty means every position qualifies; entries are compared
     * with getItemType(position), not with RecyclerView's view type.
     */
    private int[] itemTypesForItem;//需要设置item监听事件的itemType
    /**
     * Subtracted from the adapter position in every click callback; for example, with 1 and a
     * click at adapter position 3, listeners receive 2.
     */
    private int headerCount = 0;

    public BaseRvAdapter(@NonNull Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    public BaseRvAdapter(@NonNull Context context, @NonNull List<T> data) {
        this.data = data;
        this.context = context;
    }

    /**
     * Removes the first element equal to datum and redraws the whole list, since no single-item
     * notify is used.
     */
    public void remove(T datum) {
        data.remove(datum);
        notifyDataSetChanged();
    }

    /**
     * Default returns the position itself, so the click filters match positions unless a subclass
     * maps positions to its own types.
     */
    public int getItemType(int position) {
        return position;
    }

    /**
     * Despite reading like a getter, this stores the count used to offset callback positions.
     */
    public void getHeaderCount(int count) {
        this.headerCount = count;
    }

    @Override
    public BaseRvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the parent's layout params apply
        // while RecyclerView does the attaching itself.
        View itemView = LayoutInflater.from(context).inflate(getLayoutViewId(viewType), parent, false);
        BaseRvHolder holder = new BaseRvHolder(itemView);
        // Runs once per new holder, unlike convert, which runs on every bind.
        viewCreated(holder, viewType);
        return holder;
    }

    public abstract int getLayoutViewId(int viewType);//获取item布局id

    public void viewCreated(BaseRvHolder holder, int viewType) {

    }

    //更新数据集合
    public void updateList(List<T> data) {
        // Swaps in the new list reference and refreshes everything.
        this.data = data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Yields null for NO_POSITION or any index at or past the end instead of throwing.
        if (position != RecyclerView.NO_POSITION && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRvHolder holder, int position) {
        // Holders are recycled, so listeners are cleared for rows that fail the filter; otherwise
        // a row could keep a listener from an earlier bind. This one filter decides both click and
        // long click.
        if (isNeedSetClickListener(position)) {
            holder.itemView.setOnClickListener(new MyItemClickListenerAdapter(holder));
            holder.itemView.setOnLongClickListener(new MyItemLongClickListenerAdapter(holder));
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
        }
        if (itemViewIds != null && itemViewIds.length > 0) {
            boolean needViewInItem = isNeedSetViewInItemClickListener(position);
            for (int i = 0; i < this.itemViewIds.length; i++) {
                // Ids the holder does not find are skipped, so a layout need not contain every
                // registered id.
                View viewInItem = (View) holder.getView(this.itemViewIds[i]);
                if (viewInItem != null) {
                    viewInItem.setOnClickListener(needViewInItem ? new MyViewInItemClickListenerAdapter(holder, this.itemViewIds[i]) : null);
                }
            }
        }
        // Positions past the end of data reach convert with a null datum.
        T datum = position < data.size() ? data.get(position) : null;
        convert(holder, datum, position);
    }

    public abstract void convert(BaseRvHolder holder, T datum, int position);

    private boolean isNeedSetClickListener(int position) {
        if (itemTypesForItem == null || itemTypesForItem.length == 0) {
            return true;
        }
        int itemType = getItemType(position);
        for (int i = 0; i < itemTypesForItem.length; i++) {
            if (itemType == itemTypesForItem[i]) {
                return true;
            }
        }
        return false;
    }

    private boolean isNeedSetViewInItemClickListener(int position) {
        if (itemTypesForViewInItem == null || itemTypesForViewInItem.length == 0) {
            return true;
        }
        int itemType = getItemType(position);
        for (int i = 0; i < itemTypesForViewInItem.length; i++) {
            if (itemType == itemTypesForViewInItem[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * Stores the holder rather than a position so the index is read at click time and stays right
     * after items move.
     */
    private class MyItemClickListenerAdapter implements View.OnClickListener {
        private BaseRvHolder holder;

        MyItemClickListenerAdapter(BaseRvHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (onRvItemClickListener != null) {
                onRvItemClickListener.onItemClick(v, holder.getAdapterPosition() - headerCount);
            }
        }
    }

    private class MyItemLongClickListenerAdapter implements View.OnLongClickListener {
        private BaseRvHolder holder;

        MyItemLongClickListenerAdapter(BaseRvHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRvItemLongClickListener != null) {
                onRvItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition() - headerCount);
            }
            // Returning false leaves the long press unconsumed, so the item's click listener can
            // still fire when the touch ends.
            return false;
        }
    }

    private class MyViewInItemClickListenerAdapter implements View.OnClickListener {
        private BaseRvHolder holder;
        private int viewId;

        MyViewInItemClickListenerAdapter(BaseRvHolder holder, int viewId) {
            this.holder = holder;
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            if (onRvViewInItemClickListener != null) {
                onRvViewInItemClickListener.onViewInItemClick(v, holder.getAdapterPosition() - headerCount);
            }
        }
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        // Leaves any earlier item-type filter in place.
        this.onRvItemClickListener = listener;
    }

    /**
     * @param itemViewTypes 需要设置监听的item类型
     */
    public void setOnRvItemClickListener(OnRvItemClickListener listener, int... itemViewTypes) {
        // Calling this with no types stores an empty array, which means every position gets the
        // listeners.
        this.onRvItemClickListener = listener;
        this.itemTypesForItem = itemViewTypes;
    }

    public void setOnRvItemLongClickListener(OnRvItemLongClickListener listener) {
        this.onRvItemLongClickListener = listener;
    }

    public void setOnRvViewInItemClickListener(OnRvViewInItemClickListener listener, int... viewIds) {
        // The ids take effect on the next bind; rows already bound keep their old listeners until
        // rebound.
        this.itemViewIds = viewIds;
        this.onRvViewInItemClickListener = listener;
    }

    public void setItemTypesInItem(int... itemTypesForViewInItem) {
        // Null or no arguments mean child views in every position get the listener.
        this.itemTypesForViewInItem = itemTypesForViewInItem;
    }

    public interface OnRvItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnRvItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    public interface OnRvViewInItemClickListener {
        void onViewInItemClick(View v, int position);
    }
}
