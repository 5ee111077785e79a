// STAND-IN: the in-memory state of the stand-in server (see StandInServer), not part of the app.
// It is loaded from stubs/seed.json; tests may edit its public fields directly (for example to
// store a paid purchase), and StandInServer.reset() loads the seed again.
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class State {

    // ---- charts API ----
    public List<Region> regions = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    public List<Chart> charts = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    /** Served as is by information/launch (id, type, title, message); the app shows type 1. */
    public Map<String, Object> launch = new LinkedHashMap<>();
    /** enforce/action/{version}: the update answer for the app name and version. */
    public Enforce enforce = new Enforce();
    /** S3 credentials handed out for every chart; the bucket serves the chart frames. */
    public Credentials credentials = new Credentials();

    // ---- older form API ----
    public List<OldRegion> oldRegions = new ArrayList<>();
    public List<Location> locations = new ArrayList<>();
    public List<ImageType> imageTypes = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    /** Devices registered by checkdevice, by device id. */
    public Map<String, Device> devices = new LinkedHashMap<>();

    // ---- purchases ----
    /**
     * Purchases known as paid, by purchase token. The seed holds none; only test code puts one
     * here. A receipt (charts API) or an applied token / e-mail (older API) counts only when its
     * token or e-mail is found here.
     */
    public Map<String, Purchase> purchases = new LinkedHashMap<>();

    /** Image bytes by path under /files/; chart frames use their S3 key as path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static class Region {
        public int id;
        public String nameEn, nameAr;
        public int order;
    }

    public static class Country {
        public int id, regionId;
        public String nameEn, nameAr;
        public int order;
    }

    public static class Chart {
        public int id, countryId;
        public String code, nameEn, nameAr;
        public boolean isPremium;
        public int order;
    }

    public static class User {
        public int id;
        public String email, password;
        /** Comma separated chart codes, as PUT users/{id}/charts_order stores them. */
        public String chartsOrder = "";
        public String androidPurchaseDate, androidExpireDate;
        /** Receipts received by PUT users/{id}/android_receipt, as sent. */
        public List<Object> receipts = new ArrayList<>();
        /** Issued auth tokens: client -> access-token. */
        public Map<String, String> tokens = new LinkedHashMap<>();
        /** Set by GET users/reset_password, used by PUT auth/password. */
        public String resetPasswordToken;
    }

    public static class Enforce {
        /** The newest version name; older versions are asked to update. */
        public String latestVersion;
        /** Versions below this one must update before use. */
        public String minimumVersion;
        public String storeUrl;
        /** The text shown with a required update. */
        public String message;
    }

    public static class Credentials {
        public String accessKeyId, secretAccessKey, sessionToken, bucket;
    }

    public static class OldRegion {
        public String id, name;
        public boolean trial;
    }

    public static class Location {
        public String id, regionId, name;
        public boolean trial;
        /** Country names that getgpsimage maps to this location. */
        public List<String> countryNames = new ArrayList<>();
    }

    public static class ImageType {
        public String id, locationId, name;
        /** "0" marks a premium-only type. */
        public String nonpremium;
    }

    public static class Notification {
        public String id;
        /** The image type the notification opens; empty for a plain message. */
        public String imageidNew = "";
    }

    public static class Question {
        public String question, answer;
    }

    public static class Device {
        public String deviceid, referralcode;
        /** 1 = full (only after applypurchasedtoken), 0 = trial. */
        public int usetype;
        /** Subscription end (yyyy-MM-dd), set by applypurchasedtoken. */
        public String expirydate;
        /** The referral code this device applied (applyrefcode). */
        public String appliedRefcode;
    }

    public static class Purchase {
        public String token, productId, email;
        /** ISO date-time of the purchase; a subscription runs one year from it. */
        public String purchaseDate;
        /** Whom it was applied to (a charts user id, an older-API device id), once applied. */
        public Integer userId;
        public String deviceid;

        public Purchase() {
        }

        public Purchase(String token, String productId, String email, String purchaseDate) {
            this.token = token;
            this.productId = productId;
            this.email = email;
            this.purchaseDate = purchaseDate;
        }
    }

    static final Gson SEED_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    static State load(Path seed) throws IOException {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            State state = SEED_GSON.fromJson(in, State.class);
            Images.seedFiles(state);
            return state;
        }
    }
}
