// Stand-in for Firebase App Check's AppCheckProviderFactory: the attestation provider installed at
// start. The app never asks it for a provider itself, so it has no members.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {}
