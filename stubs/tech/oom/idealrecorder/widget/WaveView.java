// Replacement for the IdealRecorder library's WaveView (not the real library): a View that keeps
// the most recent samples given to addData and draws them as a waveform line around the middle.
package tech.oom.idealrecorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private static final int CAPACITY = 1000;
    private final short[] samples = new short[CAPACITY];
    private int count;   // samples held (<= CAPACITY)
    private int next;    // ring position of the next write
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private final Path path = new Path();

    public WaveView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        wavePaint.setColor(0xFF3D8BFF);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(Math.max(1f, 1.5f * density));
        axisPaint.setColor(0x553D8BFF);
        axisPaint.setStrokeWidth(Math.max(1f, density / 2));
    }

    /** Appends one sample (the oldest drops out once the view holds CAPACITY) and redraws. */
    public void addData(short sample) {
        synchronized (samples) {
            samples[next] = sample;
            next = (next + 1) % CAPACITY;
            if (count < CAPACITY) count++;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float left = getPaddingLeft();
        float mid = getPaddingTop() + h / 2f;
        canvas.drawLine(left, mid, left + w, mid, axisPaint);
        path.reset();
        synchronized (samples) {
            if (count < 2) return;
            int first = (next - count + CAPACITY) % CAPACITY;
            float step = (float) w / (CAPACITY - 1);         // newest sample at the right edge
            float x = left + w - (count - 1) * step;
            for (int i = 0; i < count; i++, x += step) {
                float y = mid - samples[(first + i) % CAPACITY] / 32768f * (h / 2f);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, wavePaint);
    }
}
