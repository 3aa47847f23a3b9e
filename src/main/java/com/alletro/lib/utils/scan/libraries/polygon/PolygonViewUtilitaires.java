package com.alletro.lib.utils.scan.libraries.polygon;

import android.graphics.PointF;
import android.os.Build;
import android.widget.Magnifier;

import java.util.List;

public final class PolygonViewUtilitaires {

    private PolygonViewUtilitaires() {
    }

    /**
     * True when the four corners, taken in order (top-left, top-right, bottom-right, bottom-left),
     * form a convex quadrilateral: every turn between consecutive edges goes the same way.
     */
    public static boolean isValidShape(List<PointF> points) {
        if (points == null || points.size() != 4) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % 4);
            PointF c = points.get((i + 2) % 4);
            if (a == null || b == null || c == null) {
                return false;
            }
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross == 0f) {
                return false;
            }
            int turn = cross > 0f ? 1 : -1;
            if (sign == 0) {
                sign = turn;
            } else if (turn != sign) {
                return false;
            }
        }
        return true;
    }

    /** Shows the magnifier at (x, y), in the coordinates of the view it was made for. */
    public static void drawMag(Magnifier magnifier, float x, float y) {
        if (magnifier != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            magnifier.show(x, y);
        }
    }

    public static void dismissMag(Magnifier magnifier) {
        if (magnifier != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            magnifier.dismiss();
        }
    }
}
