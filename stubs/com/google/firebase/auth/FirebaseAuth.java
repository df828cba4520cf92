// Stand-in for Firebase Auth: a sign-in service with in-memory email/password accounts. Tasks
// complete on the main looper. ID tokens have the form "standin-token:<uid>", which the stand-in
// server maps back to the uid. Only the members the app calls, plus resetForTesting() and the
// account changes the functions stand-in makes as an admin (disable, delete).
package com.google.firebase.auth;

import android.util.Patterns;
import com.google.android.gms.tasks.Task;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import standin.MainLooperTasks;

public class FirebaseAuth {
    static final String TOKEN_PREFIX = "standin-token:";
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    // Accounts by lower-cased email; passwords by uid.
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByUid = new HashMap<>();
    private final Set<String> disabledUids = new HashSet<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Stand-in only: drops every account and signs out, for tests. */
    public static synchronized void resetForTesting() {
        instance = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        requireNonEmpty(email, password);
        return MainLooperTasks.call(() -> {
            checkEmail(email);
            if (password.length() < 6) {
                throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid. [ Password should be at least 6 characters ]");
            }
            synchronized (this) {
                String key = email.toLowerCase(Locale.ROOT);
                if (usersByEmail.containsKey(key)) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.");
                }
                FirebaseUser user = new FirebaseUser(this, newUid(), email);
                usersByEmail.put(key, user);
                passwordsByUid.put(user.getUid(), password);
                currentUser = user;
                return resultFor(user);
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        requireNonEmpty(email, password);
        return MainLooperTasks.call(() -> {
            checkEmail(email);
            synchronized (this) {
                FirebaseUser user = usersByEmail.get(email.toLowerCase(Locale.ROOT));
                if (user == null) {
                    throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                            "There is no user record corresponding to this identifier. The user may have been deleted.");
                }
                if (!password.equals(passwordsByUid.get(user.getUid()))) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                            "The password is invalid or the user does not have a password.");
                }
                if (disabledUids.contains(user.getUid())) {
                    throw new FirebaseAuthInvalidUserException("ERROR_USER_DISABLED",
                            "The user account has been disabled by an administrator.");
                }
                currentUser = user;
                return resultFor(user);
            }
        });
    }

    /** No Google account exists here, so a Google credential is never accepted. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return MainLooperTasks.fail(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired."));
    }

    /** Accepted for any well-formed address; no mail is sent. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || email.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return MainLooperTasks.call(() -> {
            checkEmail(email);
            return null;
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Stand-in only, for the functions stand-in: an admin disables or enables the account. */
    public synchronized void setDisabled(String uid, boolean disabled) {
        // Disabling here only blocks later password sign-ins. A user who is already signed in
        // stays current, and getIdToken still succeeds for them. Firebase instead fails a token
        // refresh for a disabled account with ERROR_USER_DISABLED.
        if (disabled) disabledUids.add(uid);
        else disabledUids.remove(uid);
    }

    /** Stand-in only, for the functions stand-in: an admin deletes the account. */
    public synchronized void deleteUser(String uid) {
        usersByEmail.values().removeIf(user -> user.getUid().equals(uid));
        passwordsByUid.remove(uid);
        disabledUids.remove(uid);
    }

    synchronized boolean exists(FirebaseUser user) {
        return passwordsByUid.containsKey(user.getUid());
    }

    private static AuthResult resultFor(FirebaseUser user) {
        return () -> user;
    }

    private static void requireNonEmpty(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static void checkEmail(String email) throws FirebaseAuthInvalidCredentialsException {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted.");
        }
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return uid.toString();
    }
}
