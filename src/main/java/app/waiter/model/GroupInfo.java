/*
 * Plain data holder for a group or template entry; GroupApi sets state to 1 for templates.
 */
package app.waiter.model;

public class GroupInfo {

    public String name;
    public String id;

    public int state;
}
