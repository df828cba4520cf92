// Stand-in for the subtitles API (api.opensubtitles.com/api/v1): search by title, season and
// episode, download links and the subtitle files, from the data set's titles and its one .srt.
package standin;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers subtitle search, download-link and file requests from features built out of the data
 * set's movies and episodes. A file id is the feature's base times ten plus a language index, so
 * movie 603 (base 603000) gives 6030000 for pt-br and 6030001 for en. Unlike the public API, any
 * non-blank Api-Key passes and login always fails. Search returns every match on one page whatever
 * page is asked, and each valid file id serves the same subtitle.srt bytes.
 */
final class Subtitles {
    private static final String[] LANGUAGES = {"pt-br", "en"};
    private static final int DAILY_DOWNLOADS = 100;
    private static final Pattern FILE = Pattern.compile("/download/(\\d+)/[A-Za-z0-9._-]+\\.srt");
    private static final Map<String, AtomicInteger> DOWNLOADS = new ConcurrentHashMap<>();

    private Subtitles() {}

    static void handle(Call call) throws IOException {
        Matcher m = FILE.matcher(call.path);
        if (m.matches()) {
            if (find(Long.parseLong(m.group(1))) == null) call.error(404, "not found");
            else call.bytes("application/x-subrip; charset=utf-8", DataSet.file("subtitle.srt"));
            return;
        }
        String key = call.header("Api-Key");
        if (key == null || key.isBlank()) {
            call.json(401, Map.of("message", "You cannot consume this service", "status", 401));
            return;
        }
        switch (call.path) {
            case "/api/v1/subtitles":
                search(call);
                return;
            case "/api/v1/login":
                // The stand-in holds no accounts.
                call.json(401, Map.of("message", "Invalid username/password", "status", 401));
                return;
            case "/api/v1/download":
                download(call, key);
                return;
            default:
                call.error(404, "not found");
        }
    }

    private static void search(Call call) throws IOException {
        Map<String, String> q = call.query;
        Integer tmdb = number(q.get("tmdb_id"));
        Integer parent = number(q.get("parent_tmdb_id"));
        Integer season = number(q.get("season_number"));
        Integer episode = number(q.get("episode_number"));
        String query = DataSet.fold(q.get("query"));
        List<String> languages = new ArrayList<>();
        for (String l : q.getOrDefault("languages", "").split(",")) if (!l.isBlank()) languages.add(l.trim().toLowerCase(Locale.ROOT));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> f : features()) {
            // A series' id given as tmdb_id with season and episode names that episode's files.
            boolean ofSeries = season != null && episode != null && tmdb != null && tmdb.equals(f.get("parent_tmdb_id"));
            if (tmdb != null && !tmdb.equals(f.get("tmdb_id")) && !ofSeries || parent != null && !parent.equals(f.get("parent_tmdb_id"))) continue;
            if (season != null && !season.equals(f.get("season_number"))) continue;
            if (episode != null && !episode.equals(f.get("episode_number"))) continue;
            if (!query.isEmpty() && !DataSet.fold((String) f.get("title")).contains(query)
                    && !DataSet.fold((String) f.get("parent_title")).contains(query)) continue;
            for (int i = 0; i < LANGUAGES.length; i++) {
                if (!languages.isEmpty() && !languages.contains(LANGUAGES[i])) continue;
                data.add(subtitle(f, i));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total_pages", 1);
        out.put("total_count", data.size());
        out.put("per_page", 50);
        out.put("page", 1);
        out.put("data", data);
        call.json(200, out);
    }

    private static void download(Call call, String key) throws IOException {
        JsonObject body = call.json();
        long fileId = body.has("file_id") ? body.get("file_id").getAsLong() : 0;
        Map<String, Object> f = find(fileId);
        if (f == null) {
            call.json(404, Map.of("message", "Invalid file_id", "status", 404));
            return;
        }
        // Downloads are counted per Api-Key for the life of the process and the count is never
        // reset here, though the reply says the quota renews in 24 hours.
        AtomicInteger used = DOWNLOADS.computeIfAbsent(key, k -> new AtomicInteger());
        if (used.get() >= DAILY_DOWNLOADS) {
            call.json(406, Map.of("message", "You have downloaded your allowed " + DAILY_DOWNLOADS + " subtitles for 24h", "status", 406));
            return;
        }
        int requests = used.incrementAndGet();
        String name = fileName(f, (int) (fileId % 10));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("link", "https://api.opensubtitles.com/download/" + fileId + "/" + name);
        out.put("file_name", name);
        out.put("requests", requests);
        out.put("remaining", DAILY_DOWNLOADS - requests);
        out.put("message", "Your quota will be renewed in 24 hours");
        call.json(200, out);
    }

    /** The data set's features (movies and episodes) with the subtitle id base of each. */
    private static List<Map<String, Object>> features() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject m : DataSet.movies()) {
            int id = m.get("id").getAsInt();
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("base", id * 1000L);
            f.put("feature_type", "Movie");
            f.put("title", m.get("title").getAsString());
            f.put("parent_title", "");
            f.put("year", Integer.parseInt(m.get("release_date").getAsString().substring(0, 4)));
            f.put("tmdb_id", id);
            f.put("views", m.get("views").getAsInt());
            list.add(f);
        }
        for (JsonObject s : DataSet.series()) {
            int id = s.get("id").getAsInt();
            for (JsonObject season : DataSet.objects(s.getAsJsonArray("seasons"))) {
                int sn = season.get("season_number").getAsInt();
                for (JsonObject e : DataSet.objects(season.getAsJsonArray("episodes"))) {
                    int en = e.get("episode_number").getAsInt();
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("base", id * 1000L + sn * 100L + en);
                    f.put("feature_type", "Episode");
                    f.put("title", e.get("name").getAsString());
                    f.put("parent_title", s.get("name").getAsString());
                    f.put("year", Integer.parseInt(e.get("air_date").getAsString().substring(0, 4)));
                    f.put("tmdb_id", id * 1000 + sn * 100 + en);
                    f.put("parent_tmdb_id", id);
                    f.put("season_number", sn);
                    f.put("episode_number", en);
                    f.put("views", s.get("views").getAsInt());
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Map<String, Object> find(long fileId) {
        if (fileId <= 0 || fileId % 10 >= LANGUAGES.length) return null;
        for (Map<String, Object> f : features()) if ((long) f.get("base") * 10 == fileId - fileId % 10) return f;
        return null;
    }

    private static Map<String, Object> subtitle(Map<String, Object> f, int language) {
        long fileId = (long) f.get("base") * 10 + language;
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("file_id", fileId);
        file.put("cd_number", 1);
        file.put("file_name", fileName(f, language));
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("feature_id", f.get("tmdb_id"));
        details.put("feature_type", f.get("feature_type"));
        details.put("year", f.get("year"));
        details.put("title", f.get("title"));
        details.put("movie_name", f.get("parent_title").equals("") ? f.get("title") : f.get("parent_title") + " - " + f.get("title"));
        details.put("tmdb_id", f.get("tmdb_id"));
        details.put("parent_tmdb_id", f.get("parent_tmdb_id"));
        details.put("parent_title", f.get("parent_title"));
        details.put("season_number", f.get("season_number"));
        details.put("episode_number", f.get("episode_number"));
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("subtitle_id", String.valueOf(fileId));
        attributes.put("language", LANGUAGES[language]);
        attributes.put("download_count", (int) f.get("views") / (language + 1));
        attributes.put("hearing_impaired", false);
        attributes.put("ai_translated", false);
        attributes.put("machine_translated", false);
        attributes.put("release", fileName(f, language).replace(".srt", ""));
        attributes.put("files", List.of(file));
        attributes.put("feature_details", details);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(fileId));
        out.put("type", "subtitle");
        out.put("attributes", attributes);
        return out;
    }

    private static String fileName(Map<String, Object> f, int language) {
        String title = f.get("parent_title").equals("") ? (String) f.get("title") : (String) f.get("parent_title");
        String slug = DataSet.fold(title).replaceAll("[^a-z0-9]+", ".").replaceAll("^\\.|\\.$", "");
        if (f.get("season_number") != null) {
            slug += String.format(Locale.ROOT, ".S%02dE%02d", f.get("season_number"), f.get("episode_number"));
        }
        return slug + "." + LANGUAGES[language] + ".srt";
    }

    private static Integer number(String s) {
        try {
            return s == null || s.isBlank() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
