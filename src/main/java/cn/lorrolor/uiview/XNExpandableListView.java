package cn.lorrolor.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The phrase book's expandable list (SolveMexActivity). Inside a scrolling parent it measures to
 * the full height of its rows instead of collapsing to one row; elsewhere it behaves as a plain
 * ExpandableListView.
 */
public class XNExpandableListView extends ExpandableListView {

    public XNExpandableListView(Context context) {
        super(context);
    }

    public XNExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XNExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
