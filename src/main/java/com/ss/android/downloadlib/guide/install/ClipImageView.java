/*
 * An ImageView that can clip its own drawing to a rounded rectangle the size of the view. Each
 * constructor calls init to create the reused path, rectangle and paint. setRoundRadius or
 * setRadius supply the corner radii, setClip turns clipping on, and onDraw rebuilds the clip path
 * on every frame before the normal image drawing.
 */
package com.ss.android.downloadlib.guide.install;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.umeng.download.pro.PackageUtils;

public class ClipImageView extends ImageView {

    /**
     * Reused on every draw; reset first so the shapes of earlier frames do not pile up.
     */
    private Path path;

    private RectF rect;

    private Paint paint;

    private boolean clip;

    /**
     * Eight values as x/y pairs, one pair per corner, in the order Path.addRoundRect expects.
     */
    private float[] radii;

    @Override
    protected void onDraw(Canvas canvas) {
        if (clip) {
            // If no radii have been set, the path stays empty after the reset.
            path.reset();
            rect.set(0, 0, getWidth(), getHeight());
            if (null != radii) {
                path.addRoundRect(rect, radii, Path.Direction.CW);
            }
            // Adds anti-aliasing and bitmap filtering to the canvas and clears no flags.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    protected void init(Context context) {
        path = new Path();
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(PackageUtils.dipToPx(context, 0.5f));
        paint.setColor(Color.parseColor(decodeString("").intern()));
    }

    /**
     * A radius of 0 or less is ignored and any earlier radii stay. For example, 12 gives all eight
     * entries the value 12.
     */
    public void setRoundRadius(int radius) {
        if (radius > 0) {
            setRadius(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        }
    }

    /**
     * Arrays that are null or not exactly eight long are dropped without an error. The stored
     * reference is the caller's own array.
     */
    public void setRadius(float[] radius) {
        if (null == radius || radius.length != 8) {
            return;
        }
        this.radii = radius;
    }

    public ClipImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only stores the flag; it takes effect on the next draw.
     */
    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Uses the same position-modulo-4 XOR and inversion scheme as the other helpers, with its own
     * constants.
     */
    private static String decodeString(String string) {
        StringBuilder result = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    chars[i] ^= 0x59f8a;
                    break;
                case 1:
                    chars[i] ^= 0x5a1a5ee0;
                    break;
                case 2:
                    chars[i] ^= 0xd5ab2062;
                    break;
                default:
                    chars[i] = (char) ~chars[i];
            }
            result.append(chars[i]);
        }
        return result.toString();
    }

}
