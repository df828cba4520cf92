// Stand-in support: the secrets of the functions stand-in and the checks the CDN stand-in makes on
// video URLs: a signed URL from getSignedDownloadUrl, or the app's own timestamp hash built from
// the secret getAppTokens hands out.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Signing {
    /** How long a signed URL or a hashed timestamp stays good. */
    private static final long VALID_SECONDS = 6 * 3600;
    private static final Pattern HASHED = Pattern.compile("(\\d{10})(-?[0-9a-f]{1,32})");
    private static final byte[] URL_KEY = random(32);
    static final String PLAYFLIX_SECRET = HexFormat.of().formatHex(random(16));
    static final String CHANNEL_TOKEN = HexFormat.of().formatHex(random(16));

    private Signing() {}

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    /** The query that signs a canonical video path. */
    static String signQuery(String path) {
        long exp = System.currentTimeMillis() / 1000 + VALID_SECONDS;
        return "exp=" + exp + "&sig=" + mac(path + "|" + exp);
    }

    /** Whether a request for the canonical video path carries a good signature or hash. */
    static boolean allowed(String path, Map<String, String> query, String rawQuery) {
        long now = System.currentTimeMillis() / 1000;
        String exp = query.get("exp");
        String sig = query.get("sig");
        if (exp != null && sig != null) {
            try {
                return Long.parseLong(exp) >= now && mac(path + "|" + exp).equals(sig);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        Matcher m = rawQuery == null ? null : HASHED.matcher(rawQuery);
        if (m == null || !m.matches()) return false;
        long ts = Long.parseLong(m.group(1));
        return Math.abs(now - ts) <= VALID_SECONDS && playflixHash(m.group(1), PLAYFLIX_SECRET).equals(m.group(2));
    }

    /** The app's hash of a timestamp and the playflix secret (Kotlin Int arithmetic). */
    static String playflixHash(String timestamp, String secret) {
        String base = timestamp + secret;
        int hash1 = 0;
        int hash2 = 5381;
        for (int i = 0; i < base.length(); i++) {
            int c = base.charAt(i);
            hash1 = ((hash1 << 5) - hash1) + c;
            hash2 = ((hash2 << 5) + hash2) ^ c;
        }
        StringBuilder sb = new StringBuilder(Integer.toString(Math.abs(hash1 ^ hash2), 16));
        for (int i = 0; i < base.length(); i++) {
            String hex = Integer.toString((base.charAt(i) * (i + 1)) % 255, 16);
            if (hex.length() < 2) sb.append('0');
            sb.append(hex);
        }
        return sb.length() > 32 ? sb.substring(0, 32) : sb.toString();
    }

    private static String mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(URL_KEY, "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
