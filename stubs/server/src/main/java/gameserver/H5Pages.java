// Stand-in for the game's server: the H5 pages the app opens (helper.H5Urls points at this server by default),
// a minimal page each. The withdraw page shows what the app passed in its address; the exchange record lists the
// prizes the server holds.
package gameserver;

import java.util.Map;

final class H5Pages {

    private H5Pages() {
    }

    /** The page at path, or null when there is none. */
    static String page(String path, Map<String, String> q, GameStore store) {
        switch (path) {
            case "privacy.html":
                return html("隐私政策", "<p>本应用仅为提供游戏服务收集设备信息（设备号、网络类型），不会出售你的个人信息。</p>"
                        + "<p>实名信息仅用于防沉迷校验。</p>");
            case "agreement.html":
                return html("用户协议", "<p>使用本游戏即表示你同意遵守本协议。未成年人仅可在规定时间内游戏。</p>");
            case "exchange.html": {
                StringBuilder list = new StringBuilder("<ul>");
                synchronized (store) {
                    for (GameStore.Prize p : store.prizes) {
                        list.append("<li>").append(p.desc).append("（库存 ").append(p.stock).append("）</li>");
                    }
                }
                return html("兑换记录", "<p>暂无兑换记录</p><p>可兑换实物：</p>" + list.append("</ul>"));
            }
            case "mall.html":
                return html("提现", "<p>满500元档：" + ("1".equals(q.get("isToFiveHundred")) ? "是" : "否") + "</p>"
                        + "<p>今日在线时长：" + escape(q.getOrDefault("onlineTime", "0")) + "</p>");
            case "profit.html":
                return html("收益", "<p>收益明细见邀请赚钱页。</p>");
            case "invite.html":
                return html("邀请好友", "<p>师父ID：" + escape(q.getOrDefault("masterId", "")) + "</p>");
            case "download.html":
                return html("下载新版本", "<p>版本 " + escape(q.getOrDefault("version", "")) + "</p>");
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
