/*
 * Runnable that writes one line about an HTTP response into ProfilePhotoBackfillActivity's output.
 * The order of the constructor arguments picks the mode. Path then response writes a "[MISSING]"
 * line; response then path writes a "[run]" line and then disables the activity's controls.
 */
package app.callbacks2;

import com.valnoria.iptvmax.ProfilePhotoBackfillActivity;

import okhttp3.Response;

public final class PhotoBackfillLogTask implements Runnable {
    public final String path;
    public final int mode;
    /**
     * Only the status code is read from the response; its body is not used here.
     */
    public final Response response;
    public final ProfilePhotoBackfillActivity activity;

    public PhotoBackfillLogTask(ProfilePhotoBackfillActivity profilePhotoBackfillActivity, String path, Response response) {
        this.mode = 0;
        this.activity = profilePhotoBackfillActivity;
        this.path = path;
        this.response = response;
    }

    public PhotoBackfillLogTask(ProfilePhotoBackfillActivity profilePhotoBackfillActivity, Response response, String path) {
        this.mode = 1;
        this.activity = profilePhotoBackfillActivity;
        this.response = response;
        this.path = path;
    }

    @Override
    public final void run() {
        String path = this.path;
        Response response = this.response;
        ProfilePhotoBackfillActivity profilePhotoBackfillActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int initialState = ProfilePhotoBackfillActivity.INITIAL_STATE;
                // For example, path "a/b.jpg" with status 404 gives "[MISSING] a/b.jpg -> HTTP
                // 404".
                profilePhotoBackfillActivity.appendOutput("[MISSING] " + path + " -> HTTP " + response.code());
                return;
            }
            default: {
                int initialState = ProfilePhotoBackfillActivity.INITIAL_STATE;
                profilePhotoBackfillActivity.appendOutput("[run] HTTP " + response.code() + " -> " + path);
                // Controls are disabled in this branch only, never in the "[MISSING]" branch.
                profilePhotoBackfillActivity.setControlsEnabled(false);
                return;
            }
        }
    }
}
