/*
 * Shows a popup screen with an on/off switch for intelligent input, stored in the
 * "intelligent_input" preferences under the key "isopen". On creation it fills the window, sizes
 * the panel, then reads the stored flag and applies it through setSwitchState, which sets the
 * icon, writes the flag back and enables or disables IntelligentSearcher. Tapping the switch flips
 * switchOn and applies it the same way, while the close icon, the blank space or a reported
 * configuration change finish the screen with a slide-down exit animation.
 */
package cn.lorrolor.solvemex.Intelligent;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.chat.ChatSdk;
import app.intelligent.IntelligentSearcher;
import app.util.PrefsStore;

import com.lorrolor.xnchatui.R;

public class NIntelligentInputActivity extends Activity implements View.OnClickListener
{
    public ImageView switchView;
    public boolean switchOn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A touch outside the window also finishes the screen.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.xn_pop_intelligent_layout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initViews();
        restoreSwitchState();
    }

    public final void initViews()
    {
        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        switchView = (ImageView) findViewById(R.id.iv_switch);
        closeView.setOnClickListener(this);
        switchView.setOnClickListener(this);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_intelligent);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // The panel is set to two sevenths of the screen height, with integer division: 1920 px
        // gives 3840 / 7 = 548 px. It is only applied when the params are LinearLayout params, so
        // any other layout keeps its original height.
        if (lp instanceof LinearLayout.LayoutParams)
        {
            lp.height = screenHeight * 2 / 7;
            container.setLayoutParams(lp);
        }

        ((LinearLayout) findViewById(R.id.ll_space)).setOnClickListener(this);
    }

    public final void restoreSwitchState()
    {
        PrefsStore store = new PrefsStore("intelligent_input", this);
        switchOn = store.getBoolean("isopen");
        setSwitchState(switchOn);
    }

    public final void setSwitchState(boolean on)
    {
        if (on)
        {
            switchView.setImageResource(R.drawable.nt_icon_btn_open);
        } else
        {
            switchView.setImageResource(R.drawable.nt_icon_btn_close);
        }
        PrefsStore store = new PrefsStore("intelligent_input", this);
        store.putBoolean("isopen", on);

        // Every call, including the one made at startup, pushes the flag to the shared searcher,
        // so the searcher matches the stored value once this screen has opened.
        IntelligentSearcher.getInstance().setEnabled(on);
    }

    @Override
    public void finish()
    {
        super.finish();
        // An enter animation of 0 means none, so only the slide-down exit plays for this screen.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_close)
        {
            finish();
        } else if (v.getId() == R.id.ll_space)
        {
            finish();
        } else if (v.getId() == R.id.iv_switch)
        {
            switchOn = !switchOn;
            setSwitchState(switchOn);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The panel is not laid out again for the new configuration; the application context is
        // stored in ChatSdk and the screen closes instead.
        ChatSdk.appContext = getApplicationContext();
        finish();
    }
}
