// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (listener.OnListScrollListener).
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public abstract class OnListScrollListener {

    public enum ScrollDirection { UP, DOWN, LEFT, RIGHT }

    public enum ScrollState { IDLE, DRAGGING, SETTLING }

    public abstract void onListScrollStateChanged(ScrollState scrollState);

    public abstract void onListScrolled(ScrollDirection scrollDirection, int distance);
}
