/*
 * Interactive 3x3 pattern pad. On the first onDraw it decodes the three dot bitmaps and lays out
 * the grid from the view size. Touches then select dots in the order the finger crosses them, and
 * a line joins them; while the finger is away from a dot, the line runs on to the finger. On
 * lift-off with at least one dot selected, it reports the pattern to OnCompleteListener as the
 * digits of the dot indices. Callers can flash the trace red with showErrorState or block input
 * with setTouchEnable.
 */
package com.ixvelor.sfim.pattern.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.pattern.model.PatternPoint;
import com.ixvelor.sfim.pattern.model.TmpPasswordHolder;
import com.ixvelor.sfim.pattern.util.HitTestUtil;

import java.util.ArrayList;
import java.util.List;

public class TrackActionForPasswordView extends View {

    // bitmaps
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private Bitmap errorBitmap;

    public interface OnCompleteListener {
        public void onComplete(String password);
    }

    /**
     * Each cell holds a dot's top-left corner, its state and its row-major index from 0 to 8; the
     * cells stay null until initPoints runs.
     */
    private PatternPoint[][] points = new PatternPoint[3][3];
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float pointSize = 0;
    private boolean initialized = false;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Dots in the order they were touched, each at most once; this is the digit order of the
     * reported pattern.
     */
    private List<PatternPoint> selectedPoints;
    private boolean touching = false;
    private OnCompleteListener completeListener;
    /**
     * Fewest dots that give a non-empty pattern string. Shorter traces are still reported, but as
     * an empty string with pointSizeFlag 1.
     */
    private int minLength = 5;

    private int lineAlpha = 100;
    /**
     * Set on each report: 1 when the trace had fewer than minLength dots, 0 otherwise.
     */
    public int pointSizeFlag = 0;
    private boolean errorState = false;
    private boolean touchEnabled = true;

    public TrackActionForPasswordView(Context context) {
        super(context);
        selectedPoints = new ArrayList<PatternPoint>();
    }

    public TrackActionForPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPoints = new ArrayList<PatternPoint>();
    }

    public TrackActionForPasswordView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        selectedPoints = new ArrayList<PatternPoint>();
    }

    // 0: not selected, 1: selected, 2: selected earlier (not the last point)
    private int getPointState(PatternPoint point) {
        // A selected dot gives 1 while two or fewer dots are chosen, or when it is the last one
        // added; e.g. with [0, 1, 4] selected, dot 4 gives 1 and dot 1 gives 2.
        if (selectedPoints.contains(point)) {
            if (selectedPoints.size() <= 2 || selectedPoints.get(selectedPoints.size() -1).index == point.index) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Scans the rows top to bottom and returns the first dot that HitTestUtil.isInSquare accepts
     * for the touch, passing pointSize; returns null when none does.
     */
    private PatternPoint findPointAt(float x, float y) {
        for (int i = 0; i < points.length; ++i)
            for (int j = 0; j < points[i].length; ++j) {
                PatternPoint p = points[i][j];
                if (p != null && HitTestUtil.isInSquare(p.x, p.y, pointSize, x, y)) {
                    return p;
                }
            }
        return null;
    }

    private void drawPattern(Canvas canvas) {
        if (selectedPoints.size() > 0) {
            int originalAlpha = paint.getAlpha();
            paint.setAlpha(lineAlpha);
            PatternPoint previousPoint = selectedPoints.get(0);
            for (int i = 1; i < selectedPoints.size(); ++i) {
                PatternPoint point = selectedPoints.get(i);
                drawSegment(canvas, previousPoint, point);
                previousPoint = point;
            }
            // While the finger is off every dot, the line continues from the last selected dot to
            // the stored finger position.
            if (drawingToTouch) {
                drawSegment(canvas, previousPoint, new PatternPoint((int) touchX,
                        (int) touchY));
            }
            paint.setAlpha(originalAlpha);
            lineAlpha = paint.getAlpha();
        }

        for (int i = 0; i < points.length; ++i)
            for (int j = 0; j < points[i].length; ++j) {
                PatternPoint p = points[i][j];
                // Dots are drawn after the lines, so the bitmaps cover the line ends.
                Bitmap bitmap = normalBitmap;
                if (p.state == 1) {
                    bitmap = selectedBitmap;
                } else if (p.state == 2) {
                    bitmap = errorBitmap;
                }
                canvas.drawBitmap(bitmap, p.x, p.y, paint);
            }
    }

    /**
     * Reaches each dot's centre by adding half of pointSize to both corner coordinates. The stroke
     * is the canvas width divided by 60 in integer division, e.g. 10 px for 600, and it turns red
     * while errorState is set.
     */
    private void drawSegment(Canvas canvas, PatternPoint p1, PatternPoint p2) {
        Paint linePaint = new Paint();
        if (errorState) {
            linePaint.setColor(getResources().getColor(R.color.red_FF5157));
        } else {
            linePaint.setColor(getResources().getColor(R.color.blue_199CFF));
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(canvas.getWidth() / 60);
        canvas.drawLine(p1.x + pointSize / 2, p1.y + pointSize / 2, p2.x + pointSize / 2, p2.y + pointSize / 2,
                linePaint);
    }

    /**
     * Last finger position away from any dot, used when drawingToTouch asks for a trailing line.
     */
    float touchX, touchY;
    boolean drawingToTouch;

    private void addSelectedPoint(PatternPoint point) {
        selectedPoints.add(point);
    }

    private void initPoints() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_pattern_circle_normal);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pattern_cicle_pressed);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pattern_error_pressed);
        // E.g. a 600 by 600 view with 120 px bitmaps puts columns at x 0, 240 and 480 and rows at
        // the same y values; the vertical offsets also use the bitmap width.
        float width = normalBitmap.getWidth() / 2;
        float right = normalBitmap.getWidth();
        float bottom = normalBitmap.getWidth();
        int checkLength = normalBitmap.getWidth() / 3;

        points[0][0] = new PatternPoint(0, 0);
        points[0][1] = new PatternPoint(viewWidth / 2f - width, 0);
        points[0][2] = new PatternPoint(viewWidth - right, 0);
        points[1][0] = new PatternPoint(0, viewHeight / 2f - width);
        points[1][1] = new PatternPoint(viewWidth / 2f - width, viewHeight / 2f
                - width);
        points[1][2] = new PatternPoint(viewWidth - right, viewHeight / 2f
                - width);
        points[2][0] = new PatternPoint(0, viewHeight - bottom);
        points[2][1] = new PatternPoint(viewWidth / 2f - width, viewHeight
                - bottom);
        points[2][2] = new PatternPoint(viewWidth - right, viewHeight - bottom);

        int index = 0;
        for (PatternPoint[] row : points)
            for (PatternPoint column : row) {
                column.index = index;
                index++;
            }

        pointSize = normalBitmap.getHeight();
        initialized = true;
    }

    /**
     * Index digits in touch order, e.g. an L shape from top-left down and then across gives
     * "03678". Returns "" when fewer than minLength dots are selected.
     */
    private String getSelectedPassword() {
        if (selectedPoints.size() >= this.minLength) {
            StringBuffer buffer = new StringBuffer();
            for (PatternPoint p : selectedPoints) {
                buffer.append(p.index);
            }
            return buffer.toString();
        } else {
            return "";
        }
    }

    private String getTMPPassword() {
        return TmpPasswordHolder.getTmpPassword();
    }

    /**
     * Resets only the selected dots' states and empties the list; errorState is left unchanged.
     */
    public void clearPattern() {
        for (PatternPoint p : selectedPoints) {
            p.state = 0;
        }
        selectedPoints.clear();
        postInvalidate();
    }

    /**
     * True only for a non-empty pwd equal to the pattern held in TmpPasswordHolder.
     */
    public boolean checkPassword(String pwd) {
        return !TextUtils.isEmpty(pwd) && pwd.equals(this.getTMPPassword());
    }

    /**
     * 显示错误状态，供外部调用
     */
    public void showErrorState() {
        // While errorState is true, onTouchEvent rejects input, so the red trace stays visible for
        // the full second before the delayed clear.
        errorState = true;
        for (PatternPoint point : selectedPoints) {
            point.state = 2;
        }
        postInvalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPattern();
                errorState = false;
            }
        }, 1000);
    }

    public void saveTmpPassword(String pwd) {
        TmpPasswordHolder.setTmpPassword(pwd);
    }

    public int getPasswordMinLength() {
        return this.minLength;
    }

    public int getPointSizeFlag() {
        return this.pointSizeFlag;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!initialized)
            initPoints();
        drawPattern(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false rejects the whole gesture while the error trace shows or while input is
        // disabled.
        if (errorState) {
            return false;
        }
        if (!touchEnabled) {
            return false;
        }
        // Reset on every event; the MOVE branch and the selection step set it again when a
        // trailing line should be drawn.
        drawingToTouch = false;

        float x = event.getX();
        float y = event.getY();

        PatternPoint point = null;

        boolean finished = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern, and a drag only counts if it begins on a
                // dot.
                clearPattern();
                point = findPointAt(x, y);
                if (point != null)
                    touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    point = findPointAt(x, y);
                    if (point == null) {
                        drawingToTouch = true;
                        touchX = x;
                        touchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A dot under the lift point is not added, because the selection step below is
                // skipped once finished is true.
                point = findPointAt(x, y);
                finished = true;
                touching = false;
                break;
        }

        // A dot touched for the first time is selected, and passing back over an earlier dot keeps
        // the line running to the finger. The last dot, state 1, changes nothing.
        if (!finished && touching && point != null) {
            int pointState = getPointState(point);
            if (pointState == 2) {
                drawingToTouch = true;
                touchX = x;
                touchY = y;
            } else if (pointState == 0) {//如果没选中，就选中
                point.state = 1;
                addSelectedPoint(point);
            }
        }

        if (finished) {
            // An empty selection, such as a drag that starts off every dot, reports nothing. A
            // short trace reports "" with flag 1, and a long enough one reports its digits with
            // flag 0.
            if (selectedPoints.size() < this.minLength && selectedPoints.size() > 0) {
                this.setPointSizeFlag(1);
                if (this.completeListener != null) {
                    this.completeListener.onComplete(getSelectedPassword());
                }
            } else if (this.completeListener != null && selectedPoints.size() >= this.minLength) {
                this.setPointSizeFlag(0);
                this.completeListener.onComplete(getSelectedPassword());
            }
        }

        postInvalidate();
        return true;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setPasswordMinLength(int length) {
        this.minLength = length;
    }

    public void setPointSizeFlag(int length) {
        this.pointSizeFlag = length;
    }

    /**
     * Used to block drawing after a lockout; false makes onTouchEvent reject every event.
     */
    public void setTouchEnable(boolean enable){
        this.touchEnabled = enable;
    }
}
