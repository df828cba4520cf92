// Stand-in for the CDNs, proxies and file hosts the app reads: the titles' video (signed or
// hashed URLs only, with Range), the series proxy pages, the catalogue JSON, the update manifest
// and package, the profile-photo bucket and the Storage download URLs.
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Cdn implements StandInServer.Handler {
    /** Where the catalogue is served; app_config/contents data.url1 points here. */
    static final String CATALOGUE_URL = "https://cdn.example/catalog/contents.json";
    static final String VIDEO_BASE = "https://dl.media-host.example/download";
    private static final String PHOTO_BUCKET = "/file/mediabucket/";
    private static final Pattern PROXY_ID = Pattern.compile("(\\d+)-(\\d+)-(\\d+)");

    @Override
    public void handle(Call call) throws IOException {
        switch (call.host) {
            case "storage.example":
                if (call.rawPath.startsWith("/o/")) {
                    blob(call, URLDecoder.decode(call.rawPath.substring(3), StandardCharsets.UTF_8));
                    return;
                }
                break;
            case "cdn.photos.example":
                if (call.path.startsWith(PHOTO_BUCKET)) {
                    blob(call, call.path.substring(PHOTO_BUCKET.length()));
                    return;
                }
                break;
            case "app.example":
                if (call.path.equals("/updates/manifest.json")) {
                    call.bytes("application/json; charset=utf-8", DataSet.file("manifest.json"));
                    return;
                }
                if (call.path.matches("/updates/[A-Za-z0-9._-]+\\.apk") && DataSet.file(call.path.substring(9)) != null) {
                    call.bytes("application/vnd.android.package-archive", DataSet.file(call.path.substring(9)));
                    return;
                }
                break;
            case "series-proxy.example":
            case "proxy.media-site.example":
                if (call.path.equals("/serie/proxy.php")) {
                    proxyPage(call);
                    return;
                }
                break;
            default:
                if (call.host.equals("cdn.example") && call.path.equals("/catalog/contents.json")) {
                    call.text(200, "application/json; charset=utf-8", DataSet.text("contents.json"));
                    return;
                }
                String video = DataSet.videoPath(call.path);
                if (video != null) {
                    // The video is served only with a valid signature query, and 403 otherwise.
                    // Every title gets the same bytes, the data set's video.mp4, whatever movie or
                    // episode the path names.
                    if (Signing.allowed(video, call.query, call.rawQuery())) call.bytes("video/mp4", DataSet.file("video.mp4"));
                    else call.error(403, "signature required");
                    return;
                }
        }
        call.error(404, "not found");
    }

    /** A signed URL for a canonical video path, as getSignedDownloadUrl hands it out. */
    static String signedUrl(String videoPath) {
        return VIDEO_BASE + videoPath + "?" + Signing.signQuery(videoPath);
    }

    private static void blob(Call call, String path) throws IOException {
        byte[] data = Blobs.BY_PATH.get(path);
        if (data == null) call.error(404, "no object " + path);
        else call.bytes(contentType(path), data);
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** The embed page of an episode: a video element on a signed URL. */
    private static void proxyPage(Call call) throws IOException {
        Matcher m = PROXY_ID.matcher(call.query.getOrDefault("id", ""));
        String video = m.matches() ? DataSet.videoPath("/tv/" + m.group(1) + "/" + m.group(2) + "/" + m.group(3) + ".mp4") : null;
        if (video == null) {
            call.text(404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Episódio não encontrado.</p></body></html>");
            return;
        }
        String src = "https://cdn.media.example" + video + "?" + Signing.signQuery(video);
        call.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;background:#000\"><video controls autoplay style=\"width:100%;height:100%\" src=\"" + src
                + "\"></video></body></html>");
    }
}
