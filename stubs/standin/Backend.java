// Stand-in support: what the functions stand-in needs from the Firestore, Auth and Messaging
// stand-ins, bound once with Functions.bind(...). Paths are Firestore document paths
// ("users/u1"); documents are plain maps, nested maps for nested fields.
package standin;

import java.util.Map;

public interface Backend {
    /** The document's fields, or null when there is no such document. */
    Map<String, Object> get(String path);

    /** Writes a document; with merge, nested maps merge into the stored ones as Firestore does. */
    void set(String path, Map<String, Object> data, boolean merge);

    void delete(String path);

    /** The documents of a collection, by document id. */
    Map<String, Map<String, Object>> list(String collection);

    /** Auth: marks the account disabled or enabled. */
    void setAccountDisabled(String uid, boolean disabled);

    /** Auth: removes the account. */
    void deleteAccount(String uid);

    /** Messaging: delivers a notification to one registration token; false when the token is unknown. */
    default boolean push(String token, String title, String body, Map<String, String> data) {
        return false;
    }
}
