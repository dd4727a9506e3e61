/*
 * One group member as parsed by GroupApi; parseGroupTree keeps only status 1.
 */
package app.waiter.model;

public class StaffMember {

    public String showName;

    public String userName;

    public String userId;

    public int status;
}
