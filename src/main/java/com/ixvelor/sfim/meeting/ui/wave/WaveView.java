/*
 * Draws expanding circles centered in the view, each one fading as it grows. start() sets running
 * and fires a ticker Runnable that adds a Wave and reposts itself every interval ms. onDraw()
 * paints each live wave with the shared Paint, drops waves older than duration, and schedules
 * another frame every 10 ms while any waves remain. Each Wave stores only its start time and
 * derives its radius and alpha from the view's current duration, radii and interpolator.
 */
package com.ixvelor.sfim.meeting.ui.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 水波纹效果的自定义控件
 */
public class WaveView extends View {
    private List<Wave> waves   = new ArrayList<>();

    private long  duration     = 2000;
    private int   interval     = 500;
    private float initialRadius;
    private float maxRadius;
    /**
     * Fraction of the smaller view side used as the maximum diameter. It applies only at the next
     * onSizeChanged, and it is ignored once setMaxRadius has been called.
     */
    private float maxRadiusRate = 0.85f;

    private boolean running;
    /**
     * Set by setMaxRadius so that later size changes keep the explicit radius.
     */
    private boolean maxRadiusSet;
    private long lastWaveTime;
    private Runnable ticker    = new Runnable() {
                                   public void run() {
                                       if (running) {
                                           addWave();
                                           postDelayed(ticker, interval);
                                       }
                                   };
                               };

    private Interpolator interpolator = new LinearInterpolator();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 加入一个波纹 */
    private void addWave() {
        long now = System.currentTimeMillis();
        // Throttles additions: with interval 500, a call 300 ms after the last wave adds nothing.
        if (now - lastWaveTime < interval) return;
        Wave w = new Wave();
        waves.add(w);
        invalidate();
        lastWaveTime = now;
    }

    /** 启动波纹 */
    public void start() {
        if (!running) {
            running = true;
            ticker.run();
        }
    }

    /** 画波纹 */
    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Wave> it = waves.iterator();
        while (it.hasNext()) {
            Wave w = it.next();
            float radius = w.getRadius();
            long now = System.currentTimeMillis();
            if (now - w.startTime < duration) {
                paint.setAlpha(w.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                it.remove();
            }
        }
        if (waves.size() > 0) {
            // Frames stop once the last wave expires, until the ticker adds another.
            postInvalidateDelayed(10);
        }
    }

    /** 初始化波纹的最大半径 */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // Example: a 400 x 300 view with rate 0.85 gives 300 * 0.85 / 2 = 127.5.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    /** 设置波纹颜色 */
    public void setColor(int color) {
        paint.setColor(color);
    }

    /** 设置动画持续时长 */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** 设置波纹初始半径 */
    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    /** 设置渐变函数 */
    public void setInterpolator(Interpolator i) {
        this.interpolator = i;
        // Null falls back to linear so Wave never dereferences a null interpolator.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    /** 设置波纹的最大半径 */
    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
        this.maxRadiusSet = true;
    }

    /** 设置波纹最大半径的比例 [0-1] */
    public void setMaxRadiusRate(float rate) {
        this.maxRadiusRate = rate;
    }

    /** 设置波纹产生的时间间隔, ms */
    public void setSpeed(int speed) {
        this.interval = speed;
    }

    /** 设置样式 */
    public void setStyle(Paint.Style s) {
        paint.setStyle(s);
    }

    private class Wave {
        private long startTime = System.currentTimeMillis();

        float getRadius() {
            long now = System.currentTimeMillis();
            // Elapsed fraction of duration. With duration 2000 and 500 ms elapsed, rate is 0.25,
            // so a linear interpolator puts the radius a quarter of the way from initialRadius to
            // maxRadius.
            float rate = (now - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(rate) * (maxRadius - initialRadius);
        }

        int getAlpha() {
            // Turns the radius back into a 0..1 fraction and interpolates it again. With the
            // linear default, the 0.25 case gives alpha (int)(255 - 63.75) = 191.
            float rate = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - interpolator.getInterpolation(rate) * 255);
        }
    }
}
