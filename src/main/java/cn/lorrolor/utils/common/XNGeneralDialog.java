/*
 * Builds the alert's whole view tree in code each time builder runs: a white rounded vertical
 * panel holding the message, a one-pixel rule and a row of buttons, then installs it as the
 * dialog's content. The message and listener are kept in fields that the click and cancel handlers
 * read when they fire. The button row holds either confirm alone or cancel, a divider and confirm,
 * with equal weights so the buttons share the width. Call builder once and before show.
 */
package cn.lorrolor.utils.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's general alert: a message with a confirm button and, when given, a cancel button, used to
 * explain a permission before asking for it and for simple confirmations. Its views are made in code.
 * <p>
 * builder(dialog, msg, ok, cancel, listener) fills in this dialog (callers pass the dialog itself as
 * the first argument) and returns it, so callers write dialog.builder(dialog, ...).show(). Confirm
 * calls listener.confirm(msg); the cancel button or cancelling the dialog (back) calls
 * listener.onCancel(msg). Either way the dialog closes.
 */
public class XNGeneralDialog extends Dialog {

    /**
     * Read when a button is tapped or the dialog is cancelled, not captured at build time, so
     * whatever builder stored last is what the listener receives.
     */
    public CustomDialogListener listener;
    public String message;

    public XNGeneralDialog(Context context) {
        super(context);
    }

    public XNGeneralDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Call at most once per dialog: requestWindowFeature below throws once content has been set,
     * so a second call on the same instance fails there.
     */
    public XNGeneralDialog builder(XNGeneralDialog dialog, String msg, String confirmText, String cancelText,
                                   CustomDialogListener customListener) {
        message = msg;
        listener = customListener;
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Keeps the panel at least 280dp wide, so a short message does not produce a narrow box.
        root.setMinimumWidth(dp(280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        TextView messageView = new TextView(context);
        messageView.setText(msg);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp(20), dp(24), dp(20), dp(24));
        root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The rule is one physical pixel tall, not 1dp, so it stays hairline thin on dense
        // screens.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // A null or empty cancelText leaves out both the cancel button and its divider; confirm is
        // then the only weighted child and fills the row.
        if (!TextUtils.isEmpty(cancelText)) {
            buttons.addView(button(context, cancelText, "#666666", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(): cancel fires the OnCancelListener set below,
                    // so the cancel button and the back key both reach listener.onCancel through
                    // that one handler.
                    cancel();
                }
            }), new LinearLayout.LayoutParams(0, dp(48), 1));
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
            buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        buttons.addView(button(context, confirmText, "#0684EA", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener, so a confirm is never also
                // reported as onCancel.
                dismiss();
                if (listener != null) {
                    listener.confirm(message);
                }
            }
        }), new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Must come before setContentView, which is why this step sits just before it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        // Runs on the cancel button and also on back (or any other cancel the dialog allows); it
        // hands the stored message to the listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel(message);
                }
            }
        });
        return this;
    }

    /**
     * The colour string goes through Color.parseColor, so it must be "#RRGGBB" or a similar
     * accepted form; anything else throws IllegalArgumentException.
     */
    private TextView button(Context context, String text, String color, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Converts dp to pixels and truncates, e.g. 20dp at density 1.5 gives 30, and 8dp at density
     * 2.75 gives 22.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Both callbacks get the dialog's message text, so one listener shared by several dialogs can
     * tell which one answered.
     */
    public interface CustomDialogListener {

        void confirm(String msg);

        void onCancel(String msg);
    }
}
