/*
 * ImageView that clips its drawing to a circle when the view is nearly square, and to a rounded
 * rectangle with fully rounded ends otherwise.
 */
package com.velvavan.PhotoAvatarAU;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LensView extends ImageView {
    final Path path;
    RectF rect;

    public LensView(Context context) {
        super(context);
        path = new Path();
        rect = new RectF();
    }

    public LensView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	float w = getWidth()
    	    , h = getHeight()
    	    , cx = w * 0.5f
    	    , cy = h * 0.5f
    	    , circleRadius = w * 0.5f * 0.9f;
    	boolean roundrect = false;
    	// A view counts as nearly square when neither side exceeds the other by more than 10%; a
    	// 200x100 view gives 200 > 110, so it takes the rounded rectangle.
    	if ((w > (h*1.1f)) || (w*1.1f < h)) roundrect = true;
        path.reset();
        if (!roundrect) path.addCircle(cx, cy, circleRadius, Path.Direction.CW);
        else {
        	rect.set(w*0.02f, h*0.05f, w*0.98f, h*0.95f);
        	path.addRoundRect(rect, h*0.5f, h*0.5f, Path.Direction.CW);
        }
        // The clip is set before super.onDraw so the image itself is drawn inside the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
