/*
 * Lets a grid report the full height of its content when it sits inside a scrolling parent. With
 * expandToContent true, onMeasure replaces the parent's height limit with a very large AT_MOST
 * bound, so GridView measures every row rather than just the visible part.
 */
package selmevia.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, with expandToContent set, measures tall enough to show every row, so it can
 * sit inside a scrolling parent (MiniMonthView's day grid).
 */
public class ExpandableHeightGridView extends GridView {
    public boolean expandToContent = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expandToContent) {
            // The largest size a measure spec can carry, so the grid reports its full height.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // AT_MOST rather than EXACTLY lets GridView settle on the height its rows actually
            // need, not the huge bound itself.
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
