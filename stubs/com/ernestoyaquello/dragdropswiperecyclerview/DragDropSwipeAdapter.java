// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (DragDropSwipeAdapter).
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DragDropSwipeAdapter<T, U extends DragDropSwipeAdapter.ViewHolder>
        extends RecyclerView.Adapter<U> {

    /**
     * The library's ViewHolder carries drag and swipe state, such as whether its item is being
     * dragged. This stub's ViewHolder holds none of that.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<T> dataSet;
    private DragDropSwipeRecyclerView recyclerView;

    public DragDropSwipeAdapter(List<T> dataSet) {
        this.dataSet = dataSet == null ? new ArrayList<T>() : new ArrayList<T>(dataSet);
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    public void removeItem(int position) {
        dataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void insertItem(int position, T item) {
        dataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void moveItem(int previousPosition, int newPosition) {
        T item = dataSet.remove(previousPosition);
        dataSet.add(newPosition, item);
        notifyItemMoved(previousPosition, newPosition);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    protected abstract U getViewHolder(View itemView);

    protected abstract void onBindViewHolder(T item, U viewHolder, int position);

    /** The view that starts a drag when touched (long-press dragging off); null for none. */
    protected abstract View getViewToTouchToStartDraggingItem(T item, U viewHolder, int position);

    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        DragDropSwipeRecyclerView list = parent instanceof DragDropSwipeRecyclerView
                ? (DragDropSwipeRecyclerView) parent : recyclerView;
        int layoutId = list != null ? list.getItemLayoutId() : 0;
        if (layoutId == 0) {
            throw new IllegalStateException("DragDropSwipeRecyclerView needs an item_layout attribute");
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return getViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final U holder, int position) {
        T item = dataSet.get(position);
        onBindViewHolder(item, holder, position);
        View handle = getViewToTouchToStartDraggingItem(item, holder, position);
        if (handle != null) {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DragDropSwipeRecyclerView list = recyclerView;
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                            && list != null && !list.isLongPressToStartDragging()) {
                        list.getItemTouchHelper().startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof DragDropSwipeRecyclerView) {
            this.recyclerView = (DragDropSwipeRecyclerView) recyclerView;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }
}
