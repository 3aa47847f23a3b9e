// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (listener.OnItemDragListener).
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemDragListener<T> {

    void onItemDragged(int previousPosition, int newPosition, T item);

    void onItemDropped(int initialPosition, int finalPosition, T item);
}
