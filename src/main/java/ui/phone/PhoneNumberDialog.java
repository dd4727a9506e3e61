/*
 * Shows a bottom sheet dialog offering to dial, copy or dismiss a phone number. The constructor
 * stores the number and builds the views at once, and the click handler uses the stored number for
 * the dial intent and the clipboard; every handled action closes the dialog.
 */
package ui.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorrolor.xnchatui.R;

import app.util.DensityScaler;

/**
 * 是否打电话确认弹窗
 */
public class PhoneNumberDialog extends Dialog implements View.OnClickListener {

    public TextView tv_number_top;//显示号码

    public TextView tv_number_call;//立即拨打
    public TextView tv_number_copy;//复制号码
    public TextView tv_number_canle;//取消
    public String phoneNumber = "";//真实号码


    public PhoneNumberDialog(@NonNull Context context, String phoneNumber) {
        super(context, R.style.style_dialog_width);
        this.phoneNumber = phoneNumber;
        setupViews(context, phoneNumber);
    }

    public final void setupViews(Context context, String phoneNumber) {

        // Both casts require the context to be an Activity; any other context throws
        // ClassCastException here.
        DensityScaler.adaptDensity((Activity) context, ((Activity) context).getApplication());

        setContentView(R.layout.nt_dialog_phone);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // With no window attributes the method stops before binding views, leaving the text view
        // fields null.
        if (lp == null) return;
        lp.gravity = Gravity.BOTTOM;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
        lp.width = -1;
        lp.height = -2;
        dialogWindow.setWindowAnimations(R.style.style_dialog_width);
        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(true);
        tv_number_top = findViewById(R.id.tv_number);
        tv_number_call = findViewById(R.id.tv_numbercall);
        tv_number_copy = findViewById(R.id.tv_numbercopy);
        tv_number_canle = findViewById(R.id.tv_numbercancle);
        tv_number_canle.setOnClickListener(this);
        tv_number_call.setOnClickListener(this);
        tv_number_copy.setOnClickListener(this);

        String number = context.getResources().getString(R.string.xn_maybephone);
        // The aaa placeholder in the string resource is replaced by the number, so the number must
        // not be null.
        number = number.replace("aaa", phoneNumber);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(number);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                Color.parseColor("#2489ff"));
        int NumberLength = phoneNumber.length();
        // The blue span covers the first phoneNumber.length() characters of the final text,
        // counted from its start.
        stringBuilder.setSpan(blueSpan, 0, NumberLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_number_top.setText(stringBuilder);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.tv_numbercancle) {//取消
            cancel();
        } else if (viewId == R.id.tv_numbercall) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber));
            // NEW_TASK lets the intent start from the view's context even when that context is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            cancel();
        } else if (viewId == R.id.tv_numbercopy) {
            ClipboardManager mClipboardManager = (ClipboardManager)
                    view.getContext().getApplicationContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.setText(phoneNumber);
            cancel();
        } else if (viewId == R.id.tv_numbercall) {
            cancel();
        }
    }
}
