/*
 * Plain holder for one emoji: its text character, its image resource id and a face name.
 */
package app.emoji;

/**
 * 表情实体类
 */
public class EmojiItem {
    public String character; // 表情字符
    public int emojiId; //表情图片ID
    public String faceName;

    public String getCharacter() {
        return character;
    }

    public int getEmojiId() {
        return emojiId;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public void setEmojiId(int emoijId) {
        this.emojiId = emoijId;
    }

    @Override
    public String toString() {
        // The label pieces have no separator spaces, so the output reads "id = 5character =...".
        return "id = " + emojiId + "character =" + character + " facename = "
                + faceName;
    }
}
