/*
 * Contract for guide presenters, plus the highlight color that InputGuideAdapter reads when it
 * colors keyword matches.
 */
package input.guide;

import android.graphics.Color;

import app.base.BaseView2;

public interface InputGuideView<M, V extends InputEditView> extends BaseView2 {

    int highlightColor = Color.parseColor("#0684EA");

    boolean isInputGuideEnabled();

    void showGuide(GuideResult result);

    void onTextChanged(String s);

}
