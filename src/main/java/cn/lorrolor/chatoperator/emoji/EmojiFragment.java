/*
 * Shows the emoji panel as a ViewPager of grids, one page per list in EmojiManager's emojiPages,
 * with a row of dot indicators for the current page. initData builds the grids with their
 * adapters, then the pager, then the dots, and selects dot 0. A tap on an emoji appends its image
 * span and a space to the chat input box bound by the base class; a tap on the delete icon removes
 * either one character or a whole bracketed emoji before the cursor.
 */
package cn.lorrolor.chatoperator.emoji;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.funcplus.ViewPagerAdapter;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import app.emoji.EmojiAdapter;
import app.emoji.EmojiItem;
import app.emoji.EmojiManager;

public class EmojiFragment extends BaseChatExtensionFragment {


    public ViewPager viewPager;
    public LinearLayout pointContainer;

    public List<List<EmojiItem>>  emojiPages;
    public List<View> pageViews;
    /**
     * Parallel to pageViews and indexed by page number, so the click handler finds the tapped
     * grid's adapter through currentPage.
     */
    public List<EmojiAdapter> adapters;
    public int currentPage;



    @Override
    public void onArgumentsReady(@Nullable Bundle bundle) {
        // Takes the shared page list from EmojiManager when arguments are ready, before initData
        // needs it.
        emojiPages = EmojiManager.getInstance().emojiPages;
    }





    @Override
    public View createContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.nt_chat_operator_fragment_emoji, container,false);
        viewPager = rootView.findViewById(R.id.vp_contains);
        pointContainer = rootView.findViewById(R.id.iv_image);
        return rootView;

    }


    //初始化Grid
    public final void initGridViews(){

        pageViews = new ArrayList<>();
        adapters = new ArrayList<>();

        // Each page gets a seven-column grid with its own adapter, all sharing one click listener.
        for (int i = 0 ;i <emojiPages.size();i++){
            GridView gv = new GridView(context);
            EmojiAdapter adapter = new EmojiAdapter(context, emojiPages.get(i));
            gv.setAdapter(adapter);
            adapters.add(adapter);
            gv.setOnItemClickListener(itemClickListener);
            gv.requestFocus();
            gv.setNumColumns(7);
            gv.setBackgroundColor(0);
            gv.setHorizontalSpacing(2);
            gv.setVerticalSpacing(12);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setPadding(0, 24, 10, 0);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);
            pageViews.add(gv);
        }

    }

    //gridview设置点击事件
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,  int position,long id) {
            try {
                // Uses the adapter of the page last reported by the pager; any exception, such as
                // a missing input box, is caught below and only logged.
                EmojiAdapter adapter = adapters.get(currentPage);
                EmojiItem item = (EmojiItem) adapter.getItem(position);

                if (item.getEmojiId() == R.drawable.nt_emoji_del_icon) { // 如果点击了删除图标
                    int condition = inputEditText.getSelectionStart(); // 获取光标的位置
                    // Positions below are taken from the live text up to the cursor and applied
                    // to the live text.
                    String editable = inputEditText.getText().toString().substring(0, Math.max(condition, 0));

                    // A cursor of -1 becomes an empty prefix through Math.max and then matches
                    // neither branch, so nothing is deleted.
                    if (condition > 1 ) {
                        // Only when the cursor follows "]" and one whitespace character is the
                        // span from the last "[" up to the cursor deleted in one step.
                        if ("]".equals( editable.substring(condition -2).trim()) && editable.charAt(condition -2) == ']') {
                            // 找到最后一个表情特殊表情的位置
                            int lastIndex = editable.lastIndexOf("[");
                            // For text "hi[smile] " with the cursor at 10, the check sees "] ",
                            // the last "[" is at 2, and delete(2, 10) leaves "hi".
                            inputEditText.getText().delete(lastIndex, condition);
                            return;
                        }else {
                            inputEditText.getText().delete(condition - 1, condition);
                        }
                    }

                    // With the cursor after the first character the two-character look-back is not
                    // possible, so just that character is removed.
                    if (condition == 1) {
                        inputEditText.getText().delete(condition - 1, condition);
                    }
                }
                if (!TextUtils.isEmpty(item.getCharacter())) {
                    SpannableString spannableString = EmojiManager.makeImageText(context, item.getEmojiId(), item.getCharacter());
                    // 转换后执行文本插入
                    inputEditText.append(spannableString);
                    // Appended at the end of the text, not at the cursor; the trailing space is
                    // what lets the delete branch recognise the emoji as one unit.
                    inputEditText.append(" ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };
    // 初始话ViewPager
    public final void initViewPager(){
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // 更新指示器
                currentPage = position;
                selectPoint(position);
            }
        });
        // Setting page 0 while it is already current raises no page-selected event, which is why
        // initData selects dot 0 itself.
        viewPager.setCurrentItem(0);
        // Keeps every page in memory, so the grids are not torn down while swiping.
        viewPager.setOffscreenPageLimit(pageViews.size());

    }

    /**
     * 初始化指示器
     */
    public final void initPointIndicator(){
        // A single page gets no dots, and selectPoint then finds no children and changes nothing.
        if (pageViews != null && pageViews.size() > 1) {
            pointContainer.removeAllViews();
            // Dots are 12 by 12 pixels with 12 pixels either side; their images are set only by
            // selectPoint.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.leftMargin = 12;
            params.rightMargin = 12;

            for (int i = 0; i < pageViews.size(); i++) {
                ImageView point = new ImageView(context);
                pointContainer.addView(point, params);
            }
        }
    }

    /**
     * 设置指示器选中状态
     *
     * @param selectPosition
     *            选中位置
     */
    public final void selectPoint(int selectPosition) {
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            ImageView point = (ImageView) pointContainer.getChildAt(i);
            // Exactly one dot shows the selected image when the position is in range; an
            // out-of-range position leaves all dots unselected.
            if (i == selectPosition) {
                point.setImageResource(R.drawable.nt_emoji_point_2);
            } else {
                point.setImageResource(R.drawable.nt_emoji_point_1);
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        initGridViews();
        initViewPager();
        initPointIndicator();
        selectPoint(0);

    }


}
