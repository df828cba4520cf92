// Stand-in support: the blobs kept by the Firebase Storage stand-in, served by the stand-in server.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Blobs {
    public static final Map<String, byte[]> BY_PATH = new ConcurrentHashMap<>();
    public static final String BASE_URL = "https://storage.example/o/";

    private Blobs() {}
}
