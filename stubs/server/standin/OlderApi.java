// STAND-IN: the older form API part of the stand-in server (see StandInServer), not part of the
// app. Every method of webservices/WebServiceCaller.java, answered from State with the JSON names
// of the app's requestresponse classes (status, response, ...).
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.ChartsApi.find;
import static standin.StandInServer.map;

final class OlderApi {

    private OlderApi() {
    }

    static Reply handle(StandInServer server, State state, Request r) {
        String name = r.path.size() == 1 ? r.path.get(0) : "";
        String device = r.param("deviceid");
        switch (r.method + " " + name) {
            case "POST checkdevice":
                return checkDevice(state, device);
            case "POST expirydate": {
                State.Device d = state.devices.get(device);
                return d == null || d.expirydate == null ? answer(false, "لا يوجد اشتراك لهذا الجهاز") : answer(true, d.expirydate);
            }
            case "POST purchasedtoken": {
                State.Purchase p = device == null ? null : find(new ArrayList<>(state.purchases.values()), x -> device.equals(x.deviceid));
                return p == null ? answer(false, "لا يوجد رمز شراء لهذا الجهاز") : answer(true, p.token);
            }
            case "POST sendtoken":
                return sendToken(state, r.param("email"));
            case "POST applyrefcode":
                return applyRefCode(state, state.devices.get(device), r.param("token"));
            case "POST applypurchasedtoken":
                return applyPurchasedToken(state, state.devices.get(device), r.param("token"));
            case "GET getquestions":
                return list(state.questions.stream().map(q -> map("question", q.question, "answer", q.answer)).collect(Collectors.toList()));
            case "POST dashboard":
                return dashboard(server, state, r);
            case "POST getimagetype":
                return imageTypes(server, state, r.param("locationid"), false);
            case "POST gettrialimagetype":
                return imageTypes(server, state, r.param("locationid"), true);
            case "GET getregion":
                return regions(server, state, x -> true);
            case "GET gettrialregion":
                return regions(server, state, x -> x.trial);
            case "POST getlocation":
                return locations(server, state, r.param("regionid"), x -> true);
            case "POST gettriallocation":
                return locations(server, state, r.param("regionid"), x -> x.trial);
            case "POST getnotification":
                return notification(state, r.param("id"));
            case "POST getimages":
                return images(server, state, r);
            case "POST getgpsimage":
                return gpsImage(state, r.param("country"));
            default:
                return null;
        }
    }

    /** Registers a new device as trial with its own referral code; a lapsed full device turns trial. */
    private static Reply checkDevice(State state, String deviceid) {
        if (deviceid == null || deviceid.trim().isEmpty())
            return Reply.json(200, map("status", false, "response", "تعذر التعرف على الجهاز"));
        State.Device d = state.devices.get(deviceid);
        if (d == null) {
            d = new State.Device();
            d.deviceid = deviceid;
            int code = (deviceid.hashCode() & 0x7fffffff) % 1000000;
            while (taken(state, String.format("QB%06d", code)))
                code = (code + 1) % 1000000;
            d.referralcode = String.format("QB%06d", code);
            state.devices.put(deviceid, d);
        }
        if (d.usetype == 1 && d.expirydate != null && ChartsApi.parse(d.expirydate).before(new Date()))
            d.usetype = 0;
        return Reply.json(200, map("status", true, "response", "تم التحقق من الجهاز", "usetype", d.usetype, "referralcode", d.referralcode));
    }

    /** Succeeds only for an e-mail with a stored purchase; the token would be e-mailed to it. */
    private static Reply sendToken(State state, String email) {
        State.Purchase p = email == null ? null
                : find(new ArrayList<>(state.purchases.values()), x -> x.email != null && x.email.equalsIgnoreCase(email.trim()));
        return p == null ? answer(false, "لا يوجد اشتراك مدفوع لهذا البريد الإلكتروني")
                : answer(true, "تم إرسال رمز الاشتراك إلى بريدك الإلكتروني");
    }

    /** Records another device's referral code once; it changes no subscription. */
    private static Reply applyRefCode(State state, State.Device d, String code) {
        State.Device owner = code == null ? null : find(new ArrayList<>(state.devices.values()), x -> code.trim().equalsIgnoreCase(x.referralcode));
        if (d == null || owner == null || owner == d)
            return answer(false, "رمز الدعوة غير صحيح");
        if (d.appliedRefcode != null)
            return answer(false, "تم استخدام رمز دعوة من قبل");
        d.appliedRefcode = owner.referralcode;
        return answer(true, "تم تطبيق رمز الدعوة");
    }

    /** A stored, unexpired purchase not applied elsewhere makes the device full until it ends. */
    private static Reply applyPurchasedToken(State state, State.Device d, String token) {
        State.Purchase p = token == null ? null : state.purchases.get(token.trim());
        if (d == null || p == null || (p.deviceid != null && !p.deviceid.equals(d.deviceid)))
            return answer(false, "رمز الاشتراك غير صحيح");
        Date end = ChartsApi.plusYear(ChartsApi.parse(p.purchaseDate));
        if (end.before(new Date()))
            return answer(false, "انتهت صلاحية الاشتراك");
        p.deviceid = d.deviceid;
        d.usetype = 1;
        d.expirydate = Images.stamp(end.getTime(), "yyyy-MM-dd");
        return answer(true, "تم تفعيل الاشتراك حتى " + d.expirydate);
    }

    /** One tile per given image id that is known, in slot order; image is the encrypted address. */
    private static Reply dashboard(StandInServer server, State state, Request r) {
        List<Object> tiles = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 4; i++) {
            String id = r.param("imageid" + i);
            State.ImageType type = id == null ? null : find(state.imageTypes, t -> t.id.equals(id.trim()));
            if (type == null)
                continue;
            List<String> newest = Images.oldPictures(state, type, 1, now);
            tiles.add(map("imageid", Integer.parseInt(type.id), "image", Images.encryptAddress(server.fileUrl(newest.get(0))),
                    "imagetype", type.name, "location", locationName(state, type),
                    "date", Images.stamp(now - now % Images.HOUR, "yyyy-MM-dd HH:mm")));
        }
        return Reply.json(200, map("status", true, "response", tiles));
    }

    /** The type's hourly pictures for the last hours, oldest first; premium-only needs usertype 1. */
    private static Reply images(StandInServer server, State state, Request r) {
        String id = r.param("imageid");
        State.ImageType type = id == null ? null : find(state.imageTypes, t -> t.id.equals(id.trim()));
        if (type == null || ("0".equals(type.nonpremium) && !"1".equals(r.param("usertype"))))
            return list(new ArrayList<>());
        int hours;
        try {
            hours = Math.max(1, Math.min(24, Integer.parseInt(r.param("hour").trim())));
        } catch (RuntimeException e) {
            hours = 1;
        }
        return list(Images.oldPictures(state, type, hours, System.currentTimeMillis()).stream()
                .map(path -> map("image", server.fileUrl(path))).collect(Collectors.toList()));
    }

    private static Reply regions(StandInServer server, State state, Predicate<State.OldRegion> which) {
        return list(state.oldRegions.stream().filter(which)
                .map(x -> map("id", x.id, "name", x.name, "image", server.fileUrl("old/regions/" + x.id + ".png"))).collect(Collectors.toList()));
    }

    private static Reply locations(StandInServer server, State state, String regionid, Predicate<State.Location> which) {
        return list(state.locations.stream().filter(l -> l.regionId.equals(regionid)).filter(which)
                .map(l -> map("id", l.id, "name", l.name, "image", server.fileUrl("old/locations/" + l.id + ".png"))).collect(Collectors.toList()));
    }

    /** The location's image types; the trial service lists them only for a trial location. */
    private static Reply imageTypes(StandInServer server, State state, String locationid, boolean trial) {
        State.Location location = find(state.locations, l -> l.id.equals(locationid));
        if (location == null || (trial && !location.trial))
            return list(new ArrayList<>());
        return list(state.imageTypes.stream().filter(t -> t.locationId.equals(location.id))
                .map(t -> map("id", t.id, "name", t.name, "image", server.fileUrl("old/types/" + t.id + ".png"), "nonpremium", t.nonpremium))
                .collect(Collectors.toList()));
    }

    /** status true with the image type to open; a plain message or an unknown id gives status false. */
    private static Reply notification(State state, String id) {
        State.Notification n = find(state.notifications, x -> x.id.equals(id));
        State.ImageType type = n == null ? null : find(state.imageTypes, t -> t.id.equals(n.imageidNew));
        if (type == null)
            return Reply.json(200, map("status", false));
        return Reply.json(200, map("status", true, "imageid_new", type.id, "imagetype", type.name, "location", locationName(state, type)));
    }

    /** The first non-premium image type of the location that has this country name. */
    private static Reply gpsImage(State state, String country) {
        String name = country == null ? "" : country.trim().toLowerCase(Locale.ROOT);
        State.Location location = find(state.locations, l -> l.countryNames.stream().anyMatch(c -> c.toLowerCase(Locale.ROOT).equals(name)));
        State.ImageType type = location == null ? null : find(state.imageTypes, t -> t.locationId.equals(location.id) && !"0".equals(t.nonpremium));
        return type == null ? answer(false, "لا تتوفر صورة لهذه الدولة") : answer(true, type.id);
    }

    private static boolean taken(State state, String referralcode) {
        return state.devices.values().stream().anyMatch(x -> referralcode.equals(x.referralcode));
    }

    private static String locationName(State state, State.ImageType type) {
        State.Location location = find(state.locations, l -> l.id.equals(type.locationId));
        return location == null ? "" : location.name;
    }

    private static Reply answer(boolean status, String response) {
        return Reply.json(200, map("status", status, "response", response));
    }

    /** status is whether the list has entries; the list is always sent. */
    private static Reply list(List<?> items) {
        Map<String, Object> reply = map("status", !items.isEmpty(), "response", items);
        return Reply.json(200, reply);
    }
}
