// STAND-IN: the charts API part of the stand-in server (see StandInServer), not part of the app.
// Every path of business/APIs.java, answered from State with the JSON names of the app's entities.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.StandInServer.map;

final class ChartsApi {

    /** The subscription product; a paid receipt for it gives a year. */
    static final String ANNUAL_PRODUCT = "annualsubproduct";
    static final int MIN_PASSWORD = 6;

    private static final SecureRandom RANDOM = new SecureRandom();

    private ChartsApi() {
    }

    static Reply handle(StandInServer server, State state, Request r) {
        if (r.is("GET", "regions"))
            return Reply.json(200, state.regions.stream().sorted(Comparator.comparingInt(x -> x.order))
                    .map(x -> region(server, x)).collect(Collectors.toList()));
        if (r.is("GET", "regions", "*", "countries")) {
            State.Region region = region(state, r.path.get(1));
            if (region == null)
                return notFound();
            return Reply.json(200, state.countries.stream().filter(c -> c.regionId == region.id)
                    .sorted(Comparator.comparingInt(c -> c.order)).map(c -> country(server, c)).collect(Collectors.toList()));
        }
        if (r.path.size() >= 5 && r.path.get(0).equals("regions") && r.path.get(2).equals("countries") && r.path.get(4).equals("charts"))
            return charts(server, state, r);
        if (r.is("GET", "charts", "dashboard_covers"))
            return Reply.json(200, covers(server, state, r.param("codes")));
        if (r.is("GET", "charts", "user_dashboard_covers")) {
            State.User user = authorized(state, r, null);
            return user == null ? unauthorized() : Reply.json(200, covers(server, state, user.chartsOrder));
        }
        if (r.is("POST", "auth"))
            return register(state, r.json());
        if (r.is("POST", "auth", "sign_in"))
            return signIn(state, r.json());
        if (r.is("GET", "users", "reset_password"))
            return resetPassword(state, r.param("email"));
        if (r.is("PUT", "auth", "password"))
            return newPassword(state, r.json());
        if (r.path.size() == 3 && r.path.get(0).equals("users"))
            return userPaths(state, r);
        if (r.is("GET", "information", "launch"))
            return Reply.json(200, state.launch);
        if (r.is("GET", "enforce", "action", "*"))
            return enforce(state, r.path.get(2));
        return null;
    }

    // ---- regions, countries, charts ----

    private static Reply charts(StandInServer server, State state, Request r) {
        State.Region region = region(state, r.path.get(1));
        State.Country country = region == null ? null : find(state.countries, c -> c.regionId == region.id && String.valueOf(c.id).equals(r.path.get(3)));
        if (country == null)
            return notFound();
        if (r.is("GET", "*", "*", "*", "*", "charts"))
            return Reply.json(200, state.charts.stream().filter(c -> c.countryId == country.id)
                    .sorted(Comparator.comparingInt(c -> c.order)).map(c -> chart(server, c)).collect(Collectors.toList()));
        State.Chart chart = r.path.size() > 5 ? find(state.charts, c -> c.countryId == country.id && String.valueOf(c.id).equals(r.path.get(5))) : null;
        if (chart == null)
            return notFound();
        if (r.is("GET", "*", "*", "*", "*", "*", "*")) {
            int hours;
            try {
                hours = r.param("hours") == null ? 24 : Integer.parseInt(r.param("hours").trim());
            } catch (NumberFormatException e) {
                return Reply.json(400, map("error", "hours"));
            }
            List<String> keys = Images.chartFrames(state, chart, System.currentTimeMillis());
            List<Object> images = new ArrayList<>();
            for (String key : keys.subList(keys.size() - Math.max(0, Math.min(keys.size(), 4 * hours)), keys.size()))
                images.add(map("image_url", server.fileUrl(key), "key", key));
            return Reply.json(200, map("id", chart.id, "name_en", chart.nameEn, "name_ar", chart.nameAr, "order", chart.order,
                    "code", chart.code, "logo_path", server.fileUrl("logos/charts/" + chart.id + ".png"), "sequenced_images", images));
        }
        if (r.is("GET", "*", "*", "*", "*", "*", "*", "credentials"))
            return Reply.json(200, map("access_key_id", state.credentials.accessKeyId, "secret_access_key", state.credentials.secretAccessKey,
                    "session_token", state.credentials.sessionToken, "bucket", state.credentials.bucket));
        return null;
    }

    /** Covers of the charts with the given codes (comma separated), in that order. */
    private static List<Object> covers(StandInServer server, State state, String codes) {
        List<Object> covers = new ArrayList<>();
        if (codes == null)
            return covers;
        for (String code : codes.split(",")) {
            State.Chart chart = find(state.charts, c -> c.code.equals(code.trim()));
            if (chart == null)
                continue;
            State.Country country = find(state.countries, c -> c.id == chart.countryId);
            Map<String, Object> cover = chart(server, chart);
            cover.put("region_id", country.regionId);
            cover.put("dashboard_name_ar", chart.nameAr + "\u060c " + country.nameAr);
            cover.put("country", country(server, country));
            covers.add(cover);
        }
        return covers;
    }

    private static Map<String, Object> region(StandInServer server, State.Region r) {
        return map("id", r.id, "name_en", r.nameEn, "name_ar", r.nameAr, "order", r.order,
                "logo_path", server.fileUrl("logos/regions/" + r.id + ".png"));
    }

    private static Map<String, Object> country(StandInServer server, State.Country c) {
        return map("id", c.id, "region_id", c.regionId, "name_en", c.nameEn, "name_ar", c.nameAr, "order", c.order,
                "logo_path", server.fileUrl("logos/countries/" + c.id + ".png"));
    }

    private static Map<String, Object> chart(StandInServer server, State.Chart c) {
        return map("id", c.id, "country_id", c.countryId, "name_en", c.nameEn, "name_ar", c.nameAr,
                "logo_path", server.fileUrl("logos/charts/" + c.id + ".png"), "cover_path", server.fileUrl("covers/" + c.code + ".png"),
                "code", c.code, "is_premium", c.isPremium, "order", c.order);
    }

    // ---- accounts ----

    private static Reply register(State state, JsonObject body) {
        String email = text(body, "email").trim().toLowerCase(Locale.ROOT);
        String password = text(body, "password");
        Map<String, Object> errors = map();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            errors.put("email", List.of("البريد الإلكتروني غير صحيح"));
        else if (user(state, email) != null)
            errors.put("email", List.of("البريد الإلكتروني مستخدم من قبل"));
        if (password.length() < MIN_PASSWORD)
            errors.put("password", List.of("كلمة المرور قصيرة جداً (" + MIN_PASSWORD + " أحرف على الأقل)"));
        if (!errors.isEmpty())
            return Reply.json(422, map("status", "error", "errors", errors));
        State.User user = new State.User();
        user.id = state.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
        user.email = email;
        user.password = password;
        state.users.add(user);
        return Reply.json(200, user(user));
    }

    private static Reply signIn(State state, JsonObject body) {
        State.User user = user(state, text(body, "email").trim().toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(text(body, "password")))
            return Reply.json(401, map("success", false, "errors", List.of(map("message", "البريد الإلكتروني أو كلمة المرور غير صحيحة"))));
        String client = token(), accessToken = token();
        user.tokens.put(client, accessToken);
        return Reply.json(200, user(user)).header("access-token", accessToken).header("client", client).header("uid", user.email);
    }

    private static Reply resetPassword(State state, String email) {
        State.User user = email == null ? null : user(state, email.trim().toLowerCase(Locale.ROOT));
        if (user == null)
            return Reply.json(404, map("error", "لا يوجد حساب بهذا البريد الإلكتروني"));
        // The token would be e-mailed; here it stays in the state.
        user.resetPasswordToken = token();
        return Reply.json(200, map());
    }

    private static Reply newPassword(State state, JsonObject body) {
        String token = text(body, "reset_password_token"), password = text(body, "password");
        State.User user = token.isEmpty() ? null : find(state.users, u -> token.equals(u.resetPasswordToken));
        if (user == null)
            return Reply.json(422, map("success", false, "errors", List.of(map("message", "رمز استعادة كلمة المرور غير صالح"))));
        if (password.length() < MIN_PASSWORD)
            return Reply.json(422, map("success", false, "errors", List.of(map("message", "كلمة المرور قصيرة جداً"))));
        user.password = password;
        user.resetPasswordToken = null;
        user.tokens.clear();
        return Reply.noContent();
    }

    private static Reply userPaths(State state, Request r) {
        State.User user = authorized(state, r, r.path.get(1));
        if (r.is("GET", "users", "*", "profile"))
            return user == null ? unauthorized() : Reply.json(200, user(user));
        if (r.is("PUT", "users", "*", "charts_order")) {
            if (user == null)
                return unauthorized();
            user.chartsOrder = r.param("charts_order") == null ? "" : r.param("charts_order").trim();
            return Reply.noContent();
        }
        if (r.is("PUT", "users", "*", "android_receipt"))
            return user == null ? unauthorized() : receipt(state, user, r.json());
        return null;
    }

    /**
     * Stores the receipt. A purchase of the annual product whose token the state holds as paid
     * (and not applied to another user) gives a year from its purchase date; otherwise 402.
     */
    private static Reply receipt(State state, State.User user, JsonObject body) {
        user.receipts.add(StandInServer.GSON.fromJson(body, Object.class));
        JsonElement receipt = body.get("receipt");
        JsonElement inApp = receipt != null && receipt.isJsonObject() ? receipt.getAsJsonObject().get("in_app") : null;
        boolean paid = false;
        if (inApp != null && inApp.isJsonArray())
            for (JsonElement item : (JsonArray) inApp) {
                if (!item.isJsonObject() || !ANNUAL_PRODUCT.equals(text(item.getAsJsonObject(), "product_id")))
                    continue;
                State.Purchase purchase = state.purchases.get(text(item.getAsJsonObject(), "purchase_token"));
                if (purchase == null || (purchase.userId != null && purchase.userId != user.id))
                    continue;
                purchase.userId = user.id;
                Date start = parse(purchase.purchaseDate);
                user.androidPurchaseDate = iso(start);
                user.androidExpireDate = iso(plusYear(start));
                paid = true;
            }
        if (!paid)
            return Reply.json(402, map("success", false, "errors", List.of(map("message", "لم يتم التحقق من الشراء"))));
        return Reply.json(200, user(user));
    }

    /** The user whose sign-in issued the access-token, client and uid headers (and whose id is given). */
    private static State.User authorized(State state, Request r, String id) {
        String uid = r.header("uid"), client = r.header("client"), token = r.header("access-token");
        State.User user = uid == null ? null : user(state, uid);
        if (user == null || client == null || token == null || !token.equals(user.tokens.get(client)))
            return null;
        return id == null || id.equals(String.valueOf(user.id)) ? user : null;
    }

    private static Map<String, Object> user(State.User u) {
        return map("id", u.id, "uid", u.email, "email", u.email, "charts_order", u.chartsOrder,
                "android_purchase_date", u.androidPurchaseDate, "android_expire_date", u.androidExpireDate,
                "purchase_date", u.androidPurchaseDate, "expire_date", u.androidExpireDate);
    }

    // ---- information ----

    private static Reply enforce(State state, String appVersion) {
        String version = appVersion.substring(appVersion.lastIndexOf(':') + 1);
        String action = compare(version, state.enforce.minimumVersion) < 0 ? "force_update"
                : compare(version, state.enforce.latestVersion) < 0 ? "update" : "none";
        return Reply.json(200, map("action", action, "message", state.enforce.message, "latest_version", state.enforce.latestVersion,
                "store_url", state.enforce.storeUrl));
    }

    /** Compares dotted version names number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? x : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    // ---- helpers ----

    private static State.Region region(State state, String id) {
        return find(state.regions, x -> String.valueOf(x.id).equals(id));
    }

    private static State.User user(State state, String email) {
        return find(state.users, u -> u.email.equalsIgnoreCase(email));
    }

    static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(String.format("%02x", b));
        return s.toString();
    }

    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    static String iso(Date date) {
        return Images.stamp(date.getTime(), ISO);
    }

    /** An ISO date-time (or date, taken as UTC) of the state, now when empty. */
    static Date parse(String text) {
        if (text == null || text.isEmpty())
            return new Date();
        if (text.length() <= 10)
            return Date.from(LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant());
        return Date.from(OffsetDateTime.parse(text).toInstant());
    }

    static Date plusYear(Date date) {
        return Date.from(date.toInstant().atOffset(ZoneOffset.UTC).plusYears(1).toInstant());
    }

    private static Reply notFound() {
        return Reply.json(404, map("error", "not found"));
    }

    private static Reply unauthorized() {
        return Reply.json(401, map("errors", List.of(map("message", "يجب تسجيل الدخول أولاً"))));
    }
}
