/*
 * Screen for blacklisting the peer of the current chat session: the user enters a reason of up to
 * 50 characters and a removal time, then confirms. Tapping the time text toggles a date picker,
 * tapping the reason field hides it, and a text watcher keeps a live count against the 50 limit.
 * On confirm, submitBlacklist checks the session, the reason and the current user id from
 * ImSessionManager, converts the time text to epoch milliseconds and calls
 * AccountCenter.blackenAccount on a pooled thread. showToast posts to the UI thread, so it can be
 * called from that worker.
 */
package cn.lorrolor.blacklist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.account.AccountCenter;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import app.network.ThreadPoolManager;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.widget.datepicker.DatePicker;
import com.lorrolor.xnchatui.R;

import im.conversation.ImSessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NBlacklistActivity extends NBaseActivity implements View.OnClickListener {

    public DatePicker datePicker;
    public TextView keyBackText, reasonCountText, confirmText, removeTimeText;
    public EditText reasonInput;
    public ImageView keyBackImage;
    /**
     * Counts taps on the time text; its parity decides whether the next tap shows or hides the
     * picker.
     */
    public int clickCount;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_blacklist_layout;
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view has a window
        // token.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 提交加入黑名单信息
     */
    public final void submitBlacklist() {
        ChatSession chatSession = ChatSdk.getSession();
        if (chatSession == null) {
            showToast("系统异常,请稍后再试");
            return;
        }

        // The target user is read from the current session and captured as final so the worker
        // thread can use it.
        final String toUser = chatSession.toUser;
        // The reason is trimmed before the checks, so the 1 to 50 limit applies to the text
        // without surrounding spaces, while the live counter shows the raw length: 50 letters plus
        // a trailing space shows 51/50 in red but still passes.
        final String reason = reasonInput.getText().toString().trim();
        int length = reason.length();
        if (length == 0) {
            showToast("请填写加黑理由");
            return;
        }
        if (length > 50) {
            showToast("加黑理由不能超过50个字");
            return;
        }

        String datePickerText = removeTimeText.getText().toString();
        // A time text that fails to parse becomes 0, and 0 is then sent as the time.
        final long time = parseTimeMillis(datePickerText);
        Log.i("时间转换", time + "");
        //获取当前客服Id
        final String userId = ImSessionManager.getInstance().getCurrentUserId();
        // Checked on this thread, so a missing id stops the submission before any background work
        // is queued.
        if (TextUtils.isEmpty(userId)) {
            showToast("客服不能为空, 请稍后再试");
            return;
        }

        // The blacklist call runs on a pooled thread. The activity closes when the call succeeds;
        // on failure a toast is shown and the activity stays open.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A true result closes the screen; a false result or any exception shows the
                    // same failure toast and leaves the input in place.
                    if (AccountCenter.getInstance().blackenAccount(toUser, time, reason, userId)) {
                        finish();
                    } else {
                        showToast("加入黑名单失败,请稍后再试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("加入黑名单失败,请稍后再试");
                }
            }
        });
    }

    public final void initViews() {
        datePicker = findViewById(R.id.date_picker);
        datePicker
                .setTextColor(Color.BLACK)  //设置字体颜色
                .setFlagTextColor(Color.BLACK)   //设置激活文字颜色
                .setFlagTextSize(40)   //设置激活文字大小
                .setDividerLineColor(Color.parseColor("#DDDDDD"))  //设置分割线颜色
                .setTextSize(40)
                .setBackground(Color.parseColor("#00000000"))
                .setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                });
        keyBackText = findViewById(R.id.tv_keyback);
        keyBackText.setOnClickListener(this);
        keyBackImage = (ImageView) findViewById(R.id.iv_keyback);
        keyBackImage.setOnClickListener(this);
        reasonCountText = (TextView) findViewById(R.id.tv_reason_textcount);
        confirmText = (TextView) findViewById(R.id.tv_blacklist_confirm);
        confirmText.setOnClickListener(this);
        removeTimeText = (TextView) findViewById(R.id.tv_remove_time);

        // The time text starts at the current minute, in the same yyyy-MM-dd HH:mm form that
        // parseTimeMillis expects.
        removeTimeText.setText(getCurrentTimeText());
        removeTimeText.setOnClickListener(this);

        reasonInput = (EditText) findViewById(R.id.et_add_reason);
        reasonInput.addTextChangedListener(reasonWatcher);
        reasonInput.setOnClickListener(this);
    }

    public final String getCurrentTimeText() {
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(currentTimeMillis));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_keyback == id || R.id.iv_keyback == id) {
            this.finish();
        } else if (R.id.tv_blacklist_confirm == id) {
            submitBlacklist();
        } else if (R.id.tv_remove_time == id) {
            hideKeyboard();
            // Even counts show the picker and odd counts hide it: the first tap (count 0) shows
            // it, the second (count 1) hides it.
            int isVisibility = clickCount % 2 == 0 ? View.VISIBLE : View.INVISIBLE;
            datePicker.setVisibility(isVisibility);
            clickCount++;
        } else if (R.id.et_add_reason == id) {
            // Tapping the reason field hides the picker and resets clickCount, so the next
            // time tap shows the picker.
            datePicker.setVisibility(View.INVISIBLE);
            clickCount = 0;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full width and height after the base onCreate has set the
        // content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    /**
     * Created when the field is initialised but attached only in initViews, after reasonCountText
     * and reasonInput have been found.
     */
    public TextWatcher reasonWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int length = s.length();
            // Shows the raw length against the limit, e.g. 51 characters shows 51/50 and turns the
            // text red; anything up to 50 stays grey.
            reasonCountText.setText(String.format("%d/50", length));
            if (length > 50) {
                reasonInput.setTextColor(Color.RED);
            } else {
                reasonInput.setTextColor(Color.parseColor("#999999"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public final long parseTimeMillis(String timeText) {
        long result = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.getDefault());
            // The picker text has only hours and minutes, so ":00+0800" supplies zero seconds and
            // a fixed UTC+8 offset. The result therefore ignores the device time zone: a 10:30
            // text maps to 02:30 UTC.
            Date parse = simpleDateFormat.parse(timeText + ":00+0800");
            if (null != parse) {
                result = parse.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure yields 0 instead of an exception.
            result = 0;
        }

        return result;
    }

    public final void showToast(final String text) {
        // Posting through runOnUiThread is what lets the pooled worker in submitBlacklist show its
        // toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NBlacklistActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
