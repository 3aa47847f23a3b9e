package com.alletro.lib.utils.scan.libraries.polygon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Magnifier;

import androidx.core.content.ContextCompat;

import com.alletro.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop outline: four corner handles (dragged by TouchListenerImpl) and the lines between them.
 * Points are the handles' centres, in this view's coordinates, in the order
 * top-left, top-right, bottom-right, bottom-left.
 */
public class PolygonView extends FrameLayout {

    /** Side of a handle's square, in pixels (TouchListenerImpl shows the magnifier at its centre). */
    public static final int HANDLE_SIZE = 100;
    /**
     * 50 px, the offset between a handle's top-left corner and its centre.
     */
    static final int HALF_HANDLE = HANDLE_SIZE / 2;

    public final Context context;
    /** The outline's paint; its colour tells whether the shape is valid. */
    public final Paint paint;
    /** Created once attached to a hardware-accelerated window on API 28+, else null. */
    public Magnifier magnifier;

    private final View pointer1;
    private final View pointer2;
    private final View pointer3;
    private final View pointer4;
    private final Path outline = new Path();
    private boolean pointsSet = false;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // FrameLayout skips onDraw by default; without this the outline would never be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        pointer1 = createHandle(density);
        pointer2 = createHandle(density);
        pointer3 = createHandle(density);
        pointer4 = createHandle(density);
    }

    private View createHandle(float density) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Translucent white fill, alpha 96 of 255, about 38%.
        circle.setColor(Color.argb(96, 255, 255, 255));
        // At least 1 px even on low densities: density 0.75 gives int 1.5, which is 1.
        circle.setStroke(Math.max(1, (int) (2 * density)), ContextCompat.getColor(context, R.color.colorPrimary));

        View handle = new View(context);
        // Inset by 25 px on each side, so a 50 px circle sits inside a 100 px touch area.
        handle.setBackground(new InsetDrawable(circle, HANDLE_SIZE / 4));
        handle.setOnTouchListener(new TouchListenerImpl(this));
        addView(handle, new LayoutParams(HANDLE_SIZE, HANDLE_SIZE));
        return handle;
    }

    /** Places the handles' centres on the four points (top-left, top-right, bottom-right, bottom-left). */
    public void setPoints(List<PointF> points) {
        // Anything but exactly four points is ignored and the handles stay where they are.
        if (points == null || points.size() != 4) {
            return;
        }
        placeHandle(pointer1, points.get(0));
        placeHandle(pointer2, points.get(1));
        placeHandle(pointer3, points.get(2));
        placeHandle(pointer4, points.get(3));
        // Stops onSizeChanged from moving the handles back to the corners.
        pointsSet = true;
        // colorPrimaryLight marks an invalid shape.
        paint.setColor(ContextCompat.getColor(context, PolygonViewUtilitaires.isValidShape(getPoints()) ?
                R.color.colorPrimary : R.color.colorPrimaryLight));
        invalidate();
    }

    private void placeHandle(View handle, PointF point) {
        handle.setX(point.x - HALF_HANDLE);
        handle.setY(point.y - HALF_HANDLE);
    }

    /** The handles' centres: top-left, top-right, bottom-right, bottom-left. */
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>(4);
        points.add(centreOf(pointer1));
        points.add(centreOf(pointer2));
        points.add(centreOf(pointer3));
        points.add(centreOf(pointer4));
        return points;
    }

    private PointF centreOf(View handle) {
        return new PointF(handle.getX() + HALF_HANDLE, handle.getY() + HALF_HANDLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!pointsSet) {
            // until told otherwise, the handles sit in the view's corners
            placeHandle(pointer1, new PointF(HALF_HANDLE, HALF_HANDLE));
            // For a 1000x800 view the centres are (50,50), (950,50), (950,750) and (50,750).
            placeHandle(pointer2, new PointF(w - HALF_HANDLE, HALF_HANDLE));
            placeHandle(pointer3, new PointF(w - HALF_HANDLE, h - HALF_HANDLE));
            placeHandle(pointer4, new PointF(HALF_HANDLE, h - HALF_HANDLE));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PointF> points = getPoints();
        outline.reset();
        outline.moveTo(points.get(0).x, points.get(0).y);
        outline.lineTo(points.get(1).x, points.get(1).y);
        outline.lineTo(points.get(2).x, points.get(2).y);
        outline.lineTo(points.get(3).x, points.get(3).y);
        // Joins the fourth point back to the first, giving four sides.
        outline.close();
        // drawn before the children, so the handles stay on top of the lines
        canvas.drawPath(outline, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // the magnifier copies the window's hardware-rendered surface
        if (magnifier == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isHardwareAccelerated()) {
            magnifier = new Magnifier(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The magnifier is dismissed before the view leaves the window.
        PolygonViewUtilitaires.dismissMag(magnifier);
        super.onDetachedFromWindow();
    }
}
