package com.alletro.lib.utils.scan.libraries.polygon;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the corner-drag handler: remembers where a drag starts.
 */
abstract class CaptureToucheListner {

    protected PolygonView myPolygonView;
    // where the finger went down, in the handle's own coordinates
    protected PointF downPT = new PointF();
    // the handle's position (top-left, in the PolygonView) when the drag started
    protected PointF startPT = new PointF();

    protected void actionDown(View v, MotionEvent event) {
        downPT = new PointF(event.getX(), event.getY());
        startPT = new PointF(v.getX(), v.getY());
    }
}
