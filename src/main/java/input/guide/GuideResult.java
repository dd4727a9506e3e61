/*
 * Pairs the question a guide request was made for with its suggestion list. The list is the one
 * passed in, and parseGuides fills it through getGuides.
 */
package input.guide;

import java.util.List;

public class GuideResult {
    public String question;
    public List<String> guides;


    public GuideResult(String question, List<String> guides) {
        this.question = question;
        this.guides = guides;
    }

    public List<String> getGuides() {
        return guides;
    }

    public String getQuestion() {
        return question;
    }
}
