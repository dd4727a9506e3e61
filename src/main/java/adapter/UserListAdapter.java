/*
 * Lists the groups a conversation can be transferred to, and key decides what a tap on a row does.
 * With key 2 the conversation goes straight to the group through transferTo with type 2. Any other
 * key opens TransferSubActivity for the group's members. transferTo is also called by
 * MemberListAdapter. It checks for a session with a conversation id and a target, sends a
 * cooperation message under a new task id, and registers a TransferBean with the same id in
 * TransferTimeoutMonitor. It then shows a toast, closes the transfer window through its callback
 * if one is set, and finishes the activity.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import java.util.List;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.payload.MessageIds;
import app.message3.CooperateMessage;
import app.util.ToastManager;
import app.waiter.model.GroupInfo;
import chat.transfer.TransferBean;
import chat.transfer.TransferTimeoutMonitor;
import chat.transfer.TransferWindowManager;
import cn.lorrolor.transferandInvite.TransferSubActivity;
import im.conversation.ImSessionManager;

/**
 * 转接一级列表：分组（key 1 管理员分组，3 企业销售分组）或接待组（key 2，模板）。
 * A tap on a group opens TransferSubActivity with its members; a tap on a reception group
 * transfers the conversation to it directly.
 */
public class UserListAdapter extends BaseAdapter {

    public Context context;
    public List<GroupInfo> items;
    /**
     * One key covers the whole list, and setData replaces it together with the items.
     */
    public int key;

    public UserListAdapter(Context context, List<GroupInfo> items, int key) {
        this.context = context;
        this.items = items;
        this.key = key;
    }

    /**
     * Keeps the caller's list rather than a copy, then asks the list view to redraw.
     */
    public void setData(List<GroupInfo> items, int key) {
        this.items = items;
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated only for a fresh view; a recycled view brings its holder back
        // through the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_transfer_group_item, parent, false);
            holder.name = convertView.findViewById(R.id.tv_transfer_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupInfo item = items.get(position);
        holder.name.setText(item.name);
        // The click reads the field key when it fires, not when the row is bound. After setData,
        // rows already shown follow the new key.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (key == 2) {
                    // 接待组没有下级成员，直接转接到该组
                    transferTo(context, item.id, 2);
                } else {
                    // The group's name, id and key travel in one Bundle under the extra "data".
                    Bundle bundle = new Bundle();
                    bundle.putString("groupname", item.name);
                    bundle.putString("groupid", item.id);
                    bundle.putInt("dataType", key);
                    Intent intent = new Intent(context, TransferSubActivity.class);
                    intent.putExtra("data", bundle);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * 发送转接请求（协同会话，cooptype 3），登记转接超时，并关闭转接界面。
     *
     * @param type 1 转给客服，2 转给接待组
     */
    public static void transferTo(Context context, String targetId, int type) {
        // The session is read fresh on every call. With no session, no conversation id or an empty
        // target, only a toast is shown: no message is sent and nothing is registered.
        ChatSession session = ChatSdk.getSession();
        if (session == null || TextUtils.isEmpty(session.converId) || TextUtils.isEmpty(targetId)) {
            ToastManager.getInstance().showToast("当前没有可转接的会话", context);
            return;
        }
        CooperateMessage.CooperateTargets target = new CooperateMessage.CooperateTargets();
        target.targetId = targetId;
        target.type = type;
        // The same task id goes into the cooperation message and into the TransferBean, which ties
        // the request to its timeout entry.
        String taskId = MessageIds.generateMessageId();
        // The cooperation type 3 here matches setCooptype(3) below.
        ImSessionManager.getInstance().sendCooperationMessage(session.converId, taskId, session.toUserName, 3, "", target);

        TransferBean transferBean = new TransferBean();
        transferBean.setCooptype(3);
        transferBean.setConverId(session.converId);
        transferBean.setTaskId(taskId);
        transferBean.setTargetId(targetId);
        transferBean.setTargetType(type);
        // The bean is stamped with the local time just after the message is sent.
        transferBean.setSendTransferTime(System.currentTimeMillis());
        TransferTimeoutMonitor.getInstance().addTransfer(transferBean);

        ToastManager.getInstance().showToast("转接请求已发送", context);
        // The transfer window is closed only if a callback is registered.
        TransferWindowManager.WindowCallback callback = TransferWindowManager.getInstance().getCallback();
        if (callback != null) {
            callback.closeWindow();
        }
        // Only an Activity context is finished; with any other context the calling screen stays
        // open.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public class ViewHolder {
        public TextView name;
    }
}
