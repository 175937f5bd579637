/*
 * Draws the stock analog clock, then draws a short arc tick near the dial edge for each number in
 * a list.
 */
package selmevia.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.AnalogClock;

import java.util.ArrayList;

public class MyAnalogClock extends AnalogClock {

    /**
     * The list is static, so every instance shares it, and setHours on any clock changes what all
     * of them draw.
     */
    private static ArrayList<Integer> hours = new ArrayList<>();
    private Paint arcPaint = new Paint();

    public MyAnalogClock (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHours(ArrayList<Integer> newHours) {
        hours = newHours;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null list, for example from setHours(null), draws only the plain clock.
        if (hours != null) {
            for (int i = 0; i != hours.size(); i++) {
                int hour = hours.get(i);
                float xmargin = (float) this.getWidth() / 24;
                float ymargin = (float) this.getHeight() / 24;

                float lineWidth = (float) this.getWidth() / 30;
                arcPaint.setAntiAlias(true);
                arcPaint.setStyle(Paint.Style.STROKE);
                arcPaint.setStrokeWidth(lineWidth);
                arcPaint.setColor(Color.parseColor("#8800C853"));
                // A value v starts at 6v - 90 - 0.5 degrees and sweeps 1.5 degrees, so 60 steps go
                // once round from the top: 0 sits at 12 o'clock and 15 at 3 o'clock.
                canvas.drawArc(new RectF(xmargin, ymargin, this.getWidth() - xmargin, this.getHeight() - ymargin),
                        (float) (hour * 6 - 90) - 0.5f,
                        1.5f,
                        false, arcPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

}
