/*
 * Crop editor view: it lets editor.drawEffects paint into a crop rectangle and marks that
 * rectangle on screen. Each edge's inset is kept as a fraction of the view's width or height,
 * starting at 0.1. onDraw rebuilds the on-screen rectangle from imageRect and those fractions on
 * every draw, then shades the area outside it, outlines it, and adds eight rotated handles and
 * four rule-of-thirds marks. getCropRect applies the same fractions to the source bitmap's pixel
 * size, so the on-screen and bitmap crops stay proportional. setInset turns pixel insets back into
 * fractions against the current view size.
 */
package com.cybera.pixeq.fx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cybera.pixeq.curve.PixelUtils;
import com.cybera.pixeq.free.R;

public class Cropper extends View {
    /**
     * The crop rectangle in view coordinates, rebuilt on every onDraw.
     */
    final Rect rect = new Rect();
    /**
     * Filled by PixelUtils.fitCropRect from the drawing rect and the bitmap, and used as the base
     * the insets shrink. When there is no bitmap it keeps its previous value, which starts out as
     * an empty rect.
     */
    final Rect imageRect = new Rect();
    CropSizeUpdater sizeUpdater;

    EffectFragment editor;
    private Paint strokePaint = new Paint();
    private Paint shadePaint = new Paint();
    private Rect drawingRect = new Rect();
    /**
     * Indexed by Edge ordinal. Edges whose isHorizontal is true measure against the view width,
     * the others against its height.
     */
    private float[] fractions = new float[Edge.values().length];
    Runnable sizeTextUpdate = new CropUpdateTask(this);
    private Bitmap handleBitmap;
    private Matrix baseMatrix = new Matrix();
    private Matrix handleMatrix = new Matrix();
    /**
     * Half the handle bitmap's width, used to centre the bitmap on its anchor point.
     */
    private float handleHalf;
    /**
     * Scales the bitmap's half-width to 12dp, so each handle is about 24dp wide. For example, a
     * 48px bitmap at density 3 gives 36 / 24 = 1.5.
     */
    private float handleScale;
    /**
     * Reused for every corner mark, so drawing the marks allocates no arrays.
     */
    private float[] lineBuffer = new float[8];
    private View.OnTouchListener touchListener = new CropTouchListener(this);

    public Cropper(Context context) {
        super(context);
        init(context);
    }

    public Cropper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Cropper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(3);
        shadePaint.setColor(Color.BLACK);
        // Alpha 180 of 255 darkens the area outside the crop while leaving it visible.
        shadePaint.setAlpha(180);
        for (Edge edge : Edge.values()) {
            fractions[edge.ordinal()] = 0.1f;
        }
        setOnTouchListener(touchListener);
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.size_adjust);
        if (handleBitmap != null) {
            handleHalf = handleBitmap.getWidth() / 2f;
            float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.getResources().getDisplayMetrics());
            handleScale = h / handleHalf;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = editor != null ? editor.sourceBitmap : null;
        this.getDrawingRect(drawingRect);
        rect.set(drawingRect);
        rect.bottom = drawingRect.bottom;
        rect.right = drawingRect.right;
        rect.left = drawingRect.left;
        rect.top = drawingRect.top;
        if (bitmap != null) {
            PixelUtils.fitCropRect(rect, bitmap, imageRect);
        }
        // From here the crop starts from imageRect, so the drawing-rect values copied above only
        // act as input to fitCropRect.
        rect.set(imageRect);
        // Each inset is the edge fraction times the view dimension. With a view width of 1000 and
        // fraction 0.1, the crop comes 100px in from the left.
        rect.bottom -= getInset(Edge.BOTTOM);
        rect.right -= getInset(Edge.RIGHT);
        rect.left += getInset(Edge.LEFT);
        rect.top += getInset(Edge.TOP);
        if (editor != null) {
            editor.drawEffects(canvas, rect);
        }
        // The left and right bands span the full height, while the top and bottom bands span only
        // the crop's columns, so the four shaded areas never overlap.
        canvas.drawRect(0, 0, rect.left - 1, drawingRect.bottom, shadePaint);
        canvas.drawRect(rect.right, 0, drawingRect.right, drawingRect.bottom, shadePaint);
        canvas.drawRect(rect.left - 1, 0, rect.right, rect.top, shadePaint);
        canvas.drawRect(rect.left - 1, rect.bottom, rect.right, drawingRect.bottom, shadePaint);
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, strokePaint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, strokePaint);
        canvas.drawLine(rect.right, rect.bottom, rect.left, rect.bottom, strokePaint);
        canvas.drawLine(rect.left, rect.bottom, rect.left, rect.top, strokePaint);
        // Corner handles are turned ±45 degrees, top and bottom midpoints 90, and left and right
        // midpoints 0.
        drawHandle(canvas, rect.left, rect.top, 45);
        drawHandle(canvas, rect.left + rect.width() / 2f, rect.top, 90);
        drawHandle(canvas, rect.right, rect.top, -45);
        drawHandle(canvas, rect.left, rect.top + rect.height() / 2f, 0);
        drawHandle(canvas, rect.right, rect.top + rect.height() / 2f, 0);
        drawHandle(canvas, rect.left, rect.bottom, -45);
        drawHandle(canvas, rect.left + rect.width() / 2f, rect.bottom, 90);
        drawHandle(canvas, rect.right, rect.bottom, 45);
        // rule-of-thirds corner marks inside the crop area
        float centerX = rect.width() / 3f;
        // The marks sit on the four crossings of the third lines. Their arm length s is 1/32 of
        // the smaller view side, for example 20px on a 640px-wide view.
        float centerY = rect.height() / 3f;
        float x0 = rect.left + centerX;
        float y0 = rect.top + centerY;
        float s = Math.min(getWidth(), getHeight()) / 32f;
        drawCorner(canvas, x0, y0, s, s);
        drawCorner(canvas, x0 + centerX, y0, -s, s);
        drawCorner(canvas, x0, y0 + centerY, s, -s);
        drawCorner(canvas, x0 + centerX, y0 + centerY, -s, -s);
    }

    private void drawHandle(Canvas canvas, float x, float y, float degrees) {
        // Order matters: centre the bitmap on the origin, scale it, rotate it about that centre,
        // and only then move it to (x, y). Moving it earlier would rotate it around the canvas
        // origin.
        handleMatrix.set(baseMatrix);
        handleMatrix.postTranslate(-handleHalf, -handleHalf);
        handleMatrix.postScale(handleScale, handleScale);
        handleMatrix.postRotate(degrees);
        handleMatrix.postTranslate(x, y);
        canvas.drawBitmap(handleBitmap, handleMatrix, strokePaint);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        // Two segments, (x+dx, y)-(x, y) and (x, y)-(x, y+dy), form an L with its corner at (x,
        // y). The signs of dx and dy make each arm point toward the crop centre.
        float[] lines = lineBuffer;
        lines[0] = x + dx;
        lines[1] = y;
        lines[4] = x;
        lines[2] = x;
        lines[5] = y;
        lines[3] = y;
        lines[6] = x;
        lines[7] = y + dy;
        canvas.drawLines(lines, strokePaint);
    }

    /**
     * Stores the inset as a fraction of the current view width or height. The view therefore needs
     * a non-zero size when this is called.
     */
    public final void setInset(Edge edge, int inset) {
        fractions[edge.ordinal()] = inset / (float) getDimension(edge);
    }

    /**
     * Converts the stored fraction back to pixels for the current view size. For example, 0.25 ×
     * 800 gives 200.
     */
    public final int getInset(Edge edge) {
        return Math.round(fractions[edge.ordinal()] *
                getDimension(edge));
    }

    /**
     * Uses the same fraction against the bitmap's width or height. A null bitmap gives 0.
     */
    private int getBitmapInset(Edge edge, Bitmap bitmap) {
        float fraction = fractions[edge.ordinal()];
        int length = bitmap == null ? 0 : edge.isHorizontal() ?
                bitmap.getWidth() : bitmap.getHeight();
        return Math.round(fraction * length);
    }

    private int getDimension(Edge edge) {
        return edge.isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * Requires editor and its sourceBitmap. The given rect is filled in place, or a new one is
     * made when null; 0.1 per edge on 2000x1500 gives (200, 150, 1800, 1350).
     */
    public final Rect getCropRect(Rect rect) {
        Bitmap bitmap = editor.sourceBitmap;
        rect = rect == null ? new Rect() : rect;
        rect.set(
                getBitmapInset(Edge.LEFT, bitmap),
                getBitmapInset(Edge.TOP, bitmap),
                bitmap.getWidth() - getBitmapInset(Edge.RIGHT, bitmap),
                bitmap.getHeight() - getBitmapInset(Edge.BOTTOM, bitmap)
        );
        return rect;
    }
}
