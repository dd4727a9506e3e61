/*
 * A mutable bean for a summary entry with an id, text and selection flag, whose detailList holds
 * child entries of the same type, so entries form a tree.
 */
package app.summary;

import java.util.List;

public class SummaryBean {
    public String summaryId;
    public String content;
    /**
     * Children use the same type; null or empty means a leaf entry.
     */
    public List<SummaryBean> detailList;
    public boolean selected;//  是否选中

    public String getContent() {
        return content;
    }

    public List<SummaryBean> getDetailList() {
        return detailList;
    }

    public String getSummaryId() {
        return summaryId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailList(List<SummaryBean> detailList) {
        this.detailList = detailList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSummaryId(String summaryId) {
        this.summaryId = summaryId;
    }

    @Override
    public String toString() {
        // Prints detailList through List.toString, which calls toString on each child, so a deep
        // tree gives a long, nested string.
        return "NSumAllBean{" +
                "summaryid='" + summaryId + '\'' +
                ", content='" + content + '\'' +
                ", detailList=" + detailList +
                ", isSelected=" + selected +
                '}';
    }
}
