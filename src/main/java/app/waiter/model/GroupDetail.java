/*
 * Plain data holder for one group and its member list, filled by GroupApi.
 */
package app.waiter.model;

import java.util.List;

public class GroupDetail {

    public String name;
    public String id;

    public List<StaffMember> users;
}
