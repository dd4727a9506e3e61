/*
 * Forwards its launch intent to ChatActivity and then closes itself, so it shows no screen of its
 * own. If the intent carries a templateId that does not contain the current ChatSdk.siteId, the
 * SDK is first re-initialized for the site id taken from the front of that templateId. A
 * configuration change only records the application context and finishes.
 */
package cn.lorrolor.newchatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.chat.ChatSdk;


public class NtPushActivity extends Activity {
    public NtPushActivity() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChatSdk.appContext = getApplicationContext();
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String templateId = intent.getStringExtra("templateId");
        // Re-initialize for the site encoded in the template id when it is not the current one
        if(templateId != null && !templateId.contains(ChatSdk.siteId)){
            int templateIndex = templateId.indexOf("template");
            if (templateIndex > 0) {
                // The site id is everything before "template" minus one separator character: for
                // "abc_template_9", indexOf gives 4 and the site id is "abc". An id that starts
                // with "template" (index 0) or lacks it (index -1) skips re-initialization.
                String siteId = templateId.substring(0,templateIndex-1);
                app.chat2.ChatSdk.getInstance().initSdk((Application) ChatSdk.appContext, siteId);
            }
        }
        // The same intent, with all its extras, is retargeted at the chat screen rather than a new
        // one being built.
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        finish();
    }
}
