/*
 * Edit view that the presenter reads text from and shows suggestions in.
 */
package input.guide;

import app.base.BaseEditView;

public interface InputEditView<P extends InputGuideView> extends BaseEditView {

    void showGuides(GuideResult guideResult);

    String getEditContent();
}
