// Stand-in for Cast's Session: a connection to a receiver device. No device exists here, so none
// is ever made. Only the members the app calls.
package com.google.android.gms.cast.framework;

public abstract class Session {
    public abstract String getSessionId();
}
