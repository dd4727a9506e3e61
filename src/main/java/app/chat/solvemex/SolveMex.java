/*
 * Holds one quick-reply entry, filled from JSON by SolveMexRepository.parseResponses.
 */
package app.chat.solvemex;

public class SolveMex {

    public String response;
    public String title;
    public String itemId;
    public String groupId;
    public String siteId;

}
