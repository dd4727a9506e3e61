/*
 * List adapter that shows up to three suggestion strings and colors where the typed keyword
 * appears in each. updateData stores the keyword and a trimmed copy of the list. getView then
 * binds each row through bindText, which picks whole-keyword highlighting because useCharMatching
 * returns false; applyHighlight does the span work for both modes.
 */
package input.guide;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class InputGuideAdapter extends BaseAdapter {
    public final int highlightColor = InputGuideView.highlightColor;
    public String keyword;
    public final List<String> items = new ArrayList<String>();

    /**
     * Requires both a non-empty item and a non-empty keyword, which also keeps highlightByChar
     * from returning null.
     */
    public final boolean canHighlight(String item) {
        return !TextUtils.isEmpty(item)
                && !TextUtils.isEmpty(keyword);
    }

    public final void bindText(TextView tvText, String item) {
        if (null != tvText) {
            if (canHighlight(item)) {
                if (useCharMatching()) {
                    tvText.setText(highlightByChar(item));
                } else {
                    tvText.setText(highlightKeyword(item));
                }
            } else {
                tvText.setText(item);
            }
        }
    }

    /**
     * 最多显示3条
     */
    public final List<String> limitItems(List<String> items) {

        if (null != items) {
            // Returns a subList view, but updateData copies it into items, so later changes to the
            // caller's list do not reach the adapter. Null gives an empty list.
            return items.size()>3?items.subList(0,3):items;
        }
        return new ArrayList<>();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }


    /**
     * Colors only the first occurrence of template in target, and returns the spans without a new
     * span when there is no match. Example: keyword "ab" on item "xabyab" colors indices 1 to 3
     * only. Indices come from target, so a passed-in spans must hold the same text.
     */
    public final SpannableString applyHighlight(String template, String target, SpannableString spans) {
        if (null == spans) {
            spans = new SpannableString(target);
        }
        boolean contains = target.contains(template);

        Logger.tag("输入引导").verbose("target=" + target + ", template=" + template + ", contains = " + contains);
        if (contains) {
            int start = target.indexOf(template);
            int end = start + template.length();
            Logger.tag("输入引导").verbose("start=" + start + ", end=" + end);
            spans.setSpan(new ForegroundColorSpan(highlightColor),
                    start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spans;
    }



    /**
     * 匹配关键词
     */

    public final SpannableString highlightKeyword(String item) {
        return applyHighlight(keyword, item, null);
    }

    /**
     * 关键字匹配，逐字逐字拆开，匹配每个字
     */

    public final SpannableString highlightByChar(String item) {
        // Colors each keyword character at its first occurrence, all on one SpannableString; for
        // example, "ba" on "abc" colors "b" and "a" separately.
        SpannableString spannableString = null;
        for (int i = 0; i < keyword.length(); i++) {
            spannableString = applyHighlight(keyword.substring(i, i + 1), item, spannableString);
        }
        return spannableString;
    }
    /**
     * 总是以关键词匹配为主
     */
    public final boolean useCharMatching() {
        return false;
    }

    /**
     * Replaces the keyword and the rows, then notifyDataSetChanged redraws the list.
     */
    public void updateData(String keyword, List<String> items) {
        this.keyword = keyword;
        this.items.clear();
        this.items.addAll(limitItems(items));
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row once and caches its TextView in the view tag; recycled rows reuse it.
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(), R.layout.nt_item_input_guide, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.tv_input_guide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindText(holder.textView, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

}
