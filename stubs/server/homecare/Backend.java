// Server replacement for www.homecare.example: the commands the app sends and the in-memory state
// they work on (accounts, aunts, evaluations, favourites, interviews, orders, files), seeded from
// stubs/seed.json. HomecareServer carries the HTTP side.
package homecare;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;

final class Backend {
    // Reply statuses (the app's ErrorCode values, plus 404 for "no such command or record").
    static final int OK = 0, UNKNOWN_ACCOUNT = 120, PARAM_NULL = 121, BAD_PARAM = 122, NOT_YOURS = 123,
            WRONG_PASSWORD = 125, BAD_TOKEN = 126, LIMIT = 147, ACCOUNT_EXISTS = 220, DATA_EXISTS = 224,
            CODE_STILL_VALID = 240, WRONG_CODE = 242, SAME_STATUS = 252, UC_OK = 308, NOT_FOUND = 404;
    static final int PAGE_SIZE = 5, MAX_FAVOURITES = 5, MAX_OPEN_INTERVIEWS = 5, MAX_OPEN_ORDERS = 3;
    static final long CODE_VALID_MS = 120_000L;

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-fA-F]{32}");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    /** URL path of each command: /aunt/ + DTO class name minus its last 3 characters + .php. */
    private static final Map<Integer, String> PATHS = new HashMap<>();
    /** Commands whose DTO carries no uid + token. */
    private static final Set<Integer> OPEN = new HashSet<>(Arrays.asList(1000, 1020, 1024, 1025, 1190, 2));
    /** Manager.getFile: upload type or certificate code -> stored file name (without ".jpg"). */
    static final Map<String, String> FILE_NAMES = new HashMap<>();

    private static void path(String path, Integer... cmds) {
        for (Integer c : cmds) PATHS.put(c, path);
    }

    private static void file(String name, int... codes) {
        for (int c : codes) FILE_NAMES.put(String.valueOf(c), name);
    }

    static {
        path("/aunt/RegisterMother.php", 1000);
        path("/aunt/Login.php", 1020);
        path("/aunt/PwdCode.php", 1024);
        path("/aunt/ResetPwd.php", 1025);
        path("/aunt/DefaultAuntList.php", 1030);
        path("/aunt/SearchAuntList.php", 1551, 1552, 1553, 1570);
        path("/aunt/TargetInfo.php", 1031, 1040, 1050);
        path("/aunt/AuntEvaluation.php", 1032);
        path("/aunt/evaluateAunt.php", 1035);
        path("/aunt/UpdateInfo.php", 1043);
        path("/aunt/InterestAunt.php", 1111, 1112);
        path("/aunt/AuntOrder.php", 1130, 1131, 1132, 1136, 1137, 1140, 1144, 1145);
        path("/aunt/vipServiceList.php", 1190);
        path("/aunt/OutMoney.php", 1191);
        path("/file/downloadfile.php", 2);
        path("/file/uploadfile.php", 3);
        file("icon", 1); file("life", 2); file("card", 10); file("healthy", 20); file("care", 31, 32, 33);
        file("nurse", 40); file("doctor", 50); file("pediatric", 61, 62); file("lactagogue", 71, 72);
        file("massage", 81, 82, 83, 84, 85); file("nurserychild", 91, 92, 93);
        file("nurseworker", 101, 102, 103, 104, 105); file("homebook", 111, 112, 113, 114, 115);
        file("afterrepair", 121, 122); file("schoolbook", 131, 132, 133, 134, 135, 136, 137, 138, 139);
        file("app", 140); file("IBCLC", 150); file("Dietitian", 160); file("police", 170);
    }

    // ---- state, in the shapes seed.json uses ----
    static class Account { String phone, pwd; }

    static class Mother extends Account {
        String uid, cid = "", name = "", realname = "", icon = "", address = "", cardid = "", city = "", money = "0",
                bankid = "", zhifubao = "", weixin = "", level = "1", EDC = "", age = "", zodiac = "", constellation = "";
        List<String> favourites = new ArrayList<>();
    }

    static class Agent extends Account {
        String cid, com = "", hostman = "", address = "", bankid = "", money = "0", lockmoney = "0", icon = "",
                zhifubao = "", weixin = "", totalmoney = "0", profit = "0", summary = "", linklist = "";
    }

    /** An aunt (matron); she is also an account when the seed gives her a phone and password. */
    static class Aunt extends Account {
        String uid, realname = "", name = "", cid = "", place = "", age = "", constellation = "", zodiac = "",
                salary = "0", agentfee = "0", workyear = "", resume = "", level = "1", schedule = "";
        int ordercount; // orders before this server's records; live orders are added on top
        Map<String, String> Certificate = new LinkedHashMap<>(); // certificate family (code / 10 * 10) -> code
        Map<String, Integer> mouth = new LinkedHashMap<>();       // praise index -> count
    }

    static class Evaluation {
        String aid, mid, mname = "", phone = "", orderid = "", workday = "", content = "", time = "";
        int nursing, care, meals, stars;
    }

    static class Interview {
        String orderid, mid, cid = "", aid, aname = "", address = "", facetime = "", mname = "", mphone = "",
                applycontent = "", createtime = "", releaseid = "";
        int status; // -1 cancelled, 0 none, 1 paid, 2 agreed, 3 refused, 4 passed
    }

    static class Order {
        String orderid, mid, mname = "", mphone = "", aid, aname = "", cid = "", salary = "0", begintime, endtime,
                workday = "", holiday = "0", hospitail = "", address = "", agentfee = "0", createtime = "";
        int status, pay_status, paid, total_fee, paycount = 1; // status: StatusCode values, -1 cancelled
        List<Integer> addservice = new ArrayList<>(), vipservice = new ArrayList<>();
    }

    static class SeedFile { String uid, name, src; }

    static class Seed {
        int insuranceFee = 100;
        List<Mother> mothers = new ArrayList<>();
        List<Agent> agents = new ArrayList<>();
        List<Aunt> aunts = new ArrayList<>();
        List<Evaluation> evaluations = new ArrayList<>();
        List<Interview> interviews = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<SeedFile> files = new ArrayList<>();
        Map<String, String> certPictures = new HashMap<>();
    }

    private static class Code {
        final String code;
        final long expires;
        Code(String code, long expires) { this.code = code; this.expires = expires; }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Mother> mothers = new LinkedHashMap<>();
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    private final Map<String, Aunt> aunts = new LinkedHashMap<>();
    private final List<Evaluation> evaluations = new ArrayList<>();
    private final Map<String, Interview> interviews = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();  // uid + "/" + file name -> bytes
    private final Map<String, String> tokens = new HashMap<>(); // uid (cid for agents) -> token
    private final Map<String, Code> codes = new HashMap<>();    // phone -> identify code
    private final int insuranceFee;
    private long nextInterview = 600001, nextOrder = 800001, nextMother = 1000001;

    Backend(Path seedFile) throws IOException {
        Seed seed;
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        insuranceFee = seed.insuranceFee;
        for (Mother m : seed.mothers) mothers.put(m.uid, m);
        for (Agent a : seed.agents) agents.put(a.cid, a);
        for (Aunt a : seed.aunts) aunts.put(a.uid, a);
        evaluations.addAll(seed.evaluations);
        for (Interview i : seed.interviews) interviews.put(i.orderid, i);
        for (Order o : seed.orders) orders.put(o.orderid, o);
        for (String id : interviews.keySet()) nextInterview = Math.max(nextInterview, Long.parseLong(id) + 1);
        for (String id : orders.keySet()) nextOrder = Math.max(nextOrder, Long.parseLong(id) + 1);
        for (String id : mothers.keySet()) nextMother = Math.max(nextMother, Long.parseLong(id) + 1);
        Path dir = seedFile.toAbsolutePath().getParent().resolve("files");
        for (SeedFile f : seed.files) files.put(f.uid + "/" + f.name, Files.readAllBytes(dir.resolve(f.src)));
        for (Aunt a : aunts.values()) {
            for (String code : a.Certificate.values()) {
                String name = FILE_NAMES.get(code);
                String src = name == null ? null : seed.certPictures.get(name);
                if (src != null) files.put(a.uid + "/" + name + ".jpg", Files.readAllBytes(dir.resolve(src)));
            }
        }
    }

    /** Runs one request: path of the URL, json_data, and the uploaded file (or null). A byte[] result is a file. */
    synchronized Object handle(String path, JsonObject q, byte[] upload) {
        int cmd = toInt(str(q, "cmd"), -1);
        if (!path.equals(PATHS.get(cmd))) return ret(NOT_FOUND);
        String uid = str(q, "uid");
        if (!OPEN.contains(cmd) && (uid == null || str(q, "token") == null || !str(q, "token").equals(tokens.get(uid))))
            return ret(BAD_TOKEN);
        JsonObject c = q.has("content") && q.get("content").isJsonObject() ? q.getAsJsonObject("content") : new JsonObject();
        switch (cmd) {
            case 1000: return register(str(q, "account"));
            case 1020: return login(str(q, "account"), str(q, "pwd"));
            case 1024: return identifyCode(str(q, "phone"));
            case 1025: return resetPassword(str(q, "phone"), str(q, "code"), str(q, "pwd"));
            case 1030: case 1551: case 1552: case 1553: case 1570: return auntList(cmd, q);
            case 1031: return auntDetails(str(q, "tid"));
            case 1040: return motherInfo(uid, str(q, "tid"));
            case 1050: return agentInfo(uid, str(q, "tid"));
            case 1032: return evaluationList(str(q, "auntid"), str(q, "page"));
            case 1035: return evaluate(uid, c);
            case 1043: return updateInfo(uid, c);
            case 1111: case 1112: return favourite(uid, str(c, "aid"), cmd == 1111);
            case 1130: return newInterview(uid, c);
            case 1131: return interviewList(uid, str(c, "mid"));
            case 1132: case 1136: case 1137: return changeInterview(cmd, uid, c);
            case 1140: return newOrder(uid, c);
            case 1144: return cancelOrder(uid, str(c, "orderid"));
            case 1145: return orderDetails(uid, str(c, "orderid"));
            case 1190: return vipFees();
            case 1191: return withdraw(uid, str(q, "fee"));
            case 2: return download(str(q, "uid"), str(q, "filename"), str(q, "uc"));
            case 3: return upload(uid, str(q, "type"), upload);
            default: return ret(NOT_FOUND);
        }
    }

    // ---- accounts ----
    private Account account(String phone) {
        for (Mother m : mothers.values()) if (m.phone.equals(phone)) return m;
        for (Aunt a : aunts.values()) if (phone.equals(a.phone) && a.pwd != null) return a;
        for (Agent a : agents.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private Map<String, Object> register(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) return ret(BAD_PARAM);
        if (account(phone) != null) return ret(ACCOUNT_EXISTS);
        Mother m = new Mother();
        m.uid = String.valueOf(nextMother++);
        m.phone = phone;
        String password = digits(6);
        m.pwd = md5(password.getBytes(StandardCharsets.UTF_8));
        mothers.put(m.uid, m);
        HomecareServer.note("initial password for " + phone + ": " + password);
        return ok("uid", m.uid);
    }

    private Map<String, Object> login(String phone, String pwd) {
        if (phone == null || pwd == null) return ret(PARAM_NULL);
        Account a = account(phone);
        if (a == null) return ret(UNKNOWN_ACCOUNT);
        if (!a.pwd.equalsIgnoreCase(pwd)) return ret(WRONG_PASSWORD);
        String id = a instanceof Mother ? ((Mother) a).uid : a instanceof Aunt ? ((Aunt) a).uid : ((Agent) a).cid;
        String token = tokens.get(id);
        if (token == null) tokens.put(id, token = md5((id + ":" + random.nextLong()).getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> r = ret(OK);
        r.put(a instanceof Agent ? "cid" : "uid", id);
        r.put("token", token);
        return r;
    }

    private Map<String, Object> identifyCode(String phone) {
        if (phone == null) return ret(PARAM_NULL);
        if (account(phone) == null) return ret(UNKNOWN_ACCOUNT);
        Code old = codes.get(phone);
        if (old != null && System.currentTimeMillis() < old.expires) return ret(CODE_STILL_VALID);
        String code = digits(6);
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_VALID_MS));
        HomecareServer.note("identify code for " + phone + ": " + code);
        return ret(OK);
    }

    /** The identify code still valid for the phone, or null. */
    synchronized String validCode(String phone) {
        Code c = codes.get(phone);
        return c != null && System.currentTimeMillis() < c.expires ? c.code : null;
    }

    private Map<String, Object> resetPassword(String phone, String code, String pwd) {
        if (phone == null || code == null || pwd == null) return ret(PARAM_NULL);
        Account a = account(phone);
        if (a == null) return ret(UNKNOWN_ACCOUNT);
        if (!code.equals(validCode(phone))) return ret(WRONG_CODE);
        if (!MD5_HEX.matcher(pwd).matches()) return ret(BAD_PARAM);
        codes.remove(phone);
        a.pwd = pwd.toLowerCase(Locale.ROOT);
        return ret(OK);
    }

    // ---- aunts ----
    private List<Evaluation> evaluationsOf(String aid) {
        List<Evaluation> list = new ArrayList<>();
        for (Evaluation e : evaluations) if (e.aid.equals(aid)) list.add(e);
        return list;
    }

    private static String average(List<Evaluation> list, ToIntFunction<Evaluation> score) {
        if (list.isEmpty()) return "0";
        double sum = 0;
        for (Evaluation e : list) sum += score.applyAsInt(e);
        return String.format(Locale.ROOT, "%.1f", sum / list.size());
    }

    private int goodStars(String aid) {
        int n = 0;
        for (Evaluation e : evaluationsOf(aid)) if (e.stars >= 4) n++;
        return n;
    }

    private static int praiseTotal(Aunt a) {
        int n = 0;
        for (int v : a.mouth.values()) n += v;
        return n;
    }

    /** The aunt's scalar fields as the app reads them: all strings; scores and counts follow her evaluations. */
    private Map<String, Object> auntRow(Aunt a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid); m.put("realname", a.realname); m.put("name", a.name); m.put("cid", a.cid);
        m.put("place", a.place); m.put("age", a.age); m.put("constellation", a.constellation); m.put("zodiac", a.zodiac);
        m.put("salary", a.salary); m.put("agentfee", a.agentfee); m.put("workyear", a.workyear); m.put("resume", a.resume);
        m.put("level", a.level); m.put("schedule", a.schedule);
        List<Evaluation> es = evaluationsOf(a.uid);
        m.put("nursing", average(es, e -> e.nursing)); m.put("care", average(es, e -> e.care));
        m.put("meals", average(es, e -> e.meals)); m.put("stars", average(es, e -> e.stars));
        int good = 0, mid = 0, low = 0;
        for (Evaluation e : es) {
            if (e.stars >= 4) good++; else if (e.stars == 3) mid++; else low++;
        }
        m.put("goodstar", String.valueOf(good)); m.put("midstar", String.valueOf(mid)); m.put("lowstar", String.valueOf(low));
        int live = 0;
        String onOrder = "";
        for (Order o : orders.values()) {
            if (!o.aid.equals(a.uid) || o.status == -1) continue;
            live++;
            if (o.status != 10) onOrder = o.orderid;
        }
        m.put("ordercount", String.valueOf(a.ordercount + live));
        m.put("onOrderid", onOrder);
        return m;
    }

    private static Map<String, String> mouthOf(Aunt a) {
        Map<String, String> m = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
        for (Map.Entry<String, Integer> e : a.mouth.entrySet()) if (e.getValue() > 0) m.put(e.getKey(), String.valueOf(e.getValue()));
        return m;
    }

    private Map<String, Object> auntList(int cmd, JsonObject q) {
        int page = toInt(str(q, "page"), 1);
        if (page < 1) return ret(BAD_PARAM);
        List<Aunt> list = new ArrayList<>(aunts.values());
        String desc = str(q, "desc");
        Comparator<Aunt> order = null;
        Comparator<Aunt> praise = Comparator.comparingInt((Aunt a) -> goodStars(a.uid)).thenComparingInt(Backend::praiseTotal);
        if (cmd == 1551) order = praise;
        if (cmd == 1552) order = Comparator.comparing((Aunt a) -> a.workyear.isEmpty() ? "9999" : a.workyear).reversed();
        if (cmd == 1553) order = Comparator.comparingInt((Aunt a) -> toInt(a.salary, 0));
        if (cmd == 1570) {
            JsonArray conditions;
            try {
                JsonElement e = q.get("index");
                if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
                conditions = e.getAsJsonArray();
            } catch (RuntimeException ex) {
                return ret(BAD_PARAM);
            }
            List<Aunt> kept = new ArrayList<>();
            for (Aunt a : list) {
                boolean all = true;
                for (JsonElement ce : conditions) {
                    if (!ce.isJsonObject()) return ret(BAD_PARAM);
                    Boolean hit = matches(a, ce.getAsJsonObject());
                    if (hit == null) return ret(BAD_PARAM);
                    all &= hit;
                }
                if (all) kept.add(a);
            }
            list = kept;
            if (!"1".equals(desc)) desc = null; // a search keeps the default order unless praise-descending is asked for
            else order = praise;
        }
        if (order != null) list.sort("0".equals(desc) ? order : order.reversed());
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
            Map<String, Object> row = auntRow(list.get(i));
            row.put("mouth", gson.toJson(mouthOf(list.get(i)))); // list rows carry mouth as a JSON string
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", list.size());
        data.put("list", rows);
        // SearchActivity reverses each page unless the reply's desc is 1; the rows are already in
        // the order asked for (desc "0" ascending) across all pages, so the app must keep them.
        data.put("desc", "1");
        return ok("data", data);
    }

    /** One model.Index condition {field, value, match}; null when the field is not searchable. */
    private Boolean matches(Aunt a, JsonObject cond) {
        String field = str(cond, "field"), value = str(cond, "value");
        boolean like = "like".equalsIgnoreCase(str(cond, "match"));
        if (field == null || value == null) return null;
        if (field.equals("mouth")) {
            Integer n = a.mouth.get(value);
            return n != null && n > 0;
        }
        if (field.equals("Certificate")) {
            for (String code : a.Certificate.values()) {
                if (code.equals(value)) return true;
                if (like && value.endsWith("0") && family(code).equals(value)) return true; // "30" matches 31, 32, 33
            }
            return false;
        }
        Object v = auntRow(a).get(field);
        if (v == null) return null;
        return like ? v.toString().contains(value) : v.toString().equals(value);
    }

    private static String family(String code) {
        return String.valueOf(toInt(code, 0) / 10 * 10);
    }

    private Map<String, Object> auntDetails(String tid) {
        Aunt a = tid == null ? null : aunts.get(tid);
        if (a == null) return ret(NOT_FOUND);
        Map<String, Object> d = auntRow(a);
        d.put("Certificate", new LinkedHashMap<>(a.Certificate));
        d.put("mouth", mouthOf(a));
        List<Evaluation> es = evaluationsOf(a.uid);
        d.put("EvaluateList", new ArrayList<>()); // the app reads it always; not an object when there is none
        if (!es.isEmpty()) {
            Evaluation e = es.get(es.size() - 1);
            Map<String, String> last = new LinkedHashMap<>();
            last.put("mid", e.mid); last.put("mname", e.mname); last.put("phone", e.phone);
            last.put("stars", String.valueOf(e.stars)); last.put("content", e.content); last.put("time", e.time);
            d.put("EvaluateList", last);
        }
        return ok("data", d);
    }

    private Map<String, Object> evaluationList(String aid, String pageText) {
        if (aid == null || !aunts.containsKey(aid)) return ret(NOT_FOUND);
        int page = toInt(pageText, 1);
        if (page < 1) return ret(BAD_PARAM);
        List<Evaluation> es = evaluationsOf(aid);
        Collections.reverse(es); // newest first
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < es.size() && i < page * PAGE_SIZE; i++) {
            Evaluation e = es.get(i);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("mid", e.mid); m.put("mname", e.mname); m.put("care", String.valueOf(e.care));
            m.put("nursing", String.valueOf(e.nursing)); m.put("meals", String.valueOf(e.meals)); m.put("workday", e.workday);
            m.put("content", e.content); m.put("time", e.time); m.put("stars", String.valueOf(e.stars));
            rows.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", es.size());
        data.put("list", rows);
        return ok("data", data);
    }

    private Map<String, Object> evaluate(String uid, JsonObject c) {
        Mother m = mothers.get(uid);
        if (m == null) return ret(NOT_YOURS);
        Aunt a = aunts.get(str(c, "aid"));
        if (a == null) return ret(NOT_FOUND);
        Order o = orders.get(str(c, "orderid"));
        if (o == null || !o.mid.equals(uid) || !o.aid.equals(a.uid) || o.status == -1) return ret(BAD_PARAM);
        for (Evaluation e : evaluations) if (o.orderid.equals(e.orderid)) return ret(DATA_EXISTS);
        String text = str(c, "content");
        if (text == null || text.trim().isEmpty()) return ret(PARAM_NULL);
        Evaluation e = new Evaluation();
        e.nursing = toInt(str(c, "nursing"), 0); e.care = toInt(str(c, "care"), 0);
        e.meals = toInt(str(c, "meals"), 0); e.stars = toInt(str(c, "stars"), 0);
        for (int s : new int[] {e.nursing, e.care, e.meals, e.stars}) if (s < 1 || s > 5) return ret(BAD_PARAM);
        e.aid = a.uid; e.mid = uid; e.orderid = o.orderid; e.content = text;
        e.mname = nonEmpty(str(c, "mname"), m.name);
        e.phone = m.phone;
        e.workday = nonEmpty(str(c, "workday"), o.workday);
        e.time = nonEmpty(str(c, "time"), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        evaluations.add(e);
        if (c.has("mouth") && c.get("mouth").isJsonObject())
            for (String k : c.getAsJsonObject("mouth").keySet())
                if (toInt(k, -1) >= 0) a.mouth.merge(String.valueOf(toInt(k, -1)), 1, Integer::sum);
        return ret(OK);
    }

    // ---- mothers and agents ----
    private Map<String, Object> motherInfo(String uid, String tid) {
        Mother m = mothers.get(uid);
        if (m == null || !uid.equals(tid)) return ret(NOT_YOURS);
        JsonObject d = gson.toJsonTree(m).getAsJsonObject();
        d.remove("pwd");
        d.remove("favourites");
        List<String> orderIds = new ArrayList<>(), faces = new ArrayList<>();
        for (Order o : orders.values()) if (o.mid.equals(uid) && o.status != -1) orderIds.add(o.orderid);
        for (Interview i : interviews.values()) if (i.mid.equals(uid) && i.status != -1) faces.add(i.orderid);
        Map<String, String> doclist = new LinkedHashMap<>();
        for (String aid : m.favourites) if (aunts.containsKey(aid)) doclist.put(aid, aunts.get(aid).realname);
        d.add("orderidlist", gson.toJsonTree(orderIds));
        d.add("doclist", gson.toJsonTree(doclist));
        d.add("facelist", gson.toJsonTree(faces));
        return ok("data", d);
    }

    private Map<String, Object> agentInfo(String uid, String tid) {
        Agent g = agents.get(uid);
        if (g == null || !uid.equals(tid)) return ret(NOT_YOURS);
        JsonObject d = gson.toJsonTree(g).getAsJsonObject();
        d.remove("pwd");
        d.remove("phone");
        d.addProperty("account", g.phone);
        int auntCount = 0, orderCount = 0;
        for (Aunt a : aunts.values()) if (a.cid.equals(uid)) auntCount++;
        for (Order o : orders.values()) if (o.cid.equals(uid) && o.status != -1) orderCount++;
        d.addProperty("auntcount", String.valueOf(auntCount));
        d.addProperty("ordercount", String.valueOf(orderCount));
        return ok("data", d);
    }

    private Map<String, Object> updateInfo(String uid, JsonObject c) {
        Mother m = mothers.get(uid);
        if (m == null) return ret(NOT_YOURS);
        if (c.size() != 1) return ret(PARAM_NULL);
        String key = c.keySet().iterator().next(), value = str(c, key);
        if (value == null) return ret(PARAM_NULL);
        switch (key) {
            case "name": m.name = value; break;
            case "address": m.address = value; break;
            case "zhifubao": m.zhifubao = value; break;
            case "EDC":
                if (!DATE.matcher(value).matches()) return ret(BAD_PARAM);
                m.EDC = value;
                break;
            default: return ret(BAD_PARAM);
        }
        return ret(OK);
    }

    private Map<String, Object> favourite(String uid, String aid, boolean add) {
        Mother m = mothers.get(uid);
        if (m == null) return ret(NOT_YOURS);
        if (aid == null || !aunts.containsKey(aid)) return ret(NOT_FOUND);
        if (!add) {
            m.favourites.remove(aid);
            return ret(OK);
        }
        if (m.favourites.contains(aid)) return ret(DATA_EXISTS);
        if (m.favourites.size() >= MAX_FAVOURITES) return ret(LIMIT);
        m.favourites.add(aid);
        return ret(OK);
    }

    private Map<String, Object> withdraw(String uid, String feeText) {
        BigDecimal fee;
        try {
            fee = new BigDecimal(feeText);
        } catch (RuntimeException e) {
            return ret(BAD_PARAM);
        }
        Mother m = mothers.get(uid);
        Agent g = agents.get(uid);
        if (m == null && g == null) return ret(NOT_YOURS);
        BigDecimal money = new BigDecimal(m != null ? m.money : g.money);
        if (fee.signum() <= 0) return ret(BAD_PARAM);
        if (fee.compareTo(money) > 0) return ret(LIMIT);
        String left = plain(money.subtract(fee));
        if (m != null) m.money = left; else g.money = left;
        return ret(OK);
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    // ---- interviews ----
    private static boolean involved(String uid, String mid, String aid, String cid) {
        return uid.equals(mid) || uid.equals(aid) || uid.equals(cid);
    }

    private Map<String, Object> newInterview(String uid, JsonObject c) {
        Mother m = mothers.get(uid);
        String mid = str(c, "mid");
        if (m == null || (mid != null && !mid.equals(uid))) return ret(NOT_YOURS);
        Aunt a = aunts.get(str(c, "aid"));
        if (a == null) return ret(NOT_FOUND);
        String address = str(c, "address"), facetime = str(c, "facetime");
        if (address == null || address.isEmpty() || facetime == null || facetime.isEmpty()) return ret(PARAM_NULL);
        int open = 0;
        for (Interview i : interviews.values()) {
            if (!i.mid.equals(uid)) continue;
            if (i.aid.equals(a.uid) && i.status != -1 && i.status != 3) return ret(DATA_EXISTS);
            if (i.status >= 0 && i.status <= 2) open++;
        }
        if (open >= MAX_OPEN_INTERVIEWS) return ret(LIMIT);
        Interview i = new Interview();
        i.orderid = String.valueOf(nextInterview++);
        i.mid = uid; i.cid = a.cid; i.aid = a.uid; i.aname = a.realname; i.address = address; i.facetime = facetime;
        i.mname = nonEmpty(str(c, "mname"), nonEmpty(m.realname, m.name));
        i.mphone = nonEmpty(str(c, "mphone"), m.phone);
        i.createtime = now();
        i.status = 0;
        interviews.put(i.orderid, i);
        return ok("orderid", i.orderid);
    }

    private Map<String, Object> interviewList(String uid, String mid) {
        List<Object> rows = new ArrayList<>();
        for (Interview i : interviews.values()) {
            if (!involved(uid, i.mid, i.aid, i.cid) || (mid != null && !mid.equals(i.mid))) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("orderid", i.orderid); m.put("mid", i.mid); m.put("cid", i.cid); m.put("aid", i.aid); m.put("aname", i.aname);
            m.put("address", i.address); m.put("facetime", i.facetime); m.put("mname", i.mname);
            m.put("applycontent", i.applycontent); m.put("createtime", i.createtime); m.put("releaseid", i.releaseid);
            m.put("status", String.valueOf(i.status));
            rows.add(0, m); // newest first
        }
        return ok("list", rows);
    }

    private Map<String, Object> changeInterview(int cmd, String uid, JsonObject c) {
        Interview i = interviews.get(str(c, "orderid"));
        if (i == null) return ret(NOT_FOUND);
        if (!involved(uid, i.mid, i.aid, i.cid)) return ret(NOT_YOURS);
        if (i.status == -1) return ret(SAME_STATUS);
        if (cmd == 1132) { // modify address and time while nothing has happened yet
            String address = str(c, "address"), facetime = str(c, "facetime");
            if (address == null || address.isEmpty() || facetime == null || facetime.isEmpty()) return ret(PARAM_NULL);
            if (i.status != 0) return ret(BAD_PARAM);
            i.address = address;
            i.facetime = facetime;
        } else if (cmd == 1137) { // cancel
            if (i.status == 1 || i.status == 4) return ret(BAD_PARAM);
            i.status = -1;
        } else { // 1136: passed, once the aunt has agreed
            if (i.status == 4) return ret(SAME_STATUS);
            if (i.status != 2) return ret(BAD_PARAM);
            i.status = 4;
        }
        return ret(OK);
    }

    synchronized boolean setInterviewStatus(String orderid, int status) {
        Interview i = interviews.get(orderid);
        if (i == null || status < -1 || status > 4) return false;
        i.status = status;
        return true;
    }

    // ---- orders ----
    private Map<String, Object> newOrder(String uid, JsonObject c) {
        Mother m = mothers.get(uid);
        String mid = str(c, "mid");
        if (m == null || (mid != null && !mid.equals(uid))) return ret(NOT_YOURS);
        Aunt a = aunts.get(str(c, "aid"));
        if (a == null) return ret(NOT_FOUND);
        String address = str(c, "address");
        if (address == null || address.isEmpty()) return ret(PARAM_NULL);
        LocalDate begin = date(str(c, "begintime")), end = date(str(c, "endtime"));
        if (begin == null || end == null || end.isBefore(begin)) return ret(BAD_PARAM);
        int days = (int) ChronoUnit.DAYS.between(begin, end) + 1;
        int paycount = toInt(str(c, "paycount"), 1);
        if (paycount != 1 && paycount != 2) return ret(BAD_PARAM);
        List<Integer> add = ints(c, "addservice"), vip = ints(c, "vipservice");
        if (add == null || vip == null) return ret(BAD_PARAM);
        int open = 0;
        for (Order o : orders.values()) {
            if (!o.mid.equals(uid) || o.status == -1 || o.status == 10) continue;
            if (o.aid.equals(a.uid)) return ret(SAME_STATUS);
            open++;
        }
        if (open >= MAX_OPEN_ORDERS) return ret(LIMIT);
        Order o = new Order();
        o.orderid = String.valueOf(nextOrder++);
        o.mid = uid; o.mname = nonEmpty(str(c, "mname"), m.name); o.mphone = nonEmpty(str(c, "mphone"), m.phone);
        o.aid = a.uid; o.aname = a.realname; o.cid = a.cid; o.salary = a.salary; o.agentfee = a.agentfee;
        o.begintime = str(c, "begintime"); o.endtime = str(c, "endtime"); o.workday = String.valueOf(days);
        o.holiday = nonEmpty(str(c, "holiday"), "0"); o.hospitail = nonEmpty(str(c, "hospitail"), "");
        o.address = address; o.addservice = add; o.vipservice = vip; o.paycount = paycount; o.createtime = now();
        // The app's own sum: salary per 26 days, plus insurance per started 26 days when chosen.
        o.total_fee = toInt(a.salary, 0) * days / 26 + (vip.contains(1) ? insuranceFee * ((days + 25) / 26) : 0);
        orders.put(o.orderid, o);
        Map<String, Object> r = ret(OK);
        r.put("orderid", o.orderid);
        r.put("out_trade_no", o.orderid + "_" + paycount + "_uid_" + uid);
        r.put("needpay", o.total_fee / paycount);
        return r;
    }

    private Map<String, Object> orderDetails(String uid, String orderid) {
        Order o = orderid == null ? null : orders.get(orderid);
        if (o == null) return ret(NOT_FOUND);
        if (!involved(uid, o.mid, o.aid, o.cid)) return ret(NOT_YOURS);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderid", o.orderid); d.put("createtime", o.createtime); d.put("begintime", o.begintime);
        d.put("endtime", o.endtime); d.put("status", o.status); d.put("pay_status", o.pay_status); d.put("paid", o.paid);
        d.put("total_fee", o.total_fee); d.put("aid", o.aid); d.put("aname", o.aname); d.put("mid", o.mid);
        d.put("cid", o.cid); d.put("addservice", o.addservice); d.put("vipservice", o.vipservice);
        d.put("workday", o.workday); d.put("paycount", o.paycount); d.put("salary", o.salary);
        d.put("hospitail", o.hospitail); d.put("address", o.address);
        return ok("data", d);
    }

    private Map<String, Object> cancelOrder(String uid, String orderid) {
        Order o = orderid == null ? null : orders.get(orderid);
        if (o == null) return ret(NOT_FOUND);
        if (!involved(uid, o.mid, o.aid, o.cid)) return ret(NOT_YOURS);
        if (o.status == -1) return ret(SAME_STATUS);
        if (o.status == 10) return ret(BAD_PARAM);
        o.status = -1;
        Mother m = mothers.get(o.mid);
        if (m != null && o.paid > 0) m.money = plain(new BigDecimal(m.money).add(BigDecimal.valueOf(o.paid))); // refund
        return ret(OK);
    }

    synchronized boolean setOrderStatus(String orderid, int status, int paid) {
        Order o = orders.get(orderid);
        if (o == null) return false;
        o.status = status;
        o.paid = paid;
        o.pay_status = paid <= 0 ? 0 : paid >= o.total_fee ? 2 : 1;
        return true;
    }

    private Map<String, Object> vipFees() {
        Map<String, Object> fees = new LinkedHashMap<>();
        fees.put("baoxian", insuranceFee); // insurance per 26 days of service
        return ok("feelist", fees);
    }

    // ---- files ----
    private Object download(String uid, String filename, String uc) {
        byte[] bytes = uid == null || filename == null ? null : files.get(uid + "/" + filename);
        if (bytes == null) return ret(NOT_FOUND);
        if (uc != null && uc.equalsIgnoreCase(md5(bytes))) return ret(UC_OK);
        return bytes;
    }

    private Map<String, Object> upload(String uid, String type, byte[] bytes) {
        String name = type == null ? null : FILE_NAMES.get(type);
        if (name == null) return ret(BAD_PARAM);
        if (bytes == null || bytes.length == 0) return ret(PARAM_NULL);
        files.put(uid + "/" + name + ".jpg", bytes);
        Aunt a = aunts.get(uid);
        if (a != null && toInt(type, 0) >= 10) a.Certificate.put(family(type), type); // a certificate picture adds the certificate
        return ret(OK);
    }

    // ---- helpers ----
    static Map<String, Object> ret(int status) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", status);
        return r;
    }

    /** A success reply with one field besides ret. */
    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> r = ret(OK);
        r.put(key, value);
        return r;
    }

    /** A field as text (numbers too); null when missing, null or not a plain value. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static int toInt(String s, int def) {
        try {
            return s == null ? def : new BigDecimal(s.trim()).intValueExact();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A list of integer codes; missing or null gives an empty list, anything else but integers gives null. */
    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return list;
        if (!e.isJsonArray()) return null;
        for (JsonElement x : e.getAsJsonArray()) {
            int v = x.isJsonPrimitive() ? toInt(x.getAsString(), Integer.MIN_VALUE) : Integer.MIN_VALUE;
            if (v == Integer.MIN_VALUE) return null;
            list.add(v);
        }
        return list;
    }

    private static LocalDate date(String s) {
        java.util.regex.Matcher m = s == null ? null : DATE.matcher(s);
        if (m == null || !m.matches()) return null;
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String nonEmpty(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
