/*
 * Draws a gradient ring and a centre disc and turns touches into RGB callbacks: onSizeChanged
 * builds the gradient centred on the view, onDraw sizes ring and disc from the smaller
 * half-dimension, and onTouchEvent turns the touch angle into a hue, repaints the disc and tells
 * the listener. Dragging reports through onMoveColor and lifting through onColorChanged. The
 * gradient and the touch maths share the 3 o'clock origin and clockwise direction; if either
 * changed, the colour picked would not match the ring under the finger.
 */
package com.altenor.lamp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择环: a hue ring. A touch picks the fully saturated colour at the touch angle around
 * the centre; the centre shows the colour last picked.
 */
public class ColorPickerView extends View {
    /**
     * Hues clockwise from 3 o'clock, the way SweepGradient lays them out: 0° red, 120° green,
     * 240° blue.
     */
    private static final int[] COLORS = new int[]{Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private Paint ringPaint;
    private Paint centerPaint;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListenner(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on each size change because the gradient holds its centre; null positions spread
        // the seven colours evenly, 60° apart, with red at both ends so the ring has no seam.
        Shader shader = new SweepGradient(w / 2f, h / 2f, COLORS, null);
        ringPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 400x300 view gives cx 200, cy 150, outer 150 and stroke 37.5.
        float outer = Math.min(cx, cy);
        float stroke = outer / 4f;
        ringPaint.setStrokeWidth(stroke);
        // A stroke is centred on its path, so a radius of outer - stroke / 2 (131.25 above) keeps
        // the ring's outer edge at outer, inside the view.
        canvas.drawCircle(cx, cy, outer - stroke / 2f, ringPaint);
        // Radius outer / 3 (50 above) leaves a gap to the ring's inner edge at outer - stroke
        // (112.5).
        canvas.drawCircle(cx, cy, outer / 3f, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // Screen y grows downwards, so atan2 runs clockwise like the gradient.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180 to 180; adding 360 to negatives maps, e.g., -90 (straight up) to 270,
        // inside HSVToColor's 0-360 range.
        if (hue < 0) {
            hue += 360;
        }
        // Saturation and value are fixed at 1, so distance from the centre has no effect: a touch
        // anywhere, even on the disc or in a corner, picks by angle alone.
        int color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Any action other than these three (e.g. ACTION_CANCEL) changes nothing, yet the event is
        // still consumed below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                centerPaint.setColor(color);
                invalidate();
                if (listener != null) {
                    listener.onMoveColor(r, g, b);
                }
                break;
            case MotionEvent.ACTION_UP:
                centerPaint.setColor(color);
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(r, g, b);
                }
                break;
        }
        // Returning true for every event keeps the gesture on this view, so MOVE and UP arrive
        // after DOWN.
        return true;
    }

    /**
     * onMoveColor fires repeatedly while dragging, onColorChanged once when the finger lifts; each
     * channel is 0-255.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int r, int g, int b);

        void onMoveColor(int r, int g, int b);
    }
}
