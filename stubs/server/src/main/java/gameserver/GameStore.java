// Stand-in for the game's server: what it keeps for each device (the account, the address, check-ins, tasks,
// the red-packet balance, real-name status, invitations, cash-outs, reported events) and the small catalogue it
// holds (prizes, check-in and welfare rewards, ad slots, settings). The rules it applies are its own, written
// from what the app sends and reads back (api/*.kt, service/*.kt and their models).
package gameserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class GameStore {

    /** A prize of the exchange page (price in 1/10000 yuan). */
    public static class Prize {
        public final String picPath;
        public final String desc;
        public final int price;
        public int stock;

        Prize(String picPath, String desc, int price, int stock) {
            this.picPath = picPath;
            this.desc = desc;
            this.price = price;
            this.stock = stock;
        }
    }

    /** A delivery address, as posted. */
    public static class Address {
        public String name, phone, province, city, county, detail;
    }

    /** One task finish, as posted. */
    public static class TaskDone {
        public final String kind;
        public final int taskId;
        public final String type;
        public final int reward;
        public final LocalDate day;

        TaskDone(String kind, int taskId, String type, int reward, LocalDate day) {
            this.kind = kind;
            this.taskId = taskId;
            this.type = type;
            this.reward = reward;
            this.day = day;
        }
    }

    /** Money paid out (check-in or welfare cash-out), in 1/10000 yuan. */
    public static class CashOut {
        public final String kind;
        public final int productId;
        public final int amount;
        public final LocalDate day;

        CashOut(String kind, int productId, int amount, LocalDate day) {
            this.kind = kind;
            this.productId = productId;
            this.amount = amount;
            this.day = day;
        }
    }

    /** Everything kept for one device. */
    public static class User {
        public final String deviceId;
        public final String userId;
        public final String userName;
        public int gold;
        public Address address;
        public final List<LocalDate> signDays = new ArrayList<>();
        public final List<TaskDone> tasks = new ArrayList<>();
        public final List<CashOut> cashOuts = new ArrayList<>();
        public String realName;
        public String idNumber;
        public Boolean adult;
        public String masterId;
        public int activeMinutes;
        public LocalDate activeDay;
        /** Income from disciples' tasks: {day, amount, from userId}. */
        public final List<Object[]> cooperation = new ArrayList<>();

        User(String deviceId, String userId, int gold) {
            this.deviceId = deviceId;
            this.userId = userId;
            this.userName = "桃源玩家" + userId;
            this.gold = gold;
        }

        public int signStreak(LocalDate today) {
            LocalDate day = signDays.contains(today) ? today : today.minusDays(1);
            int streak = 0;
            while (signDays.contains(day)) {
                streak++;
                day = day.minusDays(1);
            }
            return streak;
        }
    }

    /** Answer of a rule: code 0 = done, else message says why not. */
    public static class Result {
        public final int code;
        public final String message;
        public final Object data;

        Result(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Result ok(Object data) {
            return new Result(0, "success", data);
        }

        static Result fail(int code, String message) {
            return new Result(code, message, null);
        }
    }

    // --- settings (ConfigApi -> VmConf; version check; real-name; rewards) ---
    public volatile boolean showInsertAd = true;
    public volatile int insertSkipTimes = 2;
    public volatile boolean reviewMode = Boolean.getBoolean("game.reviewMode");
    public volatile boolean realNameRequired = true;
    public volatile String latestVersion = "1.0.0";
    public volatile int newUserGold = 10000;
    public volatile int welfareNeedMinutes = Integer.getInteger("game.welfareMinutes", 30);
    /** The boosts a day's check-in asks for (rule 1 of the check-in rules). */
    public volatile int signBoosts = 3;

    /** Ad slots by sdkType (the signed value of the video-ad request). */
    public final Map<Integer, String> adSlots = new LinkedHashMap<>();
    /** Task rewards by kind (1/10000 yuan). */
    public final Map<String, Integer> taskRewards = new LinkedHashMap<>();
    public final List<Prize> prizes = new ArrayList<>();
    /** Check-in reward of the n-th day in a row (index n-1; the last repeats); product ids 201.. */
    public final int[] signRewards = {1000, 2000, 3000, 4000, 5000, 6000, 8000};
    public static final int WELFARE_PRODUCT = 101;
    public static final int WELFARE_AMOUNT = 3000;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Events reported to bp/sls/forward/exception and channel clicks: {store/topic, event, body}. */
    public final List<String[]> events = new CopyOnWriteArrayList<>();
    private int nextUserId = 10001;

    public GameStore() {
        adSlots.put(1, "video-csj-1001");
        adSlots.put(2, "video-gdt-2001");
        adSlots.put(3, "video-ks-3001");
        taskRewards.put("common", 500);
        taskRewards.put("share", 1000);
        taskRewards.put("adVideo", 300);
        taskRewards.put("business", 2000);
        prizes.add(new Prize("img/towel.png", "纯棉毛巾", 50000, 20));
        prizes.add(new Prize("img/rice.png", "东北大米5kg", 300000, 5));
        prizes.add(new Prize("img/tea.png", "龙井茶叶", 800000, 0));
        prizes.add(new Prize("img/phone.png", "智能手机", 15000000, 1));
    }

    public synchronized User user(String deviceId) {
        String key = deviceId == null || deviceId.isEmpty() ? "guest" : deviceId;
        User u = users.get(key);
        if (u == null) {
            u = new User(key, String.valueOf(nextUserId++), newUserGold);
            users.put(key, u);
        }
        return u;
    }

    public synchronized User byUserId(String userId) {
        for (User u : users.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    // --- address ---

    public synchronized Result saveAddress(User u, Address a) {
        if (blank(a.name) || blank(a.phone) || blank(a.city) || blank(a.county) || blank(a.detail)) {
            return Result.fail(1, "收货地址不完整");
        }
        if (!a.phone.matches("1[3-9]\\d{9}")) {
            return Result.fail(2, "手机号格式不正确");
        }
        u.address = a;
        return Result.ok(true);
    }

    // --- tasks ---

    /** common, share and business tasks count once a day per task id; video tasks each time. */
    public synchronized Result finishTask(User u, String kind, int taskId, String type, LocalDate today) {
        if (!"adVideo".equals(kind)) {
            for (TaskDone t : u.tasks) {
                if (t.kind.equals(kind) && t.taskId == taskId && t.day.equals(today)) {
                    return Result.fail(1, "任务今日已完成");
                }
            }
        }
        int reward = taskRewards.get(kind);
        u.tasks.add(new TaskDone(kind, taskId, type, reward, today));
        u.gold += reward;
        User master = u.masterId == null ? null : byUserId(u.masterId);
        if (master != null) {
            master.cooperation.add(new Object[]{today, reward / 10, u.userId});
        }
        return Result.ok(String.valueOf(reward));
    }

    // --- check-in (SignRepository) ---

    public synchronized int signProduct(User u, LocalDate today) {
        int day = u.signStreak(today) + (u.signDays.contains(today) ? 0 : 1);
        return 200 + Math.min(day, signRewards.length);
    }

    public int signAmount(int productId) {
        return signRewards[productId - 201];
    }

    /** Today's check-in, claimed with today's reward (the product id the page gave). */
    public synchronized Result signIn(User u, Integer productId, LocalDate today) {
        if (u.signDays.contains(today)) {
            return Result.fail(1, "今日已签到");
        }
        int expected = signProduct(u, today);
        if (productId == null || productId != expected) {
            return Result.fail(2, "签到奖励不存在");
        }
        u.signDays.add(today);
        u.cashOuts.add(new CashOut("sign", expected, signAmount(expected), today));
        return Result.ok(true);
    }

    // --- active welfare (ActiveApi) ---

    public synchronized int activeMinutes(User u, LocalDate today) {
        if (!today.equals(u.activeDay)) {
            u.activeDay = today;
            u.activeMinutes = 0;
        }
        return u.activeMinutes;
    }

    /** One more minute of play reported by the client. */
    public synchronized int addActive(User u, LocalDate today) {
        activeMinutes(u, today);
        return ++u.activeMinutes;
    }

    public synchronized Result cashOutWelfare(User u, Integer productId, LocalDate today) {
        if (productId == null || productId != WELFARE_PRODUCT) {
            return Result.fail(2, "福利不存在");
        }
        if (activeMinutes(u, today) < welfareNeedMinutes) {
            return Result.fail(1, "活跃时长不足");
        }
        for (CashOut c : u.cashOuts) {
            if ("welfare".equals(c.kind) && c.day.equals(today)) {
                return Result.fail(3, "今日福利已提现");
            }
        }
        u.cashOuts.add(new CashOut("welfare", WELFARE_PRODUCT, WELFARE_AMOUNT, today));
        return Result.ok(true);
    }

    /** Yesterday's income: task rewards, cash-outs and disciples' share of that day. */
    public synchronized int[] yesterday(User u, LocalDate today) {
        LocalDate day = today.minusDays(1);
        int cash = 0;
        int items = 0;
        for (TaskDone t : u.tasks) {
            if (t.day.equals(day)) {
                cash += t.reward;
                items++;
            }
        }
        for (CashOut c : u.cashOuts) {
            if (c.day.equals(day)) {
                cash += c.amount;
                items++;
            }
        }
        for (Object[] c : u.cooperation) {
            if (c[0].equals(day)) {
                cash += (Integer) c[1];
                items++;
            }
        }
        return new int[]{cash, items};
    }

    // --- real name (VerifiedRepository) ---

    private static final Pattern ID18 = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern ID15 = Pattern.compile("\\d{15}");

    /** Matches a name and an ID number; the birthday in the number decides whether the user is an adult. */
    public synchronized Result matchCertificate(User u, String name, String card, LocalDate today) {
        if (blank(name) || name.trim().length() < 2) {
            return Result.fail(1, "姓名不正确");
        }
        String birthday;
        if (card != null && ID18.matcher(card).matches()) {
            birthday = card.substring(6, 14);
        } else if (card != null && ID15.matcher(card).matches()) {
            birthday = "19" + card.substring(6, 12);
        } else {
            return Result.fail(2, "身份证号码不正确");
        }
        LocalDate born;
        try {
            born = LocalDate.of(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(4, 6)),
                    Integer.parseInt(birthday.substring(6, 8)));
        } catch (RuntimeException e) {
            return Result.fail(2, "身份证号码不正确");
        }
        if (born.isAfter(today)) {
            return Result.fail(2, "身份证号码不正确");
        }
        u.realName = name.trim();
        u.idNumber = card;
        u.adult = !born.plusYears(18).isAfter(today);
        return Result.ok(null);
    }

    // --- invitations (ApprenticeApi) ---

    public synchronized Result bindMaster(User u, String masterId) {
        User master = masterId == null ? null : byUserId(masterId);
        if (master == null) {
            return Result.fail(1, "师父不存在");
        }
        if (master == u) {
            return Result.fail(2, "不能绑定自己");
        }
        if (u.masterId != null) {
            return Result.fail(3, "已绑定师父");
        }
        u.masterId = master.userId;
        return Result.ok("绑定成功");
    }

    /** The users bound to u as their master, oldest first. */
    public synchronized List<User> disciples(User u) {
        List<User> list = new ArrayList<>();
        for (User d : users.values()) {
            if (u.userId.equals(d.masterId)) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized int contribution(User master, User disciple) {
        int sum = 0;
        for (Object[] c : master.cooperation) {
            if (disciple.userId.equals(c[2])) {
                sum += (Integer) c[1];
            }
        }
        return sum;
    }

    public synchronized void event(String store, String topic, String event, String body) {
        events.add(new String[]{store + "/" + topic, event, body});
    }

    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr(x[i]) : 0;
            int q = i < y.length ? parseOr(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseOr(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
