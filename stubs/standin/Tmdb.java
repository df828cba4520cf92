// Stand-in for the movie-database API (api.themoviedb.org/3) and its image host (image.tmdb.org):
// trending, movie and tv details, credits, seasons, genre lists and search, computed from the data set.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers movie-database paths by matching them against the patterns and builds each JSON body
 * from the data set's movies and series. Episode ids are show id times 1000 plus season times 100
 * plus episode, the same scheme the subtitle feature ids use, so show 1399 season 2 episode 3 is
 * 1399203. Lists are cut 20 per page, and a page past the end gives empty results. Unlike the
 * public API, any non-blank api_key query passes and an Authorization bearer token is never read.
 * The image host serves only .png names found under the data set's images folder, whatever size
 * segment the path holds.
 */
final class Tmdb {
    private static final int PAGE_SIZE = 20;
    private static final Pattern TRENDING = Pattern.compile("/3/trending/(movie|tv|all)/(day|week)");
    private static final Pattern DETAILS = Pattern.compile("/3/(movie|tv)/(\\d+)(/credits)?");
    private static final Pattern SEASON = Pattern.compile("/3/tv/(\\d+)/season/(\\d+)");
    private static final Pattern SEARCH = Pattern.compile("/3/search/(movie|tv|multi)");
    private static final Pattern GENRES = Pattern.compile("/3/genre/(movie|tv)/list");
    private static final Pattern IMAGE = Pattern.compile("/t/p/[a-z0-9]+/([A-Za-z0-9._-]+\\.png)");

    private Tmdb() {}

    static void api(Call call) throws IOException {
        String key = call.query.get("api_key");
        if (key == null || key.isBlank()) {
            call.json(401, status(7, "Invalid API key: You must be granted a valid key."));
            return;
        }
        Matcher m;
        if ((m = TRENDING.matcher(call.path)).matches()) {
            trending(call, m.group(1), m.group(2));
        } else if ((m = SEASON.matcher(call.path)).matches()) {
            season(call, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } else if ((m = DETAILS.matcher(call.path)).matches()) {
            boolean movie = m.group(1).equals("movie");
            int id = Integer.parseInt(m.group(2));
            JsonObject title = movie ? DataSet.movie(id) : DataSet.show(id);
            if (title == null) notFound(call);
            else if (m.group(3) != null) call.json(200, credits(title));
            else call.json(200, movie ? movieDetails(title) : tvDetails(title));
        } else if ((m = SEARCH.matcher(call.path)).matches()) {
            search(call, m.group(1));
        } else if ((m = GENRES.matcher(call.path)).matches()) {
            genres(call, m.group(1).equals("movie"));
        } else {
            notFound(call);
        }
    }

    static void image(Call call) throws IOException {
        Matcher m = IMAGE.matcher(call.path);
        byte[] data = m.matches() ? DataSet.file("images/" + m.group(1)) : null;
        if (data == null) call.text(404, "text/plain", "not found");
        else call.bytes("image/png", data);
    }

    private static void trending(Call call, String type, String window) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        if (!type.equals("tv")) for (JsonObject m : DataSet.movies()) items.add(listItem(m, true, true));
        if (!type.equals("movie")) for (JsonObject s : DataSet.series()) items.add(listItem(s, false, true));
        // The week ranks by popularity, the day by the views of the set.
        String field = window.equals("week") ? "popularity" : "views";
        Map<Integer, Double> score = new LinkedHashMap<>();
        for (JsonObject t : allTitles()) score.put(t.get("id").getAsInt(), t.get(field).getAsDouble());
        items.sort(Comparator.comparingDouble((Map<String, Object> o) -> score.getOrDefault((Integer) o.get("id"), 0.0)).reversed());
        call.json(200, page(items, page(call)));
    }

    /** The genres the set's movies (or series) carry, each once, as {"genres": [{id, name}]}. */
    private static void genres(Call call, boolean movie) throws IOException {
        Map<Integer, Map<String, Object>> byId = new LinkedHashMap<>();
        for (JsonObject t : movie ? DataSet.movies() : DataSet.series()) {
            if (!t.has("genres")) continue;
            for (JsonElement g : t.getAsJsonArray("genres")) {
                JsonObject o = g.getAsJsonObject();
                Map<String, Object> genre = new LinkedHashMap<>();
                genre.put("id", o.get("id").getAsInt());
                genre.put("name", o.get("name").getAsString());
                byId.putIfAbsent(o.get("id").getAsInt(), genre);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("genres", new ArrayList<>(byId.values()));
        call.json(200, out);
    }

    private static void search(Call call, String type) throws IOException {
        String query = DataSet.fold(call.query.get("query"));
        if (query.isEmpty()) {
            call.json(200, page(new ArrayList<>(), 1));
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        if (!type.equals("tv")) {
            for (JsonObject m : DataSet.movies()) {
                if (matches(query, m, "title", "original_title")) items.add(listItem(m, true, type.equals("multi")));
            }
        }
        if (!type.equals("movie")) {
            for (JsonObject s : DataSet.series()) {
                if (matches(query, s, "name", "original_name")) items.add(listItem(s, false, type.equals("multi")));
            }
        }
        items.sort(Comparator.comparingDouble((Map<String, Object> o) -> (Double) o.get("popularity")).reversed());
        call.json(200, page(items, page(call)));
    }

    private static boolean matches(String query, JsonObject title, String... fields) {
        for (String f : fields) if (DataSet.fold(title.get(f).getAsString()).contains(query)) return true;
        return false;
    }

    private static void season(Call call, int showId, int number) throws IOException {
        JsonObject show = DataSet.show(showId);
        JsonObject season = show == null ? null : DataSet.season(show, number);
        if (season == null) {
            notFound(call);
            return;
        }
        List<Map<String, Object>> episodes = new ArrayList<>();
        for (JsonObject e : DataSet.objects(season.getAsJsonArray("episodes"))) {
            Map<String, Object> ep = new LinkedHashMap<>();
            int n = e.get("episode_number").getAsInt();
            ep.put("id", showId * 1000 + number * 100 + n);
            ep.put("show_id", showId);
            ep.put("season_number", number);
            ep.put("episode_number", n);
            ep.put("name", e.get("name").getAsString());
            ep.put("overview", e.get("overview").getAsString());
            ep.put("air_date", e.get("air_date").getAsString());
            ep.put("runtime", e.get("runtime").getAsInt());
            ep.put("vote_average", e.get("vote_average").getAsDouble());
            ep.put("still_path", e.get("still_path").getAsString());
            episodes.add(ep);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", showId * 100 + number);
        out.put("season_number", number);
        out.put("name", season.get("name").getAsString());
        out.put("overview", season.get("overview").getAsString());
        out.put("air_date", season.get("air_date").getAsString());
        out.put("poster_path", season.get("poster_path").getAsString());
        out.put("episodes", episodes);
        call.json(200, out);
    }

    private static Map<String, Object> movieDetails(JsonObject m) {
        Map<String, Object> out = common(m);
        out.put("title", m.get("title").getAsString());
        out.put("original_title", m.get("original_title").getAsString());
        out.put("release_date", m.get("release_date").getAsString());
        out.put("runtime", m.get("runtime").getAsInt());
        out.put("tagline", m.get("tagline").getAsString());
        out.put("status", "Released");
        out.put("adult", false);
        out.put("video", false);
        return out;
    }

    private static Map<String, Object> tvDetails(JsonObject s) {
        Map<String, Object> out = common(s);
        out.put("name", s.get("name").getAsString());
        out.put("original_name", s.get("original_name").getAsString());
        out.put("first_air_date", s.get("first_air_date").getAsString());
        out.put("last_air_date", s.get("last_air_date").getAsString());
        out.put("status", s.get("status").getAsString());
        List<Map<String, Object>> seasons = new ArrayList<>();
        int episodes = 0;
        for (JsonObject season : DataSet.objects(s.getAsJsonArray("seasons"))) {
            int count = season.getAsJsonArray("episodes").size();
            episodes += count;
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("id", s.get("id").getAsInt() * 100 + season.get("season_number").getAsInt());
            one.put("season_number", season.get("season_number").getAsInt());
            one.put("name", season.get("name").getAsString());
            one.put("overview", season.get("overview").getAsString());
            one.put("air_date", season.get("air_date").getAsString());
            one.put("episode_count", count);
            one.put("poster_path", season.get("poster_path").getAsString());
            seasons.add(one);
        }
        out.put("number_of_seasons", seasons.size());
        out.put("number_of_episodes", episodes);
        out.put("seasons", seasons);
        return out;
    }

    private static Map<String, Object> common(JsonObject t) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", t.get("id").getAsInt());
        out.put("overview", t.get("overview").getAsString());
        out.put("poster_path", t.get("poster_path").getAsString());
        out.put("backdrop_path", t.get("backdrop_path").getAsString());
        out.put("original_language", t.get("original_language").getAsString());
        out.put("genres", t.get("genres"));
        out.put("popularity", t.get("popularity").getAsDouble());
        out.put("vote_average", t.get("vote_average").getAsDouble());
        out.put("vote_count", t.get("vote_count").getAsInt());
        return out;
    }

    private static Map<String, Object> listItem(JsonObject t, boolean movie, boolean withMediaType) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", t.get("id").getAsInt());
        if (withMediaType) out.put("media_type", movie ? "movie" : "tv");
        if (movie) {
            out.put("title", t.get("title").getAsString());
            out.put("original_title", t.get("original_title").getAsString());
            out.put("release_date", t.get("release_date").getAsString());
            out.put("adult", false);
            out.put("video", false);
        } else {
            out.put("name", t.get("name").getAsString());
            out.put("original_name", t.get("original_name").getAsString());
            out.put("first_air_date", t.get("first_air_date").getAsString());
            out.put("origin_country", List.of("BR"));
        }
        out.put("overview", t.get("overview").getAsString());
        out.put("poster_path", t.get("poster_path").getAsString());
        out.put("backdrop_path", t.get("backdrop_path").getAsString());
        List<Integer> genreIds = new ArrayList<>();
        for (JsonElement g : t.getAsJsonArray("genres")) genreIds.add(g.getAsJsonObject().get("id").getAsInt());
        out.put("genre_ids", genreIds);
        out.put("original_language", t.get("original_language").getAsString());
        out.put("popularity", t.get("popularity").getAsDouble());
        out.put("vote_average", t.get("vote_average").getAsDouble());
        out.put("vote_count", t.get("vote_count").getAsInt());
        return out;
    }

    private static Map<String, Object> credits(JsonObject t) {
        List<Map<String, Object>> cast = new ArrayList<>();
        int order = 0;
        for (JsonObject c : DataSet.objects(t.getAsJsonArray("cast"))) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("id", c.get("id").getAsInt());
            one.put("name", c.get("name").getAsString());
            one.put("character", c.get("character").getAsString());
            one.put("profile_path", c.get("profile_path").getAsString());
            one.put("known_for_department", "Acting");
            one.put("order", order++);
            cast.add(one);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", t.get("id").getAsInt());
        out.put("cast", cast);
        out.put("crew", t.get("crew"));
        return out;
    }

    private static List<JsonObject> allTitles() {
        List<JsonObject> all = new ArrayList<>(DataSet.movies());
        all.addAll(DataSet.series());
        return all;
    }

    private static int page(Call call) {
        try {
            return Math.max(1, Integer.parseInt(call.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, Object> page(List<?> items, int page) {
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", page);
        out.put("results", items.subList(from, to));
        out.put("total_pages", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        out.put("total_results", items.size());
        return out;
    }

    private static void notFound(Call call) throws IOException {
        call.json(404, status(34, "The resource you requested could not be found."));
    }

    private static Map<String, Object> status(int code, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", false);
        out.put("status_code", code);
        out.put("status_message", message);
        return out;
    }
}
