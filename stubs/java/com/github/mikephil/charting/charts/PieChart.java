/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry serves;
 * written from its callers, with only the members they use.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie drawn with Canvas.drawArc: slices in proportion to their values, clockwise from the
 * rotation angle (0 = 3 o'clock), each in its data set colour with its label and value. An optional
 * hole carries the centre text. A tap on a slice reports it to the listener with the slice index
 * as Highlight.getX(); a tap outside the pie reports nothing selected. Rotation by touch, the
 * transparent circle and the description are not drawn; their setters only store the value.
 */
public class PieChart extends View {
    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private OnChartValueSelectedListener listener;

    private CharSequence centerText;
    private boolean drawCenterText = true;
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private int entryLabelColor = Color.WHITE;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float centerX, centerY, radius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(sp(12));
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
    }

    public Description getDescription() {
        return description;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    /**
     * Extra space around the pie, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.offsetLeft = left;
        this.offsetTop = top;
        this.offsetRight = right;
        this.offsetBottom = bottom;
    }

    /**
     * The library clamps this coefficient to between 0 and 0.999; this stub stores any value
     * exactly as given.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    /**
     * Where the first slice starts, in degrees clockwise from 3 o'clock.
     */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private boolean labelsOutside() {
        return data != null && data.getDataSet().getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
    }

    private String legendText() {
        if (data == null || !legend.isEnabled()) {
            return null;
        }
        String label = data.getDataSet().getLabel();
        return label == null || label.isEmpty() ? null : label;
    }

    /**
     * Centre and radius of the pie inside the offsets, leaving room for outside labels and the
     * legend line.
     */
    private void computeCircle() {
        float left = getPaddingLeft() + dp(offsetLeft);
        float top = getPaddingTop() + dp(offsetTop);
        float right = getWidth() - getPaddingRight() - dp(offsetRight);
        float bottom = getHeight() - getPaddingBottom() - dp(offsetBottom);
        if (legendText() != null) {
            bottom -= textPaint.getFontSpacing() * 1.5f;
        }
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
        radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
        if (labelsOutside()) {
            radius *= 0.7f;
        }
    }

    private static int colorAt(List<Integer> colors, int index, int fallback) {
        if (colors == null || colors.isEmpty()) {
            return fallback;
        }
        return colors.get(index % colors.size());
    }

    private float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getY();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, the library draws its no-data text in the middle of the chart; this
        // stub leaves the view blank.
        if (data == null || data.getDataSet().getEntries() == null) {
            return;
        }
        computeCircle();
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        float total = total(entries);
        if (total <= 0f || radius <= 0f) {
            return;
        }
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float hole = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        boolean outside = labelsOutside();
        float lineHeight = textPaint.getFontSpacing();

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / total * 360f;
            slicePaint.setColor(colorAt(dataSet.getColors(), i, DEFAULT_COLOR));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }
        if (drawHoleEnabled) {
            holePaint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, hole, holePaint);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getY() / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float inner = (hole + radius) / 2f;
            String[] lines = entry.getLabel() == null ? new String[0] : entry.getLabel().split("\n");

            float valueY = centerY + sin * inner;
            // In the library, labels outside the slice are joined to their slice by a value line
            // by default; this stub draws no lines and makes room only by shrinking the radius to
            // 70% in computeCircle.
            if (outside) {
                // Labels sit beyond the rim, aligned away from the pie.
                float x = centerX + cos * radius * 1.08f;
                float y = centerY + sin * radius * 1.08f - (lines.length - 1) * lineHeight / 2f;
                textPaint.setColor(entryLabelColor);
                textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                for (int l = 0; l < lines.length; l++) {
                    canvas.drawText(lines[l], x, y + l * lineHeight, textPaint);
                }
                textPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                float y = centerY + sin * inner - lines.length * lineHeight / 2f;
                textPaint.setColor(entryLabelColor);
                for (int l = 0; l < lines.length; l++) {
                    canvas.drawText(lines[l], centerX + cos * inner, y + l * lineHeight, textPaint);
                }
                valueY = y + lines.length * lineHeight;
            }
            if (data.isDrawValues()) {
                // In the library, the formatter gets the percentage only when percent values are
                // turned on, and gets the raw entry value otherwise. This stub always hands a
                // formatter the percentage, and prints the raw value only when there is no
                // formatter.
                float percent = entry.getY() / total * 100f;
                String value = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(percent) : String.valueOf(entry.getY());
                textPaint.setColor(colorAt(dataSet.getValueTextColors(), i, Color.BLACK));
                canvas.drawText(value, centerX + cos * inner, valueY, textPaint);
            }
            angle += sweep;
        }

        if (drawCenterText && centerText != null && hole > 0f) {
            int width = (int) (hole * 1.6f);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(centerX - width / 2f, centerY - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        // The library's pie legend shows a coloured form and the label for each entry, followed by
        // the data set's label; this stub writes only the data set's label, as one line of black
        // text at the bottom left.
        String legendLabel = legendText();
        if (legendLabel != null) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(legendLabel, getPaddingLeft() + dp(offsetLeft),
                    getHeight() - getPaddingBottom() - dp(offsetBottom) - lineHeight / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            if (highlightPerTapEnabled && data != null) {
                onTap(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        computeCircle();
        float dx = x - centerX;
        float dy = y - centerY;
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        if (Math.sqrt(dx * dx + dy * dy) > radius || total <= 0f) {
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        // Angle of the tap measured from the first slice's start, clockwise.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float end = 0f;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getY() / total * 360f;
            if (angle < end || i == entries.size() - 1) {
                if (listener != null) {
                    // In the library, a second tap on the slice that is already selected clears
                    // the selection and reports nothing selected. This stub reports the slice as
                    // selected again on every tap and never draws it highlighted.
                    listener.onValueSelected(entries.get(i), new Highlight(i));
                }
                return;
            }
        }
    }
}
