/*
 * Shows a chat history screen: a header with the newest conversation time, a drop-down list of all
 * conversation times, and a message list. onCreate registers this activity as the
 * ConversationManager listener, builds views and adapters, then asks a background pool for the
 * conversation list of the current session's peer. notifyConversationList stores the
 * conversations, sorts their timestamps newest first, fills the header and drop-down, and requests
 * messages of the newest conversation; notifyMessageList then fills the message adapter on the UI
 * thread. Picking a time maps it back to a conversation id and loads that conversation's messages
 * the same way, and onDestroy clears the listener and releases the adapter.
 */
package cn.lorrolor.interacHistory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.chat.adapter.MessageAdapter;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.conversation.ConversationManager;
import app.chat.conversation.HistoryTimeAdapter;
import app.network.ThreadPoolManager;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.newchatwindow.view.NListView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

import model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NtInteractActivity extends NBaseActivity implements
        ConversationManager.ConversationListener,
        View.OnClickListener,
        NListView.OnRefreshListener
{
    public RelativeLayout historyFinishLayout;
    public RelativeLayout firstTimeLayout;
    public TextView firstTimeText;
    public ImageView arrowView;
    public ListView timeListView;
    public NListView messageListView;
    public ImageView noDataView;
    public List<Conversation> conversations;
    public List<Long> timestamps;
    public HistoryTimeAdapter timeAdapter;
    public MessageAdapter messageAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The listener is set before the load at the end of onCreate is started. initViews must
        // run before initAdapters because the adapters are attached to the list views it looks up.
        registerHistoryCallback();
        initViews();
        initAdapters();
        loadLatestSession();
    }

    @Override
    public void onDestroy()
    {
        // Clearing the listener stops later list or message callbacks from reaching this destroyed
        // activity and its views.
        ConversationManager.getInstance().setListener(null);
        if (messageAdapter != null)
        {
            messageAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.nt_activity_interact_history_layout;
    }

    public final void loadLatestSession()
    {
        // The request runs on a pooled thread and its result comes back through
        // notifyConversationList. Without a current session nothing is requested, and the screen
        // keeps its layout's initial state.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ChatSession session = ChatSdk.getSession();
                if (session != null)
                {
                    ConversationManager.getInstance().loadConversationList(ChatSdk.siteId, session.toUser);
                }
            }
        });
    }

    public final void registerHistoryCallback()
    {
        ConversationManager.getInstance().setListener(this);
    }

    public final void initViews()
    {
        historyFinishLayout = (RelativeLayout) findView(R.id.rl_history_finish);
        firstTimeLayout = (RelativeLayout) findView(R.id.rl_first_time);
        firstTimeText = (TextView) findView(R.id.tv_first_time);
        arrowView = (ImageView) findView(R.id.iv_arraw);
        timeListView = (ListView) findView(R.id.lv_time_list);
        messageListView = (NListView) findView(R.id.lv_message);
        noDataView = (ImageView) findView(R.id.tv_nodata);

        historyFinishLayout.setOnClickListener(this);
        arrowView.setOnClickListener(this);
        firstTimeLayout.setOnClickListener(this);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The clicked position indexes timestamps, which is the same newest-first list
                // handed to the time adapter in showTimestamps. The key is looked up here, before
                // the pooled task starts, so the task only uses the captured string.
                final String conversationKey = findConversationKey(timestamps.get(position));
                ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ConversationManager.getInstance().loadMessageHistory(ChatSdk.siteId, conversationKey, 1, 100, 0);
                    }
                });

                // After a pick, the header shows the chosen time and the drop-down collapses with
                // the arrow pointing down, the same state the second branch of onClick produces.
                firstTimeText.setText(ConversationManager.getInstance().formatTime(timestamps.get(position)));
                timeListView.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.nt_history_down);
            }
        });
    }

    public final void updateTimeListHeight(final int size)
    {
        // runOnUiThread lets this be called from the listener callback, whatever thread that
        // callback runs on, while layout changes still happen on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ViewGroup.LayoutParams lp = timeListView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Each row is counted as 41 dp, so the list is tall enough for every entry: 3
                // conversations at density 2.0 give 82 px × 3 = 246 px.
                lp.height = convertDpToPixels(context, 41) * size;
                timeListView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Copies each conversation's timestamp and sorts the copy newest first with an ascending sort
     * followed by a reverse, so [100, 300, 200] becomes [300, 200, 100]. A null list throws inside
     * the try, the exception is caught and an empty list is returned; lists of zero or one entry
     * are returned unsorted.
     */
    public final List<Long> extractSortedTimestamps(List<Conversation> conversations)
    {
        List<Long> tempTimes = new ArrayList<>();
        try
        {
            if (conversations.size() != 0)
            {
                for (int i = 0; i < conversations.size(); i++)
                {
                    tempTimes.add(conversations.get(i).timestamp);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (tempTimes.size() > 1)
        {
            Collections.sort(tempTimes);
            Collections.reverse(tempTimes);
        }
        return tempTimes;
    }

    public final void showTimestamps(final List<Long> timestamps)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // no history: the empty state is shown instead
                if (timestamps.isEmpty())
                {
                    return;
                }
                // After extractSortedTimestamps, index 0 is the newest time, which becomes the
                // header text.
                Long aLong = timestamps.get(0);
                historyFinishLayout.setVisibility(View.VISIBLE);
                firstTimeText.setText(ConversationManager.getInstance().formatTime(aLong));
                messageListView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                timeAdapter.setTimes(timestamps);
            }
        });
    }

    public final void initAdapters()
    {
        timeAdapter = new HistoryTimeAdapter(this);
        timeListView.setAdapter(timeAdapter);

        messageAdapter = new MessageAdapter(this);
        messageListView.setAdapter(messageAdapter);
        messageAdapter.setListView(messageListView);
        messageListView.setonRefreshListener(this);
    }

    public final void showNoData()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                historyFinishLayout.setVisibility(View.GONE);
                messageListView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Linear search returning the id of the first conversation whose timestamp equals the given
     * one. It returns null when the list is null, empty or has no match; if two conversations
     * share a timestamp, both rows resolve to whichever comes first in list order.
     */
    public final String findConversationKey(long timestamp)
    {
        if (conversations != null && conversations.size() != 0)
        {
            for (Conversation conversation : conversations)
            {
                if (conversation.timestamp == timestamp)
                {
                    return conversation.conversationId;
                }
            }
        }
        return null;
    }

    public final int convertDpToPixels(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 41 dp at density 1.5 is 61.5 +
        // 0.5 = 62 px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void notifyConversationList(List<Conversation> conversations)
    {
        // Kept so findConversationKey can later map a time picked in the drop-down back to its
        // conversation id.
        this.conversations = conversations;
        try
        {
            updateTimeListHeight(conversations.size());
            timestamps = extractSortedTimestamps(conversations);
            showTimestamps(timestamps);
            // With conversations present, showTimestamps has made the header and message list
            // visible; with none, showNoData hides both and shows the empty image.
            if (conversations.size() != 0)
            {
                // The newest conversation, shown in the header, is loaded right away.
                ConversationManager.getInstance().loadMessageHistory(ChatSdk.siteId, findConversationKey(timestamps.get(0)), 1, 100, 0);
            } else
            {
                showNoData();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyMessageList(final List<ChatMessage> list)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                messageAdapter.setMessages(list);
                // Scrolls the list to its last entry after the adapter receives the new messages.
                messageListView.setSelection(list.size() - 1);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The header close area ends the screen; the arrow and the header time both toggle the
        // drop-down, swapping the arrow icon to match its new visibility.
        if (v.getId() == R.id.rl_history_finish)
        {
            finish();
        } else if (v.getId() == R.id.iv_arraw || v.getId() == R.id.rl_first_time)
        {
            if (timeListView.getVisibility() == View.GONE)
            {
                timeListView.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.nt_history_up);
            } else
            {
                timeListView.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.nt_history_down);
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // A pull to refresh loads nothing here; the refresh indicator is ended at once.
        messageListView.finishRefresh();
    }
}
