/*
 * Shows a feedback form under a title bar whose text close label is hidden and whose back icon
 * acts like the back key. Submitting checks only that the text box is not empty: empty input shows
 * a prompt toast and keeps the screen open, anything else shows a success toast and closes it, and
 * the text itself is not passed anywhere in this code. On creation it also sizes a status bar
 * placeholder view to the system status bar height.
 */
package cn.lorrolor.leavemsg;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ToastManager;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

public class FeedbackActivity extends NBaseActivity {
    public EditText etFeedback;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_feedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView mBackIcon = (ImageView) findView(R.id.nt_iv_chat_keyback);
        TextView mTitle = (TextView) findView(R.id.nt_tv_corporation_name_big);
        TextView mBack = (TextView) findView(R.id.nt_tv_chat_close);
        this.etFeedback = (EditText) findView(R.id.et_feedback);
        Button btFeedback = (Button) findView(R.id.bt_submitfeedback);

        mBack.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("意见反馈");
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.onBackPressed();
            }
        });

        btFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as filled in, because TextUtils.isEmpty checks only
                // for zero length.
                if(TextUtils.isEmpty(etFeedback.getText().toString())){
                    ToastManager.getInstance().showSafely(view.getContext(), "请填入反馈意见");
                }else{
                    ToastManager.getInstance().showSafely(view.getContext(), "提交成功");
                    finish();
                }
            }
        });
        adjustStatusBarPadding();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void adjustStatusBarPadding() {
        // The height is looked up from the platform dimen named "status_bar_height"; getIdentifier
        // returns 0 when no such resource exists, and then nothing is changed. The placeholder is
        // only sized on API levels above 18.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            if (Build.VERSION.SDK_INT > 18) {
                int height = context.getResources().getDimensionPixelSize(resId);
                View statusView = findView(R.id.status_bar);
                ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
                layoutParams.height = height;
            }
        }
    }
}
