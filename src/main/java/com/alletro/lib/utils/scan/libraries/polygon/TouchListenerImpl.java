/*
 * Lets the user drag a handle view inside its PolygonView. Each move shifts the handle by the
 * pointer's offset from downPT, but only while the handle stays fully inside the polygon view, and
 * then redraws the magnifier. On release, the paint colour is set from isValidShape on the current
 * points and the magnifier is dismissed. Every event ends by invalidating the polygon view and
 * returning true, which consumes the event.
 */
package com.alletro.lib.utils.scan.libraries.polygon;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.alletro.lib.R;

class TouchListenerImpl extends CaptureToucheListner implements View.OnTouchListener {

    public TouchListenerImpl(PolygonView polygonView){
        this.myPolygonView = polygonView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.actionDown(v,event);
                break;
            case MotionEvent.ACTION_UP:

                int color = PolygonViewUtilitaires.isValidShape(myPolygonView.getPoints()) ?
                        myPolygonView.context.getResources().getColor(R.color.colorPrimary) :
                        myPolygonView.context.getResources().getColor(R.color.colorPrimaryLight);
                myPolygonView.paint.setColor(color);
                PolygonViewUtilitaires.dismissMag(myPolygonView.magnifier);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF pointerDownPT = new PointF(event.getX() - downPT.x, event.getY() - downPT.y);

                // For example, with a polygon width of 500, a handle width of 40, startPT.x of 100
                // and an offset of 30, the check is 170 < 500, so the move is accepted; the strict
                // > 0 tests reject a position of exactly 0.
                if ((startPT.x + pointerDownPT.x + v.getWidth()) < myPolygonView.getWidth()
                        && (startPT.y + pointerDownPT.y + v.getHeight()) < myPolygonView.getHeight()
                        && (startPT.x + pointerDownPT.x) > 0 && (startPT.y + pointerDownPT.y) > 0) {
                    v.setX((int) (startPT.x + pointerDownPT.x));
                    v.setY((int) (startPT.y + pointerDownPT.y));
                    // startPT follows the handle, so the next move adds to where it now sits.
                    startPT = new PointF(v.getX(), v.getY());

                    // The magnifier is drawn at the handle position shifted by HALF_HANDLE on both
                    // axes.
                    PolygonViewUtilitaires.drawMag(myPolygonView.magnifier,startPT.x + PolygonView.HALF_HANDLE,startPT.y + PolygonView.HALF_HANDLE);
                }
                break;
            default:
                break;
        }
        myPolygonView.invalidate();
        return true;
    } // on touch
}
