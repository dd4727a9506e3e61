/*
 * Fetches group lists and group member lists from server base addresses taken from the SDK
 * parameter map, plus a list of templates, and turns the JSON replies into GroupInfo and
 * GroupDetail objects. Each fetch builds a URL, calls HttpClient get, which returns the reply map
 * directly, and reads the body from that map. The group and member fetches require a reply code of
 * 200 before parsing, while the template fetch expects a bare JSON array. parseGroups and
 * parseGroupTree are shared by the waiter fetches and recurse into children. Every fetch returns
 * null on a missing parameter map or any exception, so callers must null-check.
 */
package app.waiter.model;

import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.network.HttpClient;
import im.conversation.ImSessionManager;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi {
    /**
     * 静态内部类持有单例，首次访问时初始化
     */
    public static class InstanceHolder {
        public static GroupApi instance = new GroupApi();

        public static GroupApi get() {
            return InstanceHolder.instance;
        }
    }

    public static GroupApi getInstance() {
        return GroupApi.InstanceHolder.get();
    }

    /**
     * The class has no instance fields, so a separately constructed instance behaves exactly like
     * the shared one.
     */
    public GroupApi() {
    }

    /**
     * 行政组信息获取
     */
    public List<GroupInfo> fetchWaiterGroups(String groupType) {

        // The parameter map is looked up by a fixed key. Without it, no request is made and the
        // method returns null.
        Map<String, String> sdkPrams = ImSessionManager.getInstance().getSdkParams("转接");
        if (sdkPrams != null) {
            String waiterServer = sdkPrams.get("waiterServer");

            // With base S and groupType T, the URL becomes S/evs/T/groups?scope=group.
            StringBuilder stbGroup = new StringBuilder();
            stbGroup.append("/evs/");
            stbGroup.append(groupType);
            stbGroup.append("/groups");
            stbGroup.append("?scope=group");

            String groups = waiterServer + stbGroup.toString();
            Map<String, String> groupMap = HttpClient.getInstance().get(groups);
            try {
                Logger.d("转接--行政组--groupURL = " + groups);
                // The response body is read from key "10" of the map returned by get.
                String groupResult = groupMap.get("10");
                Logger.d("转接--行政组--groupResult = " + groupResult);
                // An empty or absent body, or any code other than 200, falls through to the null
                // return. A missing code counts as 0.
                if (!TextUtils.isEmpty(groupResult)) {
                    JSONObject json = new JSONObject(groupResult);
                    int code = json.optInt("code", 0);
                    if (200 == code) {
                        // Both data and its groups array are required. If either is missing, the
                        // exception is caught and null is returned.
                        JSONObject data = json.optJSONObject("data");
                        JSONArray groupArray = data.getJSONArray("groups");

                        return parseGroups(groupArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 行政组会话信息获取异常
        return null;
    }

    /**
     * 行政组成员信息获取
     */
    public List<GroupDetail> fetchWaiterGroupMembers(String groupId, String groupType) {

        Map<String, String> sdkPrams = ImSessionManager.getInstance().getSdkParams("转接");
        if (sdkPrams != null) {
            String waiterServer = sdkPrams.get("waiterServer");

            // With base S, groupType T and groupId G, the URL becomes
            // S/evs/T/groups/G?scope=member.
            StringBuilder stbMember = new StringBuilder();
            stbMember.append("/evs/");
            stbMember.append(groupType);
            stbMember.append("/groups/");
            stbMember.append(groupId);
            stbMember.append("?scope=member");

            String members = waiterServer + stbMember.toString();
            Map<String, String> memberMap = HttpClient.getInstance().get(members);
            try {
                Logger.d("转接--行政组--memberURL = " + members);
                String memberResult = memberMap.get("10");
                Logger.d("转接--行政组--memberResult = " + memberResult);
                if (!TextUtils.isEmpty(memberResult)) {
                    JSONObject json = new JSONObject(memberResult);
                    int code = json.optInt("code", 0);
                    if (200 == code) {
                        // parseGroupTree returns null when data is absent, and that null passes
                        // straight back to the caller.
                        JSONObject data = json.optJSONObject("data");

                        return parseGroupTree(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 行政组成员信息获取异常
        return null;
    }

    /**
     * 商户组信息获取
     */
    public List<GroupInfo> fetchEnterpriseGroups(String enterpriseId) {
        Map<String, String> sdkPrams = ImSessionManager.getInstance().getSdkParams("转接");
        if (sdkPrams == null) {
            return null;
        }
        // Enterprise requests use a different base entry from the waiter requests.
        String httpServer = sdkPrams.get("httpServer_acount");
        // With base H and enterpriseId E, the URL becomes H/enterprise/E/platform/group.
        String httpGroups = httpServer + "/enterprise/" + enterpriseId + "/platform/group";
        Map<String, String> groupMap = HttpClient.getInstance().get(httpGroups);
        try {
            Logger.d("转接--商户组--groupURL = " + httpGroups);
            String groupResult = groupMap.get("10");
            // This log prints the whole reply map, not just the body.
            Logger.d("转接--商户组--groupResult = " + groupMap.toString());
            if (!TextUtils.isEmpty(groupResult)) {
                JSONObject json = new JSONObject(groupResult);
                int code = json.optInt("code", 0);
                if (200 == code) {
                    // Here data is itself the array of groups, unlike the waiter reply where
                    // groups sit under data.groups. The keys are also lowercase: groupname and
                    // groupid.
                    JSONArray data = json.optJSONArray("data");
                    List<GroupInfo> groupEntities = new ArrayList<>();
                    int length = data.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = data.getJSONObject(i);
                        GroupInfo resEntity = new GroupInfo();
                        resEntity.name = obj.optString("groupname", "");
                        resEntity.id = obj.optString("groupid", "");
                        // Every entry must carry children. optJSONArray gives null when the key is
                        // absent, the length call then throws, and the method returns null.
                        JSONArray children = obj.optJSONArray("children");
                        if (children.length() != 0) {
                            parseGroups(children);
                        }
                        groupEntities.add(resEntity);
                    }

                    return groupEntities;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 商户组信息获取异常
        return null;
    }

    /**
     * 商户组成员信息获取
     */
    public List<GroupDetail> fetchEnterpriseGroupMembers(String groupId, String enterpriseId) {

        Map<String, String> sdkPrams = ImSessionManager.getInstance().getSdkParams("转接");
        // Unlike fetchEnterpriseGroups, an empty base entry also returns null before any request
        // is made.
        String httpServer = sdkPrams != null ? sdkPrams.get("httpServer_acount") : null;

        if (TextUtils.isEmpty(httpServer)) {
            return null;
        }

        // With base H, enterpriseId E and groupId G, the URL becomes
        // H/enterprise/E/platform/group/G.
        String httpMembers = httpServer + "/enterprise/" + enterpriseId + "/platform/group/" + groupId;
        Map<String, String> memberMap = HttpClient.getInstance().get(httpMembers);
        try {
            Logger.d("转接--商户组--memberURL = " + httpMembers);
            String memberResult = memberMap.get("10");
            Logger.d("转接--商户组--memberResult = " + memberResult);
            if (!TextUtils.isEmpty(memberResult)) {
                JSONObject json = new JSONObject(memberResult);
                int code = json.optInt("code", 0);
                if (200 == code) {
                    json.optJSONObject("data");

                    List<GroupDetail> staffEntities = new ArrayList<>();
                    List<StaffMember> memberEntities = new ArrayList<>();
                    GroupDetail staffEntity = new GroupDetail();
                    // Group id, name, children and users are read from the top level of the reply,
                    // next to code, not from inside data.
                    staffEntity.id = json.optString("groupid", "");
                    staffEntity.name = json.optString("groupname", "");
                    // Both children and users must be arrays in the reply. If either is missing,
                    // the resulting exception leads to the null return.
                    JSONArray children = json.getJSONArray("children");
                    if (children.length() != 0) {
                        int len = children.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = children.getJSONObject(i);
                            parseGroupTree(obj);
                        }
                    }
                    JSONArray users = json.optJSONArray("users");
                    int len1 = users.length();
                    // Unlike parseGroupTree, this keeps every user: there is no status filter and
                    // the current user is not excluded.
                    for (int j = 0; j < len1; j++) {
                        StaffMember memberEntity = new StaffMember();
                        JSONObject obj1 = users.getJSONObject(j);
                        memberEntity.showName = obj1.optString("showname", "");
                        obj1.optInt("level", 0);
                        memberEntity.userId = obj1.optString("userid", "");
                        memberEntity.userName = obj1.optString("username", "");
                        memberEntity.status = obj1.optInt("status", 0);
                        memberEntities.add(memberEntity);
                    }
                    staffEntity.users = memberEntities;
                    // On success, the result holds exactly one GroupDetail, for the requested
                    // group.
                    staffEntities.add(staffEntity);

                    return staffEntities;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 商户组成员信息获取异常
        return null;
    }

    /**
     * 模板组信息获取
     */
    public List<GroupInfo> fetchTemplates() {
        try {
            // The whole fetch sits inside the try, so a failing parameter lookup or request also
            // ends in null.
            Map<String, String> sdkPrams = ImSessionManager.getInstance().getSdkParams("转接");
            if (sdkPrams != null) {
                String waiterServer = sdkPrams.get("waiterServer");

                StringBuilder stbTemplate = new StringBuilder();
                stbTemplate.append("/evs/");
                // The URL uses the SDK site id rather than a caller argument:
                // S/evs/siteId/template.
                stbTemplate.append(ChatSdk.siteId);
                stbTemplate.append("/template");

                String templateGroups = waiterServer + stbTemplate.toString();
                Map<String, String> templateMap = HttpClient.getInstance().get(templateGroups);
                Logger.d("转接--接待组--url = " + templateGroups.toString());
                Logger.d("转接--接待组--result = " + templateMap.toString());
                String templateResult = templateMap.get("10");
                List<GroupInfo> groupEntities = new ArrayList<>();
                if (!TextUtils.isEmpty(templateResult)) {
                    // The body is a bare JSON array of templates with no code field; a body that
                    // is not an array throws and leads to null.
                    JSONArray nonNetworks = new JSONArray(templateResult);
                    int size = nonNetworks.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = nonNetworks.getJSONObject(i);
                        JSONArray suppliers = object.optJSONArray("suppliers");
                        // Templates without any suppliers are skipped.
                        if (suppliers == null || suppliers.length() == 0) {
                            continue;
                        }

                        GroupInfo group = new GroupInfo();
                        group.name = object.optString("name", "");
                        group.id = object.optString("templateid", "");
                        // Template entries get state 1, while the other fetches leave state at its
                        // default of 0.
                        group.state = 1;
                        ChatSession session = ChatSdk.getSession();
                        // The session's current template is left out, and with no session every
                        // template is left out. For example, templates A and B with session
                        // template A leave only B.
                        if (session != null && !group.id.equals(session.templateId)) {
                            groupEntities.add(group);
                        }
                    }
                }

                // The collator orders names by Chinese locale rules rather than by raw char code.
                final Collator collator = Collator.getInstance(Locale.CHINA);
                // A list left empty by the filtering returns null rather than an empty list.
                if (groupEntities.size() > 0) {
                    Collections.sort(groupEntities, new Comparator<GroupInfo>() {
                        @Override
                        public int compare(GroupInfo arg0, GroupInfo arg1) {
                            return collator.compare(arg0.name, arg1.name);
                        }
                    });
                    return groupEntities;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one GroupInfo per top-level entry from groupName and groupId. Each entry must carry a
     * children array, since a missing one throws and the whole parse returns null. Non-empty
     * children are parsed recursively, but that call's list is not added, so the returned list
     * holds only top-level groups.
     */
    public final List<GroupInfo> parseGroups(JSONArray groupArrayData) {
        if (groupArrayData == null) {
            return null;
        }
        try {
            List<GroupInfo> groups = new ArrayList<>();
            int len0 = groupArrayData.length();
            for (int i = 0; i < len0; i++) {
                JSONObject obj0 = groupArrayData.getJSONObject(i);
                GroupInfo groupEntity = new GroupInfo();
                groupEntity.name = obj0.optString("groupName", "");
                groupEntity.id = obj0.optString("groupId", "");

                JSONArray children0 = obj0.optJSONArray("children");
                int len1 = children0.length();
                if (len1 != 0) {
                    parseGroups(children0);
                }
                groups.add(groupEntity);
            }
            return groups;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a single-element list: one GroupDetail from groupId and groupName, with its users
     * filtered. children is required, because getJSONArray throws when it is absent and the method
     * then returns null. Each child is parsed recursively, but only this node's users end up in
     * the result.
     */
    public final List<GroupDetail> parseGroupTree(JSONObject groupJsonData) {
        if (groupJsonData == null) {
            return null;
        }
        try {
            List<GroupDetail> staffEntities = new ArrayList<>();
            List<StaffMember> memberEntities = new ArrayList<>();
            GroupDetail staffEntity = new GroupDetail();
            staffEntity.id = groupJsonData.optString("groupId", "");
            staffEntity.name = groupJsonData.optString("groupName", "");
            JSONArray children1 = groupJsonData.getJSONArray("children");
            int len1 = children1.length();
            if (len1 != 0) {
                int len2 = children1.length();
                for (int j = 0; j < len2; j++) {
                    JSONObject obj2 = children1.getJSONObject(j);
                    parseGroupTree(obj2);
                }
            }

            JSONArray users = groupJsonData.optJSONArray("users");
            // users is optional here; a missing array leaves the group with an empty member list.
            if (users != null) {
                int len = users.length();
                for (int j = 0; j < len; j++) {
                    StaffMember memberEntity = new StaffMember();
                    JSONObject obj1 = users.getJSONObject(j);
                    memberEntity.showName = obj1.optString("showname", "");
                    obj1.optInt("level", 0);
                    memberEntity.userId = obj1.optString("userid", "");
                    memberEntity.userName = obj1.optString("username", "");
                    memberEntity.status = obj1.optInt("status", 0);
                    // 排除当前用户，只保留 status 为 1 的成员
                    if (!memberEntity.userId.equals(ImSessionManager.getInstance().getCachedUserId()) && 1 == memberEntity.status) {
                        // For example, users with statuses 1 and 0, plus the current user at
                        // status 1, yield a single member.
                        memberEntities.add(memberEntity);
                    }
                }
            }
            staffEntity.users = memberEntities;
            staffEntities.add(staffEntity);
            return staffEntities;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
