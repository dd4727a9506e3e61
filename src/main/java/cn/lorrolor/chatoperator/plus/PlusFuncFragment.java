/*
 * Shows the registered chat plus functions as a paged grid of four columns by two rows, with one
 * dot per page. loadData pulls entries from ChatSdk, keeps those of type 1, splits them into pages
 * of eight, and then calls initData. initData builds one GridView and adapter per page, then the
 * dots and the ViewPager. The fields allItems, pageItems, pageViews and gridAdapters are shared by
 * these steps and rebuilt together on each reload. A click maps the current page and grid position
 * to an item and dispatches its title to PlusFunctionHandler.
 */
package cn.lorrolor.chatoperator.plus;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ToastManager;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.funcplus.ViewPagerAdapter;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat2.ChatSdk;

import chat.plus.PlusFunctionHandler;
import chat.plus.FunctionPlusAdapter;
import chat.plus.FunctionItem;

public class PlusFuncFragment extends BaseChatExtensionFragment {
    
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    /**
     * Items per page: with 4 columns and 2 rows, a page holds 8 entries.
     */
    private static final int PAGE_CAPACITY = COLUMNS * ROWS;

    /**
     * A CopyOnWriteArrayList, so loadData can remove entries while iterating over it.
     */
    public final List<FunctionItem> allItems = new CopyOnWriteArrayList<>();
    public final List<List<FunctionItem>> pageItems = new ArrayList<>();
    public final List<FunctionPlusAdapter> gridAdapters = new ArrayList<>();
    public final List<View> pageViews = new ArrayList<>();
    public LinearLayout indicatorLayout;
    public ViewPager viewPager;
    /**
     * Index of the page shown; the click listener uses it to pick the adapter from gridAdapters.
     */
    public int currentPage;

    /**
     * Set once createContentView has found the pager and the indicator layout; initData does
     * nothing before that.
     */
    public boolean viewCreated;

    @Override
    public void onArgumentsReady(Bundle args) {
        new ToastManager();
        loadData();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nt_chat_operator_fragment_func, container, false);
        this.viewPager = (ViewPager) root.findViewById(R.id.vp_contains);
        this.indicatorLayout = (LinearLayout) root.findViewById(R.id.iv_image);
        this.viewCreated = true;
        return root;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // loadData, called from onArgumentsReady, ends with initData; this guard skips page
        // building until the views exist, since later steps dereference viewPager and
        // indicatorLayout.
        if (!viewCreated) return;

        // Pages must be built first, because setupIndicators counts pageViews and setupViewPager
        // hands them to the adapter.
        buildGridPages();
        setupIndicators();
        setupViewPager();
        // Records page 0 as current and highlights its dot, matching setCurrentItem(0) in
        // setupViewPager.
        updateIndicator(0);
    }

    /**
     * Reloads the registered functions and rebuilds the pages (ChatOperator, after the menu
     * changed).
     */
    public void refreshFunctions() {
        loadData();
        initData();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (pageViews == null) return;

        // Each page view is a GridView from createGridPage, so the cast holds, and notifying
        // redraws the items. An exception on one page is logged and the loop goes on.
        for (View view : pageViews) {
            try {
                BaseAdapter adapter = (BaseAdapter) ((GridView) view).getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() {
    }

    public final int getPageCount() {
        // Rounds up: 10 items give 10 / 8 = 1 full page plus a remainder of 2, so 2 pages; 16
        // items give exactly 2; 0 items give 0.
        int fullPages = allItems.size() / PAGE_CAPACITY;
        return allItems.size() % PAGE_CAPACITY != 0 ? fullPages + 1 : fullPages;
    }

    public final View createGridPage(int index) {
        if (this.context == null) this.context = getContext();
        // Adapters are appended in page order, so gridAdapters.get(i) belongs to page i.
        FunctionPlusAdapter adapter = new FunctionPlusAdapter(context, pageItems.get(index));
        gridAdapters.add(adapter);

        GridView grid = new GridView(context);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(itemClickListener);
        grid.requestFocus();
        grid.setNumColumns(COLUMNS);
        grid.setHorizontalSpacing(0);
        grid.setVerticalSpacing(0);
        // 2 is GridView.STRETCH_COLUMN_WIDTH, so the four columns share the full width; -1 below
        // is MATCH_PARENT for both dimensions.
        grid.setStretchMode(2);
        grid.setCacheColorHint(0);
        grid.setPadding(1, 0, 1, 1);
        grid.setVerticalScrollBarEnabled(false);
        grid.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        grid.setGravity(Gravity.TOP);
        return grid;
    }

    public final void buildGridPages() {
        try {
            // Both lists are cleared so a reload replaces pages and adapters instead of appending
            // to them, which keeps their indexes aligned.
            gridAdapters.clear();
            pageViews.clear();
            if (pageItems != null) {
                for (int i = 0; i < pageItems.size(); i++) {
                    pageViews.add(createGridPage(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupViewPager() {
        try {
            PagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateIndicator(position);
                }
            });
            viewPager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupIndicators() {
        indicatorLayout.removeAllViews();
        // With one page or none, no dots are added and the layout stays empty.
        if (pageViews != null && pageViews.size() > 1) {
            // One params object of 12 by 12 pixels is shared by every dot.
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(12, 12);
            indicatorParams.leftMargin = 12;
            indicatorParams.rightMargin = 12;
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView indicator = new ImageView(context);
                indicatorLayout.addView(indicator, indicatorParams);
            }
        }
    }

    public final void updateIndicator(int targetPosition) {
        this.currentPage = targetPosition;

        // Loops over the dots that exist, so with no dots it only records currentPage.
        for(int i = 0; i < this.indicatorLayout.getChildCount(); ++i) {
            ImageView indicator = (ImageView)this.indicatorLayout.getChildAt(i);
            indicator.setImageResource(i == targetPosition ? R.drawable.nt_emoji_point_2 : R.drawable.nt_emoji_point_1);
        }

    }

    public AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position is relative to the grid of the current page, so the adapter is
                        // chosen by currentPage rather than by parent.
                        FunctionItem item = gridAdapters.get(currentPage).getItem(position);
                        PlusFunctionHandler.getInstance().dispatch(getActivity(), item.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

    /**
     * Synchronized so two reloads cannot interleave their clearing and filling of the shared
     * lists.
     */
    public synchronized void loadData() {
        try {
            pageItems.clear();
            allItems.clear();
            List<FunctionItem> entries = ChatSdk.getInstance().getEntries();
            if (entries != null) {
                allItems.addAll(entries);

                // only items of type 1 are shown
                for (FunctionItem item : allItems) {
                    if (item.type != 1) {
                        allItems.remove(item);
                    }
                }

                int pageCount = getPageCount();

                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    // For 10 items, page 1 runs from 8 to min(16, 10) = 10.
                    int start = pageIndex * PAGE_CAPACITY;
                    int end = Math.min((pageIndex + 1) * PAGE_CAPACITY, allItems.size());
                    List<FunctionItem> page = allItems.subList(start, end);
                    // Copying detaches the page from allItems, whose subList view throws once
                    // allItems is modified again.
                    List<FunctionItem> threadSafePage = new CopyOnWriteArrayList<>(page);
                    pageItems.add(threadSafePage);
                }
            }
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
