// Stand-in for Cast's CastButtonFactory: with no Cast device on this host there is no route to
// offer, so the button is left as it is. The button is taken as a View so this does not depend on
// the MediaRouter stand-in. Only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.View;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, View mediaRouteButton) {}
}
