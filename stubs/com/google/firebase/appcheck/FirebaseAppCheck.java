// Stand-in for Firebase App Check: once a provider factory is installed it hands out tokens of the
// form "standin-appcheck:<factory class simple name>", which the stand-in server reads from the
// X-Firebase-AppCheck header; with none installed the token task fails. Only the members the app
// calls.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import standin.MainLooperTasks;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private volatile AppCheckProviderFactory factory;

    private FirebaseAppCheck() {}

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }

    public Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        AppCheckProviderFactory installed = factory;
        if (installed == null) {
            return MainLooperTasks.fail(new IllegalStateException("No AppCheckProvider installed."));
        }
        String token = "standin-appcheck:" + installed.getClass().getSimpleName();
        return MainLooperTasks.succeed(new AppCheckToken() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
