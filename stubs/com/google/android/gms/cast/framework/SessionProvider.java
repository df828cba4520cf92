// Stand-in for Cast's SessionProvider: a provider of extra session types. The app adds none, so it
// has no members.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {}
