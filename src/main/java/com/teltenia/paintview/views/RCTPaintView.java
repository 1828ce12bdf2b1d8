package com.teltenia.paintview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Drawing layer of the "RCTPaint" component. paintData is a JSON array of strokes, each
 * {"points":[[x,y],...],"color":"#RRGGBB","width":4} in pixels of the scrolled content.
 * The layer keeps to the visible part of the content: setTop(y) moves it down to the scroll
 * offset y and draws the strokes shifted up by y, so they stay on their place in the content.
 * paintHeight is the height of the paintable content (0 = no limit); strokes below it are cut off.
 */
public class RCTPaintView extends View {
    private JSONArray paintData;
    private float paintHeight;
    private float scrollTop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RCTPaintView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintHeight(float paintHeight) {
        this.paintHeight = paintHeight;
        invalidate();
    }

    /**
     * Replaces all strokes; null clears the drawing.
     */
    public void setPaintData(JSONArray paintData) {
        this.paintData = paintData;
        invalidate();
    }

    public void addPaintData(JSONObject stroke) {
        if (paintData == null) {
            paintData = new JSONArray();
        }
        paintData.add(stroke);
        invalidate();
    }

    public void setTop(float y) {
        scrollTop = y;
        setTranslationY(y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintData == null) {
            return;
        }
        canvas.save();
        canvas.translate(0, -scrollTop);
        if (paintHeight > 0) {
            canvas.clipRect(0, 0, getWidth(), paintHeight);
        }
        for (int i = 0; i < paintData.size(); i++) {
            drawStroke(canvas, paintData.getJSONObject(i));
        }
        canvas.restore();
    }

    private void drawStroke(Canvas canvas, JSONObject stroke) {
        JSONArray points = stroke.getJSONArray("points");
        if (points == null || points.isEmpty()) {
            return;
        }
        String color = stroke.getString("color");
        paint.setColor(color == null ? Color.BLACK : Color.parseColor(color));
        Float width = stroke.getFloat("width");
        paint.setStrokeWidth(width == null ? 4 : width);
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            JSONArray point = points.getJSONArray(i);
            if (i == 0) {
                path.moveTo(point.getFloatValue(0), point.getFloatValue(1));
            } else {
                path.lineTo(point.getFloatValue(0), point.getFloatValue(1));
            }
        }
        if (points.size() == 1) {
            // a single point is a dot
            canvas.drawPoint(points.getJSONArray(0).getFloatValue(0), points.getJSONArray(0).getFloatValue(1), paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }
}
