/*
 * Supplies two fixed lists of strings, one for small emoji and one for large stickers. Each string
 * pairs a resource name and a bracketed text label, separated by a comma. Each call builds a new
 * list, so callers can change it without affecting later calls. Neither method caches anything or
 * reads any input.
 */
package app.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情数据
 */
public class EmojiData {

    /**
     * 表情数据，图片名与表情含义
     *
     * @return 表情列表
     */
    public static List<String> getEmojiEntries() {

        // Built fresh on every call, with 34 entries in display order.
        List<String> emojiEntries = new ArrayList<String>();
        // Format is name,label with exactly one comma. Splitting on the comma gives the image name
        // before it and the bracketed label after it.
        emojiEntries.add("nt_emoji_n1f601,[呲牙]");
        emojiEntries.add("nt_emoji_n1f62d,[大哭]");
        emojiEntries.add("nt_emoji_n1f610,[发呆]");
        emojiEntries.add("nt_emoji_n1f621,[发怒]");
        emojiEntries.add("nt_emoji_n1f618,[飞吻]");
        emojiEntries.add("nt_emoji_n1f606,[开心]");
        emojiEntries.add("nt_emoji_n1f62c,[尴尬]");
        emojiEntries.add("nt_emoji_n1f616,[惊恐]");
        emojiEntries.add("nt_emoji_n1f631,[惊讶]");
        emojiEntries.add("nt_emoji_n1f629,[苦恼]");
        emojiEntries.add("nt_emoji_n1f60e,[酷酷的]");
        emojiEntries.add("nt_emoji_n1f611,[困]");
        emojiEntries.add("nt_emoji_n1f613,[冷汗]");
        emojiEntries.add("nt_emoji_n1f605,[流汗]");
        emojiEntries.add("nt_emoji_n1f60c,[满意]");
        emojiEntries.add("nt_emoji_n1f60d,[迷恋]");
        emojiEntries.add("nt_emoji_n1f623,[勉强]");
        emojiEntries.add("nt_emoji_n1f60f,[哦]");
        emojiEntries.add("nt_emoji_n1f622,[伤心]");
        emojiEntries.add("nt_emoji_n1f609,[挑逗]");
        emojiEntries.add("nt_emoji_n1f61d,[调皮]");
        emojiEntries.add("nt_emoji_n1f602,[笑哭]");
        emojiEntries.add("nt_emoji_n1f60a,[笑脸]");
        emojiEntries.add("nt_emoji_n1f612,[斜眼]");
        emojiEntries.add("nt_emoji_n1f640,[喵惊讶]");
        emojiEntries.add("nt_emoji_n1f63a,[喵开心]");
        emojiEntries.add("nt_emoji_n1f63f,[喵哭]");
        emojiEntries.add("nt_emoji_n1f639,[喵苦笑]");
        emojiEntries.add("nt_emoji_n1f63b,[喵色]");
        // Labels are bracketed text, so the same label can stand for an emoji inside a message
        // string.
        emojiEntries.add("nt_emoji_n1f49b,[爱心]");
        emojiEntries.add("nt_emoji_n1f44d,[棒棒的]");
        emojiEntries.add("nt_emoji_n1f64f,[拜托]");
        emojiEntries.add("nt_emoji_n3297,[祝贺]");
        // A label may be plain ASCII as well as Chinese; only the brackets mark its boundaries.
        emojiEntries.add("nt_emoji_n1f197,[OK]");

        return emojiEntries;
    }


    /**
     * 大表情数据，图片名与表情含义
     *
     * @return 大表情列表
     */
    public static List<String> getStickerEntries() {
        // Built fresh on every call, with 72 entries.
        List<String> stickerEntries = new ArrayList<String>();

        // Sticker names end in a two-digit number that equals the entry's position, from s00 to
        // s71.
        stickerEntries.add("lorrolor_s00,[爱心]");
        stickerEntries.add("lorrolor_s01,[安慰]");
        stickerEntries.add("lorrolor_s02,[鄙视]");
        // Some labels also occur in the emoji list, so a label alone does not show which list an
        // entry came from.
        stickerEntries.add("lorrolor_s03,[大哭]");
        stickerEntries.add("lorrolor_s04,[笑脸]");
        stickerEntries.add("lorrolor_s05,[蛋糕]");
        stickerEntries.add("lorrolor_s06,[飞吻]");
        stickerEntries.add("lorrolor_s07,[愤怒]");
        stickerEntries.add("lorrolor_s08,[鼓掌]");
        stickerEntries.add("lorrolor_s09,[鬼脸]");
        stickerEntries.add("lorrolor_s10,[害羞]");
        stickerEntries.add("lorrolor_s11,[流汗]");
        stickerEntries.add("lorrolor_s12,[黑线]");
        stickerEntries.add("lorrolor_s13,[哼]");
        stickerEntries.add("lorrolor_s14,[奸笑]");
        stickerEntries.add("lorrolor_s15,[惊讶]");
        stickerEntries.add("lorrolor_s16,[可怜]");
        stickerEntries.add("lorrolor_s17,[酷]");
        stickerEntries.add("lorrolor_s18,[礼物]");
        stickerEntries.add("lorrolor_s19,[露齿]");
        stickerEntries.add("lorrolor_s20,[玫瑰]");
        stickerEntries.add("lorrolor_s21,[亲吻]");
        stickerEntries.add("lorrolor_s22,[色]");
        stickerEntries.add("lorrolor_s23,[生病]");
        stickerEntries.add("lorrolor_s24,[衰]");
        stickerEntries.add("lorrolor_s25,[睡觉]");
        stickerEntries.add("lorrolor_s26,[叹气]");
        stickerEntries.add("lorrolor_s27,[偷笑]");
        stickerEntries.add("lorrolor_s28,[吐]");
        stickerEntries.add("lorrolor_s29,[吐舌]");
        stickerEntries.add("lorrolor_s30,[微笑]");
        stickerEntries.add("lorrolor_s31,[委屈]");
        stickerEntries.add("lorrolor_s32,[握手]");
        stickerEntries.add("lorrolor_s33,[疑问]");
        stickerEntries.add("lorrolor_s34,[阴险]");
        stickerEntries.add("lorrolor_s35,[拥抱]");
        stickerEntries.add("lorrolor_s36,[晕]");
        stickerEntries.add("lorrolor_s37,[再见]");
        stickerEntries.add("lorrolor_s38,[赞]");
        stickerEntries.add("lorrolor_s39,[抓狂]");
        stickerEntries.add("lorrolor_s40,[傲慢]");
        stickerEntries.add("lorrolor_s41,[闭嘴]");
        stickerEntries.add("lorrolor_s42,[大兵]");
        stickerEntries.add("lorrolor_s43,[灯泡]");
        stickerEntries.add("lorrolor_s44,[电话]");
        stickerEntries.add("lorrolor_s45,[发呆]");
        stickerEntries.add("lorrolor_s46,[犯困]");
        stickerEntries.add("lorrolor_s47,[钱]");
        stickerEntries.add("lorrolor_s48,[奋斗]");
        stickerEntries.add("lorrolor_s49,[疯狂]");
        stickerEntries.add("lorrolor_s50,[尴尬]");
        stickerEntries.add("lorrolor_s51,[高兴]");
        stickerEntries.add("lorrolor_s52,[击打]");
        stickerEntries.add("lorrolor_s53,[饥饿]");
        stickerEntries.add("lorrolor_s54,[惊恐]");
        stickerEntries.add("lorrolor_s55,[咖啡]");
        stickerEntries.add("lorrolor_s56,[可爱]");
        stickerEntries.add("lorrolor_s57,[可乐]");
        stickerEntries.add("lorrolor_s58,[口罩]");
        stickerEntries.add("lorrolor_s59,[骷髅]");
        stickerEntries.add("lorrolor_s60,[流泪]");
        stickerEntries.add("lorrolor_s61,[米饭]");
        stickerEntries.add("lorrolor_s62,[柠檬]");
        stickerEntries.add("lorrolor_s63,[怒火]");
        stickerEntries.add("lorrolor_s64,[撇嘴]");
        stickerEntries.add("lorrolor_s65,[胜利]");
        stickerEntries.add("lorrolor_s66,[时间]");
        stickerEntries.add("lorrolor_s67,[太阳]");
        stickerEntries.add("lorrolor_s68,[咒骂]");
        stickerEntries.add("lorrolor_s69,[猪猪]");
        stickerEntries.add("lorrolor_s70,[足球]");
        // Last entry; a new sticker would continue the numbering with s72.
        stickerEntries.add("lorrolor_s71,[震惊]");

        // The order of this list is the order in which stickers are listed.
        return stickerEntries;
    }

}
