/*
 * An EditText that shows emoji as spans: every setText goes through EmojiManager.toSpannable. A
 * paste from the context menu first decodes emoji escape sequences in the clipboard text, then
 * inserts the converted result at the selection.
 */
package cn.lorrolor.uiview;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import app.emoji.EmojiManager;

import message.media.UnicodeEscapes;

@SuppressLint("AppCompatCustomView")
public class FaceEditText extends EditText {
    public FaceEditText(Context context) {
        super(context);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboardManager = (ClipboardManager) this.getContext().getSystemService("clipboard");

            CharSequence text = clipboardManager.getText();
            // Only text clipboard content is handled here; when getText gives null the default
            // paste runs.
            if (text != null) {
                String decodeEmojistr = UnicodeEscapes.decodeEmojiEscapes(text.toString());
                Editable editable = this.getEditableText();
                int start = this.getSelectionStart();
                int end = this.getSelectionEnd();
                SpannableStringBuilder builder = EmojiManager.getInstance().toSpannable(this.getContext(), decodeEmojistr);
                // The selection can run backwards, e.g. start 7 and end 3, so min and max give the
                // range 3 to 7.
                if (builder != null && builder.toString().length() != 0) {
                    // Text replaces the current selection, or is inserted at the cursor.
                    editable.replace(Math.min(start, end), Math.max(start, end), builder);
                }

                // The paste is reported as handled even when conversion produced nothing to
                // insert.
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        // Only the plain string reaches toSpannable, so any spans already on the incoming text are
        // dropped.
        Editable builder = new SpannableStringBuilder(text);
        super.setText(EmojiManager.getInstance().toSpannable(this.getContext(), builder.toString()), type);
    }
}
