/*
 * Captures a handwritten signature by turning touch samples into cubic Bezier segments and
 * stamping them as dots into an off-screen bitmap, which onDraw copies to the screen. Each segment
 * uses four consecutive points and shares its last point with the next segment. Stroke width
 * narrows as drawing speed rises and is eased from the previous segment's width. The bitmap is
 * created at the view's size with the first drawn segment, and signed is true from then until
 * clear.
 */
package com.ixvaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignatureView extends View {
    private Paint strokePaint = new Paint();
    /**
     * Width at which the next segment starts. It carries over between strokes because touch-down
     * does not reset it.
     */
    private float lastWidth = 3.8f;
    private ArrayList<TimedPoint> points = new ArrayList();
    private Bitmap bitmap = null;
    private Canvas canvas = null;
    /**
     * Index of the start point of the next segment to draw. It advances by 3, so consecutive
     * segments share one point.
     */
    private int pointIndex = 0;
    /**
     * Raw velocity of the last drawn segment, in pixels per millisecond, used for smoothing. It is
     * not reset on touch-down.
     */
    private float lastVelocity = 0;
    private boolean signed;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(8f);
        signed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, strokePaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                pointIndex = 0;
                // A new stroke starts a fresh point list, so no curve joins it to the end of the
                // previous stroke.
                addPoint(new TimedPoint(eventX, eventY, event.getEventTime()));
                processPoints();
                return true;
            case MotionEvent.ACTION_MOVE:
                processPoints();
                // falls through
            case MotionEvent.ACTION_UP:
                processPoints();
                // Historical samples batched into this event are added in time order before the
                // current position, so fast strokes keep their detail.
                for (int i = 0, length = event.getHistorySize(); i < length; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);
                    addPoint(new TimedPoint(historicalX, historicalY, event.getHistoricalEventTime(i)));
                }
                addPoint(new TimedPoint(eventX, eventY, event.getEventTime()));
                return true;
            default:
                return false;
        }
    }

    public boolean getIsSign() {
        return signed;
    }

    public void clear() {
        if (canvas == null) {
            return;
        }
        // Erases to transparent pixels. The bitmap keeps its size and is reused by the next
        // stroke.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
        signed = false;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    private void addPoint(TimedPoint newPoint) {
        points.add(newPoint);
        processPoints();
    }

    private void processPoints() {
        // Draws at most one segment per call. With points 0 to 6 and pointIndex 0, one call draws
        // 0-3 and moves to 3, and a later call draws 3-6.
        if (points.size() >= 4 && pointIndex + 4 <= points.size()) {
            TimedPoint startPoint = points.get(pointIndex);
            TimedPoint control1 = points.get(pointIndex + 1);
            TimedPoint control2 = points.get(pointIndex + 2);
            TimedPoint endPoint = points.get(pointIndex + 3);

            Bezier curve = new Bezier(control1, control2);
            curve.setStartControl(startPoint);
            curve.setEndControl(endPoint);

            float velocity = endPoint.velocityFrom(startPoint);
            // Blends 70% of the new velocity with 30% of the previous raw velocity, so 1.0 and 0.5
            // give 0.85.
            float smoothedVelocity = 0.7f * velocity + 0.3f * lastVelocity;

            float newWidth = calculateStrokeWidth(smoothedVelocity);
            drawCurve(curve, lastWidth, newWidth);

            invalidate();
            lastVelocity = velocity;
            lastWidth = newWidth;
            pointIndex = pointIndex + 3;
            signed = true;
        } else if (points.size() > 2 && pointIndex + 2 <= points.size()) {
            TimedPoint startPoint = points.get(pointIndex);
            TimedPoint endPoint = points.get(pointIndex + 1);
            lastVelocity = endPoint.velocityFrom(startPoint);
        }
    }

    private float calculateStrokeWidth(float velocity) {
        // Width falls as speed rises and has a floor of 3.8. Velocity 0 gives 8 and velocity 1
        // gives 4, while velocity 2 gives 2.67, which becomes 3.8.
        float strokeWidth = 8.0f / (velocity + 1);
        return Math.max(strokeWidth, 3.8f);
    }

    private void drawCurve(Bezier curve, float startWidth, float endWidth) {
        if (null == bitmap) {
            // Created lazily because the view's width and height are only set after layout.
            bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        curve.draw(canvas, strokePaint, startWidth, endWidth);
    }

    public class TimedPoint {
        private final float x;
        private final float y;
        private long timestamp;

        public TimedPoint(float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.timestamp = timestamp;
        }

        public float velocityFrom(TimedPoint start) {
            // Distance divided by the elapsed event time in milliseconds.
            return distanceTo(start) / (timestamp - start.timestamp);
        }

        private float distanceTo(TimedPoint point) {
            return (float) Math.sqrt(Math.pow(point.x - x, 2) + Math.pow(point.y - y, 2));
        }
    }

    public class Bezier {
        private TimedPoint control1, control2;
        private TimedPoint startControl;
        private TimedPoint endControl;
        private int segmentCount;

        public Bezier(TimedPoint control1, TimedPoint control2) {
            this.control1 = control1;
            this.control2 = control2;
        }

        public void setEndControl(TimedPoint endControl) {
            this.endControl = endControl;
        }

        public void setStartControl(TimedPoint startControl) {
            this.startControl = startControl;
        }

        public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
            float originalWidth = paint.getStrokeWidth();
            float widthDelta = endWidth - startWidth;

            // One dot per pixel of the control polygon's length, truncated. For example, sides of
            // 10, 12 and 8 give 30 dots, and coincident points give none.
            segmentCount = (int) (startControl.distanceTo(control1) + control1.distanceTo(control2) + control2.distanceTo(endControl));
            for (int i = 0; i < segmentCount; i++) {
                // t runs from 0 up to but not including 1, so the end point is left to the next
                // segment.
                float t = i / (float) segmentCount;
                float tt = t * t;
                float ttt = tt * t;
                float u = 1 - t;
                float uu = u * u;
                float uuu = uu * u;

                float x = uuu * startControl.x;
                x += 3 * uu * t * control1.x;
                x += 3 * u * tt * control2.x;
                x += ttt * endControl.x;
                float y = uuu * startControl.y;
                y += 3 * uu * t * control1.y;
                y += 3 * u * tt * control2.y;
                y += ttt * endControl.y;

                // Width moves from startWidth toward endWidth along t cubed, so most of the change
                // happens near the end of the segment.
                paint.setStrokeWidth(startWidth + ttt * widthDelta);
                canvas.drawPoint(x, y, paint);
            }
            paint.setStrokeWidth(originalWidth);
        }
    }
}
