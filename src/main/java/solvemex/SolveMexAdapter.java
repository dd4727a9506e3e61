/*
 * Feeds an expandable list of quick-reply groups: each SolveMexGroup is a header, and its
 * fastResponses are the rows. setGroups swaps the list and refreshes it, and the count methods
 * return 0 while the list is null or empty. Rows whose response text mentions "imgUrl" or
 * "fileUrl" are parsed as JSON and shown as an icon with a name, and other rows as plain text.
 * Headers show an expand arrow and the row count, and group and child ids are their positions.
 */
package solvemex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import app.chat.solvemex.SolveMexGroup;

import java.util.List;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class SolveMexAdapter extends BaseExpandableListAdapter {

    public Context context;

    /**
     * Null until setGroups is called; the count methods guard against that, so the list shows
     * nothing.
     */
    public List<SolveMexGroup> groups;

    public SolveMexAdapter(Context context){
        this.context = context;
    }

    public void setGroups(List<SolveMexGroup> groups){
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here; while groups is null the count methods report zero rows.
        return groups.get(groupPosition).fastResponses.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled view is reused, so each branch below sets the visibility of both layouts to
        // clear the state left by its previous row.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_child_solvemex_layout, null);
        }
        LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.ll_child);
        ImageView childImg = (ImageView) convertView.findViewById(R.id.iv_child);
        TextView childText = (TextView) convertView.findViewById(R.id.tv_chlid_text);
        TextView chlid_text = (TextView) convertView.findViewById(R.id.chlid_text);
        RelativeLayout rl_text_content = (RelativeLayout) convertView.findViewById(R.id.rl_text_content);

        String content = groups.get(groupPosition).fastResponses.get(childPosition).response;

        // The test is a substring match, so "imgUrl" is checked before "fileUrl" and a response
        // containing both is shown as an image; plain text that merely contains the word reaches
        // the JSON parse and falls back in the catch.
        if(content.contains("imgUrl")){
            //有图
            try {
                // Visibility changes before parsing; malformed JSON falls back to the text layout
                // in the catch below.
                rl_text_content.setVisibility(View.GONE);
                childLayout.setVisibility(View.VISIBLE);
                JSONObject object = new JSONObject(content);
                // Missing keys become empty strings, and an empty imgName shows "未知内容" instead.
                String imgURl = object.optString("imgUrl","");
                String imgName = object.optString("imgName", "");
                if(!TextUtils.isEmpty(imgName)){
                    childText.setText(imgName);
                }else{
                    childText.setText("未知内容");
                }
                // Glide loads the image into the row asynchronously, using the adapter's context.
                Glide.with(context).load(imgURl).into(childImg);
            } catch (Exception e) {
                // malformed content is shown as plain text
                rl_text_content.setVisibility(View.VISIBLE);
                childLayout.setVisibility(View.GONE);
                chlid_text.setText(content);
            }
        }else if (content.contains("fileUrl")){
            //有文件
            try {
                rl_text_content.setVisibility(View.GONE);
                childLayout.setVisibility(View.VISIBLE);
                JSONObject object = new JSONObject(content);
                String fileName = object.optString("fileName","");
                if(!TextUtils.isEmpty(fileName)){
                    childText.setText(fileName);
                }else{
                    childText.setText("未知内容");
                }
                // File rows show a fixed file icon as the background instead of loading an image.
                childImg.setBackgroundResource(R.drawable.nt_img_file);
            } catch (Exception e) {
                // malformed content is shown as plain text
                rl_text_content.setVisibility(View.VISIBLE);
                childLayout.setVisibility(View.GONE);
                chlid_text.setText(content);
            }
        }else{
            rl_text_content.setVisibility(View.VISIBLE);
            childLayout.setVisibility(View.GONE);
            chlid_text.setText(content);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against null or empty groups and a group without responses; a group whose
        // fastResponses is null returns 0 and shows no rows.
        if(groups == null || groups.isEmpty() || groups.get(groupPosition).fastResponses == null){
            return 0;
        }
        return groups.get(groupPosition).fastResponses.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if(groups == null || groups.isEmpty()){
            return 0;
        }
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_parent_group_item, null);
        }

        ImageView groupImg = (ImageView) convertView.findViewById(R.id.iv_groupconsum);
        // The arrow is set to the close or open drawable on every bind, since the view may be
        // recycled from a row in the other state.
        if(isExpanded){
            groupImg.setImageResource(R.drawable.nt_chat_btn_sumandfast_closemore);
        }else{
            groupImg.setImageResource(R.drawable.nt_chat_btn_sumandfast_getmore);
        }

        TextView groupName = (TextView) convertView.findViewById(R.id.tv_group_name);

        if(groups.get(groupPosition).fastResponses != null){
            int size = groups.get(groupPosition).fastResponses.size();
            // A group named "A" with 3 responses reads "A(3)"; an empty or null list shows the
            // bare name and hides the arrow with INVISIBLE, which keeps its space in the layout.
            if(size > 0){
                groupImg.setVisibility(View.VISIBLE);
                groupName.setText(groups.get(groupPosition).groupName+ "("+size+")");
            }else{
                groupImg.setVisibility(View.INVISIBLE);
                groupName.setText(groups.get(groupPosition).groupName);
            }
        }else{
            groupImg.setVisibility(View.INVISIBLE);
            groupName.setText(groups.get(groupPosition).groupName);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
