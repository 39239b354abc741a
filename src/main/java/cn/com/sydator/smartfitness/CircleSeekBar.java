/*
 * Draws a grey ring with an arc and a round thumb whose length follows mProgress out of 3600, and
 * turns touch positions into progress. Touches update progress and call the listener, setProgress
 * from code redraws without calling it, and a disabled view ignores touches.
 */
package cn.com.sydator.smartfitness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round time dial. Progress is in seconds, and one full turn clockwise from 12 o'clock is 60
 * minutes.
 */
public class CircleSeekBar extends View {
    private static final int MAX_PROGRESS = 3600;

    private Paint mBackPaint;
    private Paint mFrontPaint;
    private Paint mThumbPaint;
    private RectF mRect = new RectF();
    private float mStrokeWidth;
    private int mProgress;
    private OnSeekBarChangeListener mListener;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, so at density 2.0 the stroke is 16 px. It must be set before
        // newRingPaint runs, because that copies it into each paint.
        mStrokeWidth = 8 * getResources().getDisplayMetrics().density;
        mBackPaint = newRingPaint(Color.rgb(230, 230, 230));
        mFrontPaint = newRingPaint(Color.argb(221, 189, 222, 30));
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(mFrontPaint.getColor());
    }

    private Paint newRingPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        return paint;
    }

    public void setProgressFrontColor(int color) {
        mFrontPaint.setColor(color);
        mThumbPaint.setColor(color);
        invalidate();
    }

    /** Stores the progress (seconds) and redraws; the listener is not called. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by one stroke width so the thumb, whose radius is also the stroke width, stays
        // inside the view: a 200 by 300 px view with a 16 px stroke gives r = 84.
        float r = Math.min(cx, cy) - mStrokeWidth;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, mBackPaint);

        // Progress 900 gives 90 degrees. drawArc's -90 start is 12 o'clock, and the thumb sits at
        // sweep - 90 in canvas angles, here 0 radians, which is the 3 o'clock point.
        float sweep = 360f * mProgress / MAX_PROGRESS;
        canvas.drawArc(mRect, -90, sweep, false, mFrontPaint);
        double end = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + r * (float) Math.cos(end), cy + r * (float) Math.sin(end),
                mStrokeWidth, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled while a mode runs.
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed, so this view gets none of the rest of
            // the gesture.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch();
                }
                setProgressFromTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch();
                }
                break;
        }
        // Returning true keeps the gesture's move and up events coming to this view.
        return true;
    }

    /** Angle 0 at 12 o'clock, growing clockwise; a full turn is MAX_PROGRESS seconds. */
    private void setProgressFromTouch(float x, float y) {
        // atan2 of (dx, -dy) with screen y pointing down: a touch right of centre gives 90 degrees
        // and progress 900, one below gives 180 and 1800, and one to the left gives -90, raised to
        // 270 and 2700. Rounding keeps results from 0 to 3600.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            angle += 360;
        }
        mProgress = (int) Math.round(angle / 360 * MAX_PROGRESS);
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(mProgress);
        }
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}
