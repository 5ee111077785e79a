// STAND-IN: image and cipher helpers of the stand-in server (see StandInServer), not part of the
// app. Images are small solid-shape PNGs made here; the older API's image addresses are encrypted
// the way the app's navdrawer.AES256Cipher decodes them.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Images {

    /** The 32-byte key of the older API's image addresses (the app decodes with the same). */
    static final String ADDRESS_KEY = "abcdefghijklmnopqrstuvwxyz123456";

    static final long QUARTER = 15 * 60 * 1000L, HOUR = 60 * 60 * 1000L;

    private static final int[] PALETTE = {0xD32F2F, 0x388E3C, 0x1976D2, 0xF57C00, 0x7B1FA2,
            0x00838F, 0xFBC02D, 0x5D4037, 0x455A64, 0xC2185B};

    private Images() {
    }

    /** Logos, covers and the older lists' images for everything in the seed. */
    static void seedFiles(State state) {
        for (State.Region r : state.regions)
            put(state, "logos/regions/" + r.id + ".png", 0);
        for (State.Country c : state.countries)
            put(state, "logos/countries/" + c.id + ".png", 0);
        for (State.Chart c : state.charts) {
            put(state, "logos/charts/" + c.id + ".png", 0);
            put(state, "covers/" + c.code + ".png", 0);
        }
        for (State.OldRegion r : state.oldRegions)
            put(state, "old/regions/" + r.id + ".png", 0);
        for (State.Location l : state.locations)
            put(state, "old/locations/" + l.id + ".png", 0);
        for (State.ImageType t : state.imageTypes)
            put(state, "old/types/" + t.id + ".png", 0);
    }

    /**
     * The chart's frames of the last 24 hours, 4 an hour, oldest first; each is stored under
     * files (its S3 key) when first listed.
     */
    static List<String> chartFrames(State state, State.Chart chart, long now) {
        List<String> keys = new ArrayList<>();
        long newest = now - now % QUARTER;
        for (int i = 95; i >= 0; i--) {
            String key = "charts/" + chart.code + "/" + chart.code + "_" + stamp(newest - i * QUARTER, "yyyyMMddHHmm") + ".png";
            if (!state.files.containsKey(key))
                put(state, key, 95 - i);
            keys.add(key);
        }
        return keys;
    }

    /** The older API's hourly pictures of an image type for the last hours, oldest first. */
    static List<String> oldPictures(State state, State.ImageType type, int hours, long now) {
        List<String> paths = new ArrayList<>();
        long newest = now - now % HOUR;
        for (int i = hours - 1; i >= 0; i--) {
            String path = "old/pictures/" + type.id + "/" + type.id + "_" + stamp(newest - i * HOUR, "yyyyMMddHH") + ".png";
            if (!state.files.containsKey(path))
                put(state, path, hours - 1 - i);
            paths.add(path);
        }
        return paths;
    }

    static String stamp(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void put(State state, String path, int step) {
        state.files.put(path, png(path.substring(0, path.lastIndexOf('/')), step));
    }

    /**
     * A 64x48 PNG: one background colour and one disc, both picked from the name; step moves the
     * disc so that frames differ.
     */
    static byte[] png(String name, int step) {
        int w = 64, h = 48, hash = name.hashCode() & 0x7fffffff;
        int bg = PALETTE[hash % PALETTE.length];
        int fg = PALETTE[(hash / PALETTE.length + 1 + hash % (PALETTE.length - 1)) % PALETTE.length];
        if (fg == bg)
            fg = 0xFFFFFF;
        int cx = 12 + (step * 5) % 40, cy = h / 2, r = 10;
        ByteBuffer raw = ByteBuffer.allocate(h * (1 + w * 3));
        for (int y = 0; y < h; y++) {
            raw.put((byte) 0);
            for (int x = 0; x < w; x++) {
                int c = (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r ? fg : bg;
                raw.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.array());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished())
            idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** AES-256/CBC/PKCS5Padding with ADDRESS_KEY, IV = its first 16 bytes, Base64 text. */
    static String encryptAddress(String address) {
        try {
            byte[] key = ADDRESS_KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(address.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
