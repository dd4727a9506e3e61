/*
 * Holds one named group of quick-reply entries, filled from a JSON object by
 * SolveMexRepository.parseGroups.
 */
package app.chat.solvemex;

import java.util.List;

public class SolveMexGroup {

    public String groupId;
    public String groupName;
    public String remark;
    public String templateId;
    public String userId;
    public String updater;

    public List<SolveMex> fastResponses;

}
