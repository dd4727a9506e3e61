package cn.lorrolor.newchatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.chat.ChatSdk;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

/**
 * List view with a pull-to-refresh header.
 */
public class NListView extends ListView
        implements AbsListView.OnScrollListener {

    /** Height by which the header is hidden. */
    public int headerHeight = 200;

    /** Represent the current top visible item. */
    public int firstVisibleItem = -1;

    /** Represent the current bottom visible item. */
    public int lastVisibleItem;

    public ImageView refreshIcon;

    public Context context;
    public RelativeLayout headerLayout;
    public OnRefreshListener refreshListener;
    /**
     * Set on the first touch or move while the list is at the top, so downX and downY keep the
     * start of the gesture. Reset on ACTION_UP or ACTION_CANCEL.
     */
    public boolean pulling;
    public boolean refreshing;
    public float downX;
    public float downY;
    public float lastY;

    public List<ScrollStateListener> scrollListeners = new ArrayList<>();

    /**
     * Listener for scroll state changes and touch-down events.
     */
    public interface ScrollStateListener {
        void onScrollActiveChanged(boolean isScrolling);

        void onTouchDown();
    }

    /**
     * Listener for pull-to-refresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public NListView(Context context) {
        super(context);
        initHeader(context);
    }

    public NListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    /**
     * Notifies the scroll listeners whether the list is scrolling.
     *
     * @param isScrolling true while the list is scrolling.
     */
    private void setScrollState(boolean isScrolling) {
        int s = scrollListeners.size();
        if (s == 0) {
            return;
        }

        for (ScrollStateListener l : scrollListeners) {
            l.onScrollActiveChanged(isScrolling);
        }

    }

    /**
     * Setter for the header state.
     *
     * @param state 1 and 3 hide the header, 2 shows it while refreshing.
     */
    public final void setHeaderState(int state) {
        switch (state) {
            case 1:
            case 3:
                headerLayout.setVisibility(View.GONE);
                // A negative top padding equal to headerHeight hides the header content above the
                // list top.
                headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
                break;
            case 2:
                loadRefreshIcon();
                headerLayout.setVisibility(View.VISIBLE);
                // Fixed padding while refreshing, independent of headerHeight.
                headerLayout.setPadding(0, 24, 0, 20);
                break;
            default:
                break;

        }
    }

    /**
     * Loads the refresh icon.
     */
    public final void loadRefreshIcon() {
        try {
            Glide.with(ChatSdk.appContext)
                    .load(R.drawable.refreshrotate)
                    .into(refreshIcon);
        } catch (Exception e) {
            // Do not log anything.
        }
    }

    /**
     * Notifies the refresh listener, unless a refresh is already running.
     */
    public final void triggerRefresh() {
        // The refreshing flag keeps a second pull from calling onRefresh again until finishRefresh
        // clears it. A null listener means a pull shows the header but notifies nobody.
        if (refreshListener != null && !refreshing) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }

    /**
     * Called when the refresh is finished; hides the header.
     */
    public void finishRefresh() {
        refreshing = false;
        setHeaderState(3);

    }

    /**
     * Initializes the content of the header for the list view.
     *
     * @param context for the header.
     */
    public final void initHeader(Context context) {
        this.context = context;

        int color = context.getResources()
                .getColor(android.R.color.transparent);
        setCacheColorHint(color);

        // Inflated without a parent so that the ListView supplies the layout params when the view
        // is added as a header.
        headerLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.nt_chat_listview_head, null);
        headerLayout.setVisibility(View.GONE);
        refreshIcon = (ImageView) headerLayout
                .findViewById(R.id.nt_iv_anim_pull_refresh);

        headerHeight = 200;

        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);

        headerLayout.invalidate();
        // The header takes adapter position 0, so firstVisibleItem == 0 means the header row is at
        // the top.
        addHeaderView(headerLayout);
        // The list is its own scroll listener. Replacing it through setOnScrollListener would stop
        // position tracking and the scroll-state notifications.
        setOnScrollListener(this);
    }

    /**
     * Broadcast the touch down.
     */
    public final void dispatchTouchDown() {
        int s = scrollListeners.size();
        if (s == 0) {
            return;
        }

        for (ScrollStateListener l : scrollListeners) {
            l.onTouchDown();
        }
    }

    /**
     * Getter for the first visible item position.
     *
     * @return Returns the first visible item position.
     */
    public int getFirstVisiableItemPosition() {
        return firstVisibleItem;
    }

    /**
     * Getter for last visible item position.
     *
     * @return Returns the index of the last visible item position.
     */
    public int getLastVisiableItemPosition() {
        return lastVisibleItem;
    }

    @Override
    public void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (Exception e) {
            // Do not log.
        }
    }

    @Override
    public void onScroll(AbsListView view, int mFirstVisiableItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = mFirstVisiableItem;
        // This is one past the last visible position. For example, first 5 with 4 visible gives 9,
        // while the last shown position is 8.
        this.lastVisibleItem = mFirstVisiableItem + visibleItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Stopped scrolling.
                setScrollState(false);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // On scrolling.
                setScrollState(true);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                // Flinging.
                setScrollState(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // firstVisibleItem stays -1 until the first onScroll callback, so no pull starts
                // before then.
                if (firstVisibleItem == 0) {
                    if (!pulling) {
                        pulling = true;
                        downY = event.getY();
                        downX = event.getX();
                    }
                }

                // finger down.
                dispatchTouchDown();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (firstVisibleItem == 0) {
                    if (!pulling) {
                        pulling = true;
                        downY = event.getY();
                        downX = event.getX();
                    }
                }
                // The header follows the finger at half the distance.
                if (pulling) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                float nowY = event.getY();
                // Both branches give minus headerHeight plus half the drag. A 300 px drag gives
                // -200 + 150 = -50, so the header becomes partly visible.
                if (nowY - lastY > 0) {
                    headerLayout.setPadding(0, (int) (-1
                            * headerHeight + (nowY - downY) / 2), 0, 0);
                } else {
                    headerLayout.setPadding(0, (int) ((nowY - downY) / 2
                            - headerHeight), 0, 0);
                }

                lastY = nowY;

            }
            break;
            case MotionEvent.ACTION_UP: {
                float upY = event.getY();
                float upX = event.getX();
                // Compares signed deltas. A downward drag only counts as vertical when it exceeds
                // the rightward drag.
                boolean vertical = (upY - downY) > (upX - downX);

                // With headerHeight 200, a refresh needs a downward drag of at least 400 px while
                // the header row is at the top.
                if (vertical && (upY - downY) / 2 >= headerHeight
                        && firstVisibleItem == 0) {
                    setHeaderState(2);
                    triggerRefresh();
                } else {
                    setHeaderState(1);
                }

                pulling = false;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                setHeaderState(1);
                pulling = false;
            }
            break;
            default:
                break;
        }

        // Every event still reaches ListView, so normal scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(event);
    }

    /**
     * Adds a scroll state listener.
     *
     * @param listener the listener to add.
     */
    public void setOnScollListener(ScrollStateListener listener) {
        // Listeners are appended without a duplicate check, so a listener added twice is notified
        // twice.
        scrollListeners.add(listener);
    }

    /**
     * Setter for the refresh listener.
     *
     * @param refreshListenerParam the listener to notify on refresh.
     */
    public void setonRefreshListener(OnRefreshListener refreshListenerParam) {
        this.refreshListener = refreshListenerParam;
    }
}
