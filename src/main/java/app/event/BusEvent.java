package app.event;

/**
 * One statistics event, handed to TaskScheduler.post(event, code).
 * <p>
 * Most codes only count, and their event carries nothing. Code 0 carries the site and its platform
 * type, code 1 the user, code 7 the number of lost messages and code 8 a message's cost time in ms.
 */
public class BusEvent {

    public String siteId;
    public String userId;
    public int type;
    public long lostCount;
    public long costTime;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLostCount(long lostCount) {
        this.lostCount = lostCount;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }
}
