// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (DragDropSwipeRecyclerView):
// a RecyclerView whose items are swiped and dragged through an ItemTouchHelper.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnListScrollListener;

public class DragDropSwipeRecyclerView extends RecyclerView {

    /**
     * Only two orientations exist in this stub, whereas the library's enum also offers others such
     * as VERTICAL_LIST_WITH_VERTICAL_DRAGGING and HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING.
     */
    public enum ListOrientation {
        VERTICAL_LIST_WITH_UNCONSTRAINED_DRAGGING(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
        GRID_LIST_WITH_HORIZONTAL_SWIPING(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        public enum DirectionFlag {
            LEFT(ItemTouchHelper.LEFT), RIGHT(ItemTouchHelper.RIGHT), UP(ItemTouchHelper.UP), DOWN(ItemTouchHelper.DOWN);

            private final int value;

            DirectionFlag(int value) {
                this.value = value;
            }
        }

        private int swipeFlagsValue;
        private int dragFlagsValue;

        ListOrientation(int swipeFlagsValue, int dragFlagsValue) {
            this.swipeFlagsValue = swipeFlagsValue;
            this.dragFlagsValue = dragFlagsValue;
        }

        public int getSwipeFlagsValue() {
            return swipeFlagsValue;
        }

        public int getDragFlagsValue() {
            return dragFlagsValue;
        }

        public void addSwipeDirectionFlag(DirectionFlag flag) {
            swipeFlagsValue |= flag.value;
        }

        public void removeSwipeDirectionFlag(DirectionFlag flag) {
            swipeFlagsValue &= ~flag.value;
        }

        public void removeDragDirectionFlag(DirectionFlag flag) {
            dragFlagsValue &= ~flag.value;
        }
    }

    private int itemLayoutId;
    private ListOrientation orientation = ListOrientation.VERTICAL_LIST_WITH_UNCONSTRAINED_DRAGGING;
    private boolean longPressToStartDragging = true;
    private int numOfColumnsPerRowInGridList = 1;
    private OnItemSwipeListener<?> swipeListener;
    private OnItemDragListener<?> dragListener;
    private OnListScrollListener scrollListener;
    private Integer behindSwipedItemBackgroundColor;
    private Integer behindSwipedItemIconDrawableId;
    private float behindSwipedItemIconMargin;
    private final Paint backgroundPaint = new Paint();
    private final ItemTouchHelper itemTouchHelper;

    public DragDropSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public DragDropSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDropSwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Only item_layout is read from XML in this stub; the library also reads attributes
            // such as behind_swiped_item_bg_color, behind_swiped_item_icon and divider, which are
            // ignored here and must be set through the setters.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragDropSwipeRecyclerView, defStyleAttr, 0);
            try {
                itemLayoutId = a.getResourceId(R.styleable.DragDropSwipeRecyclerView_item_layout, 0);
            } finally {
                a.recycle();
            }
        }
        itemTouchHelper = new ItemTouchHelper(new TouchCallback());
        itemTouchHelper.attachToRecyclerView(this);
        addOnScrollListener(new ScrollWatcher());
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    public ListOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(ListOrientation orientation) {
        this.orientation = orientation;
    }

    public boolean isLongPressToStartDragging() {
        return longPressToStartDragging;
    }

    public void setLongPressToStartDragging(boolean longPressToStartDragging) {
        this.longPressToStartDragging = longPressToStartDragging;
    }

    public void setNumOfColumnsPerRowInGridList(int numOfColumnsPerRowInGridList) {
        this.numOfColumnsPerRowInGridList = numOfColumnsPerRowInGridList;
    }

    public OnItemSwipeListener<?> getSwipeListener() {
        return swipeListener;
    }

    public void setSwipeListener(OnItemSwipeListener<?> swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setDragListener(OnItemDragListener<?> dragListener) {
        this.dragListener = dragListener;
    }

    public void setScrollListener(OnListScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public Integer getBehindSwipedItemBackgroundColor() {
        return behindSwipedItemBackgroundColor;
    }

    public void setBehindSwipedItemBackgroundColor(Integer color) {
        this.behindSwipedItemBackgroundColor = color;
    }

    public Integer getBehindSwipedItemIconDrawableId() {
        return behindSwipedItemIconDrawableId;
    }

    public void setBehindSwipedItemIconDrawableId(Integer drawableId) {
        this.behindSwipedItemIconDrawableId = drawableId;
    }

    public float getBehindSwipedItemIconMargin() {
        return behindSwipedItemIconMargin;
    }

    public void setBehindSwipedItemIconMargin(float margin) {
        this.behindSwipedItemIconMargin = margin;
    }

    @Override
    public DragDropSwipeAdapter<?, ?> getAdapter() {
        return (DragDropSwipeAdapter<?, ?>) super.getAdapter();
    }

    // Overridden so that Kotlin's `adapter` property keeps its setter beside the narrower getter.
    @Override
    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class TouchCallback extends ItemTouchHelper.Callback {

        private int dragInitialPosition = NO_POSITION;
        private Object draggedItem;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (orientation == null || getAdapter() == null) {
                return 0;
            }
            return makeMovementFlags(orientation.getDragFlagsValue(), orientation.getSwipeFlagsValue());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressToStartDragging;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            DragDropSwipeAdapter adapter = getAdapter();
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (adapter == null || from == NO_POSITION || to == NO_POSITION) {
                return false;
            }
            adapter.moveItem(from, to);
            OnItemDragListener listener = dragListener;
            if (listener != null) {
                listener.onItemDragged(from, to, adapter.getDataSet().get(to));
            }
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            DragDropSwipeAdapter adapter = getAdapter();
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && adapter != null) {
                dragInitialPosition = viewHolder.getAdapterPosition();
                draggedItem = dragInitialPosition == NO_POSITION ? null : adapter.getDataSet().get(dragInitialPosition);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragInitialPosition != NO_POSITION) {
                int initial = dragInitialPosition;
                Object item = draggedItem;
                dragInitialPosition = NO_POSITION;
                draggedItem = null;
                OnItemDragListener listener = dragListener;
                if (listener != null) {
                    int finalPosition = viewHolder.getAdapterPosition();
                    listener.onItemDropped(initial, finalPosition == NO_POSITION ? initial : finalPosition, item);
                }
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            DragDropSwipeAdapter adapter = getAdapter();
            int position = viewHolder.getAdapterPosition();
            if (adapter == null || position == NO_POSITION) {
                return;
            }
            Object item = adapter.getDataSet().get(position);
            OnItemSwipeListener listener = swipeListener;
            boolean keep = listener != null && listener.onItemSwiped(position, swipeDirection(direction), item);
            if (keep) {
                adapter.notifyItemChanged(position);
            } else {
                adapter.removeItem(position);
            }
        }

        private OnItemSwipeListener.SwipeDirection swipeDirection(int direction) {
            switch (direction) {
                case ItemTouchHelper.LEFT:
                case ItemTouchHelper.START:
                    return OnItemSwipeListener.SwipeDirection.RIGHT_TO_LEFT;
                case ItemTouchHelper.UP:
                    return OnItemSwipeListener.SwipeDirection.DOWN_TO_UP;
                case ItemTouchHelper.DOWN:
                    return OnItemSwipeListener.SwipeDirection.UP_TO_DOWN;
                default:
                    return OnItemSwipeListener.SwipeDirection.LEFT_TO_RIGHT;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && (dX != 0f || dY != 0f)) {
                drawBehindSwipedItem(c, viewHolder.itemView, dX, dY);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    private void drawBehindSwipedItem(Canvas c, View item, float dX, float dY) {
        float left = item.getLeft();
        float top = item.getTop();
        float right = item.getRight();
        float bottom = item.getBottom();
        if (dX > 0) {
            right = left + dX;
        } else if (dX < 0) {
            left = right + dX;
        } else if (dY > 0) {
            bottom = top + dY;
        } else {
            top = bottom + dY;
        }
        c.save();
        c.clipRect(left, top, right, bottom);
        if (behindSwipedItemBackgroundColor != null) {
            backgroundPaint.setColor(behindSwipedItemBackgroundColor);
            c.drawRect(left, top, right, bottom, backgroundPaint);
        }
        Drawable icon = behindSwipedItemIconDrawableId == null
                ? null : ContextCompat.getDrawable(getContext(), behindSwipedItemIconDrawableId);
        if (icon != null) {
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) Math.min(right - left, bottom - top);
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : w;
            int margin = (int) behindSwipedItemIconMargin;
            int iconLeft;
            int iconTop;
            if (dX != 0) {
                iconLeft = dX > 0 ? (int) left + margin : (int) right - margin - w;
                iconTop = (int) (top + (bottom - top - h) / 2);
            } else {
                iconLeft = (int) (left + (right - left - w) / 2);
                iconTop = dY > 0 ? (int) top + margin : (int) bottom - margin - h;
            }
            icon.setBounds(iconLeft, iconTop, iconLeft + w, iconTop + h);
            icon.draw(c);
        }
        c.restore();
    }

    private class ScrollWatcher extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            OnListScrollListener listener = scrollListener;
            if (listener == null) {
                return;
            }
            switch (newState) {
                case SCROLL_STATE_DRAGGING:
                    listener.onListScrollStateChanged(OnListScrollListener.ScrollState.DRAGGING);
                    break;
                case SCROLL_STATE_SETTLING:
                    listener.onListScrollStateChanged(OnListScrollListener.ScrollState.SETTLING);
                    break;
                default:
                    listener.onListScrollStateChanged(OnListScrollListener.ScrollState.IDLE);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            OnListScrollListener listener = scrollListener;
            if (listener == null) {
                return;
            }
            if (dy != 0) {
                listener.onListScrolled(dy > 0 ? OnListScrollListener.ScrollDirection.DOWN
                        : OnListScrollListener.ScrollDirection.UP, Math.abs(dy));
            } else if (dx != 0) {
                listener.onListScrolled(dx > 0 ? OnListScrollListener.ScrollDirection.RIGHT
                        : OnListScrollListener.ScrollDirection.LEFT, Math.abs(dx));
            }
        }
    }
}
