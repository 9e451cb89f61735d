/*
 * Draws a horizontal progress bar from two bitmaps: a background image and a fill image inset
 * slightly inside it, with the fill cut off to the right of the current progress. The images come
 * from styled attributes with built-in defaults and are decoded once at construction.
 * onSizeChanged scales them down proportionally when the view is smaller than the background. The
 * bar is centred horizontally and drawn from the top. setProgress takes a whole number from 0 to
 * 100 and redraws the view. recycleBitmaps frees both images, after which the view must not be
 * drawn again.
 */
package org.egret.java.MahjongAndroid.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.run.tpgame.R;

public class LoadingProgressBar extends View {

    /** 控件可见区域宽 */
    private int viewWidth;
    /** 控件可见区域高 */
    private int viewHeight;

    /** 进度条的背景图片 */
    private Bitmap backgroundBitmap;

    /** 进度条当前进度图片 */
    private Bitmap progressBitmap;

    /** 进度条宽 */
    private int progressWidth;
    /** 进度条高 */
    private int progressHeight;

    /** 背景宽 */
    private int barWidth;
    /** 背景高 */
    private int barHeight;

    /** 图片与控件左边的距离 */
    private int offsetX;

    /**
     * One Paint is reused for every draw. onDraw sets a CLEAR transfer mode on it and must reset
     * it before returning, or later background draws would erase instead of paint.
     */
    private Paint paint;

    /** 进度条当前进度 */
    private int progress;

    /** 每1%进度对应的宽度 */
    private int stepWidth;

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, org.egret.java.MahjongAndroid.R.styleable.LoadingProgressBar);
        int backgroundId = typedArray.getResourceId(org.egret.java.MahjongAndroid.R.styleable.LoadingProgressBar_barBackground, R.drawable.icon_bg_update);
        int progressId = typedArray.getResourceId(org.egret.java.MahjongAndroid.R.styleable.LoadingProgressBar_barProgress, R.drawable.icon_progress_update);
        progress = typedArray.getInt(org.egret.java.MahjongAndroid.R.styleable.LoadingProgressBar_progressValue, 0);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundId);
        barWidth = backgroundBitmap.getWidth();
        barHeight = backgroundBitmap.getHeight();
        // Integer division rounds the per-percent width down. For example, a 350-pixel background
        // gives 3 pixels per percent, so 99% reaches 297 pixels and only 100 fills the full width.
        stepWidth = barWidth / 100;

        progressBitmap = BitmapFactory.decodeResource(getResources(), progressId);
        progressWidth = progressBitmap.getWidth();
        progressHeight = progressBitmap.getHeight();

        // A fill as wide or as tall as the background is shrunk to 10 pixels less in that
        // dimension so it fits inside. A smaller fill keeps its size.
        if (progressWidth >= barWidth) {
            progressWidth = barWidth - 10;
        }

        if (progressHeight >= barHeight) {
            progressHeight = barHeight - 10;
        }

        progressBitmap = Bitmap.createScaledBitmap(progressBitmap, progressWidth, progressHeight, true);
    }

    public void recycleBitmaps() {

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }

        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            progressBitmap.recycle();
        }
    }

    public void setProgress(int progress) {
        // Out-of-range values throw rather than clamp, so callers must stay within 0 to 100.
        if (progress < 0 || progress > 100) {
            throw new IllegalArgumentException("进度为0~100");
        }
        this.progress = progress;

        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, offsetX, 0, paint);

        // 进度为0时不显示进度条
        if (progress <= 0) {
            return;
        }

        // 100 maps to the full background width rather than 100 * stepWidth, which can fall short
        // after rounding.
        int progressX = progress >= 100 ? barWidth : progress * stepWidth;

        // The fill and the clearing pass go into a separate layer, so CLEAR erases only the fill
        // and not the background already drawn beneath it.
        int saved = canvas.saveLayer(new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);

        // The fill sits 3 pixels right of the background's left edge and 4 pixels down.
        canvas.drawBitmap(progressBitmap, offsetX + 3, 4, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the layer from the progress position to the bar's right edge, leaving only the
        // fill to the left of that point.
        canvas.drawBitmap(backgroundBitmap, new Rect(100, 0, barWidth, barHeight),
            new Rect(offsetX + progressX, 0, offsetX + barWidth, barHeight), paint);

        paint.setXfermode(null);
        // Restoring the layer composites the trimmed fill onto the background.
        canvas.restoreToCount(saved);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the parent's measure specs as is, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skips repeat calls with an unchanged size, so the bitmaps are not rescaled again.
        if (viewWidth == w && viewHeight == h) {
            return;
        }
        viewWidth = w;
        viewHeight = h;
        Log.e("flz", "mWidth == " + viewWidth + ",    mHeight == " + viewHeight);

        boolean changed = false;
        // 控件宽度小于图片宽度时,以控件宽度为基准等比例缩小图片
        if (viewWidth < barWidth) {
            // Keeps the aspect ratio. For example, a 600x80 background in a 300-pixel-wide view
            // becomes 300x40.
            barHeight = (int)(viewWidth * 1.0 / barWidth * barHeight);
            barWidth = viewWidth;

            changed = true;
            // 控件高度小于图片高度时,以控件高度为基准等比例缩小图片
        } else if (viewHeight < barHeight) {
            barWidth = (int)(viewHeight * 1.0 / barHeight * barWidth);
            barHeight = viewHeight;

            changed = true;
        }

        if (changed) {
            // After scaling, the fill is set 10 pixels smaller than the background in each
            // dimension, and the step width is recomputed, for example 300 / 100 = 3.
            progressWidth = barWidth - 10;
            progressHeight = barHeight - 10;
            stepWidth = barWidth / 100;
            // Scaling starts from the current bitmaps, so each size change rescales an image that
            // may already have been scaled.
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, barWidth, barHeight, true);

            progressBitmap = Bitmap.createScaledBitmap(progressBitmap, progressWidth, progressHeight, true);
        }

        // Centres the bar horizontally. When the view was narrower than the image, barWidth now
        // equals the view width, so the offset is zero.
        offsetX = (w - barWidth) / 2;
    }
}
