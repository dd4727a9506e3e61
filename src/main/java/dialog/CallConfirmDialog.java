package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

/**
 * 拨号确认弹窗：a bottom sheet showing a phone number with call and cancel. The caller decides what
 * confirming does through CallConfirmListener.
 */
public class CallConfirmDialog extends Dialog implements View.OnClickListener {

    public TextView numberText;
    public TextView callText;
    public TextView cancelText;
    public CallConfirmListener listener;

    public interface CallConfirmListener {
        void onCancel();

        void onConfirm();
    }

    public CallConfirmDialog(Context context) {
        super(context, R.style.style_dialog_width);
        setContentView(R.layout.nt_dialog_phone);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);

        numberText = findViewById(R.id.tv_number);
        callText = findViewById(R.id.tv_numbercall);
        cancelText = findViewById(R.id.tv_numbercancle);
        // The layout is shared with PhoneNumberDialog; copying is not offered here.
        findViewById(R.id.tv_numbercopy).setVisibility(View.GONE);
        callText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * Shows the number and sets who hears the choice. The dialog stays open until the listener
     * dismisses it.
     */
    public void setContent(String phone, CallConfirmListener listener) {
        this.listener = listener;
        numberText.setText(phone);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        if (v == callText) {
            listener.onConfirm();
        } else if (v == cancelText) {
            listener.onCancel();
        }
    }
}
