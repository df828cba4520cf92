// Stand-in support: the small made-up data set the stand-in server answers from (titles, posters,
// a short video, a subtitle, the catalogue JSON, the update manifest), read from
// stubs/standin/data under the working directory, or from the folder in -Dstandin.data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DataSet {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Pattern MOVIE_VIDEO = Pattern.compile("/movie/(\\d+)\\.mp4");
    private static final Pattern EPISODE_VIDEO = Pattern.compile("/tv/(\\d+)/(\\d+)/(\\d+)\\.mp4");
    private static volatile JsonObject titles;

    private DataSet() {}

    static File dir() {
        String dir = System.getProperty("standin.data");
        if (dir != null) return new File(dir);
        return new File(System.getProperty("user.dir"), "stubs" + File.separator + "standin" + File.separator + "data");
    }

    /** A data file's bytes, or null when there is no such file. */
    static byte[] file(String name) {
        if (name.contains("..")) return null;
        byte[] cached = FILES.get(name);
        if (cached != null) return cached;
        File f = new File(dir(), name);
        if (!f.isFile()) return null;
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            FILES.put(name, data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    static String text(String name) {
        byte[] data = file(name);
        if (data == null) throw new IllegalStateException("missing data file " + new File(dir(), name));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static JsonObject titles() {
        if (titles == null) titles = JsonParser.parseString(text("titles.json")).getAsJsonObject();
        return titles;
    }

    static List<JsonObject> movies() {
        return objects(titles().getAsJsonArray("movies"));
    }

    static List<JsonObject> series() {
        return objects(titles().getAsJsonArray("series"));
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject movie(int id) {
        for (JsonObject m : movies()) if (m.get("id").getAsInt() == id) return m;
        return null;
    }

    static JsonObject show(int id) {
        for (JsonObject s : series()) if (s.get("id").getAsInt() == id) return s;
        return null;
    }

    static JsonObject season(JsonObject show, int number) {
        for (JsonObject s : objects(show.getAsJsonArray("seasons"))) {
            if (s.get("season_number").getAsInt() == number) return s;
        }
        return null;
    }

    static JsonObject episode(int showId, int season, int episode) {
        JsonObject show = show(showId);
        JsonObject s = show == null ? null : season(show, season);
        if (s == null) return null;
        for (JsonObject e : objects(s.getAsJsonArray("episodes"))) {
            if (e.get("episode_number").getAsInt() == episode) return e;
        }
        return null;
    }

    /** The catalogue (the list the app reads into ContentItem). */
    static JsonArray contents() {
        return JsonParser.parseString(text("contents.json")).getAsJsonArray();
    }

    /**
     * The canonical video path ("/movie/1.mp4", "/tv/1/2/3.mp4") a CDN path or URL names, once a
     * "/content" or "/download" prefix is dropped; null when the path names no title of the set.
     */
    static String videoPath(String path) {
        if (path == null) return null;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "/";
        }
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        if (!path.startsWith("/")) path = "/" + path;
        for (String prefix : new String[] {"/download", "/content"}) {
            if (path.startsWith(prefix + "/")) path = path.substring(prefix.length());
        }
        // The download button's own layout, "[folder/]<tmdbId>/movie/<tmdbId>.mp4", names the same video.
        path = path.replaceFirst("^/(?:.*/)?(\\d+)(/movie/\\1\\.mp4)$", "$2");
        Matcher m = MOVIE_VIDEO.matcher(path);
        if (m.matches()) return movie(Integer.parseInt(m.group(1))) != null ? path : null;
        m = EPISODE_VIDEO.matcher(path);
        if (m.matches() && episode(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) != null) {
            return path;
        }
        return null;
    }

    /** Lower case without accents, for matching search queries. */
    static String fold(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
