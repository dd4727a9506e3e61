/*
 * Plain data holder for one conversation summary entry, filled by SummaryRepository.parseSummaries
 * from server JSON; children keeps the nested array as JSON text rather than as objects.
 */
package app.summary2;

public class ConversationSummary {
    public long updatedTime;
    public int type;
    public String content;
    public String parentId;
    public String updater;
    public String children;
    public String creater;
    public long createdTime;
    public boolean isCommon;
    public int rank;
    public String siteId;
    public long startTime;
    public long stopTime;
    public String summaryId;

    /**
     * Labels use the lowercase JSON key names for parentid, siteid and summaryid, rather than the
     * field names.
     */
    @Override
    public String toString() {
        return "NConversationSummary{" +
                "updatedTime=" + updatedTime +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", parentid='" + parentId + '\'' +
                ", updater='" + updater + '\'' +
                ", children='" + children + '\'' +
                ", creater='" + creater + '\'' +
                ", createdTime=" + createdTime +
                ", isCommon=" + isCommon +
                ", rank=" + rank +
                ", siteid='" + siteId + '\'' +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", summaryid='" + summaryId + '\'' +
                '}';
    }
}
