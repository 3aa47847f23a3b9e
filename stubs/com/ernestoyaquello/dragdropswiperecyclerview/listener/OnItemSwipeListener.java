// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (listener.OnItemSwipeListener).
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemSwipeListener<T> {

    enum SwipeDirection { RIGHT_TO_LEFT, LEFT_TO_RIGHT, DOWN_TO_UP, UP_TO_DOWN }

    /** Returns true when the swipe is handled here and the item must stay; false lets the list remove it. */
    boolean onItemSwiped(int position, SwipeDirection direction, T item);
}
