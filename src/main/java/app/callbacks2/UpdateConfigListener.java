/*
 * Firestore snapshot listener that copies remote update, tamper-check and ad settings into the
 * App's cineplay_prefs SharedPreferences. Each setting is read first from the document's "data"
 * map. When that key is missing or has the wrong type, it falls back to a top-level field of the
 * same name and then to a hard-coded default. All values are written in one editor batch along
 * with config_ready set to true. Listen errors and missing documents leave the stored values as
 * they were.
 */
package app.callbacks2;

import com.valnoria.iptvmax.App;

import kotlin.collections.MapsKt;
import security.TamperChecker;
import kotlin.text.StringsKt;

public final class UpdateConfigListener implements com.google.firebase.firestore.EventListener<com.google.firebase.firestore.DocumentSnapshot> {

    public final App app;
    public UpdateConfigListener(com.valnoria.iptvmax.App app) {
        this.app = app;
    }
    @Override
    public void onEvent(com.google.firebase.firestore.DocumentSnapshot value, com.google.firebase.firestore.FirebaseFirestoreException error) {
        final com.valnoria.iptvmax.App app = this.app;
        com.google.firebase.firestore.DocumentSnapshot snap = (com.google.firebase.firestore.DocumentSnapshot) value;
        int activity = com.valnoria.iptvmax.App.MODE;
        // On a listen error only a warning is logged; the cached config and config_ready stay as
        // they were.
        if (error != null) {
            android.util.Log.w("UpdateGuard", "Snapshot listen failed", error);
            return;
        }
        // A missing document skips all writes, so earlier values remain, or nothing is stored at
        // all if no snapshot has been stored before.
        if (snap != null && snap.exists()) {
            Object dataObj = snap.get("data");
            java.util.Map<String, Object> data = (dataObj instanceof java.util.Map) ? (java.util.Map<String, Object>) dataObj : null;
            // A data field that is absent or not a map becomes an empty map, so every lookup below
            // falls back to the top-level field.
            if (data == null) data = (java.util.Map) MapsKt.emptyMap();

            // All changes go into one editor and are applied together at the end, so the in-memory
            // prefs switch to the new config in one step.
            android.content.SharedPreferences.Editor edit = app.getSharedPreferences("cineplay_prefs", android.content.Context.MODE_PRIVATE).edit();

            int vc = 0;
            // Any Number is accepted and truncated by intValue(), e.g. 42.0 gives 42; Firestore
            // returns whole numbers as Long.
            Object vcObj = ((java.util.Map<String, Object>) data).get("versionCode");
            Number n = (vcObj instanceof Number) ? (Number) vcObj : null;
            if (n != null) vc = n.intValue();
            else {
                Long lvc = snap.getLong("versionCode");
                vc = (lvc != null) ? lvc.intValue() : 0;
            }

            String vn = "";
            Object vnObj = ((java.util.Map<String, Object>) data).get("versionName");
            // A non-string in data counts as missing, and a missing top-level field ends up as an
            // empty string, so the stored name is never null.
            vn = (vnObj instanceof String) ? (String) vnObj : null;
            if (vn == null) {
                String s = snap.getString("versionName");
                vn = (s != null) ? s : "";
            }

            String notes = "";
            Object noObj = ((java.util.Map<String, Object>) data).get("notes");
            notes = (noObj instanceof String) ? (String) noObj : null;
            if (notes == null) {
                String s = snap.getString("notes");
                notes = (s != null) ? s : "";
            }

            String pkg = "";
            Object pkgObj = ((java.util.Map<String, Object>) data).get("packageName");
            pkg = (pkgObj instanceof String) ? (String) pkgObj : null;
            // Blank package names in either place count as absent, e.g. "  " falls through to this
            // app's own package name.
            if (pkg == null || StringsKt.isBlank(pkg)) {
                pkg = null;
            }
            if (pkg == null) {
                String s = snap.getString("packageName");
                if (s == null || StringsKt.isBlank(s)) s = null;
                pkg = (s != null) ? s : app.getPackageName();
            }

            // Defaults differ by key: mandatory, tamperInstaller, adsRequiredToPlay and
            // adsRequireRewardedOnly default to false, while allowIgnore, tamperEnabled,
            // tamperSignature and tamperAds default to true.
            boolean mandatory = false;
            Object manObj = ((java.util.Map<String, Object>) data).get("mandatory");
            Boolean bl = (manObj instanceof Boolean) ? (Boolean) manObj : null;
            // A Boolean in data wins even when it is false, so data.mandatory=false overrides a
            // top-level mandatory=true.
            if (bl != null) mandatory = bl;
            else {
                Boolean b = snap.getBoolean("mandatory");
                mandatory = (b != null) ? b : false;
            }

            boolean allowIgnore = true;
            Object allowObj = ((java.util.Map<String, Object>) data).get("allowIgnore");
            Boolean allow = (allowObj instanceof Boolean) ? (Boolean) allowObj : null;
            if (allow != null) allowIgnore = allow;
            else {
                Boolean b = snap.getBoolean("allowIgnore");
                allowIgnore = (b != null) ? b : true;
            }

            boolean tEnabled = true;
            Object tEnaObj = ((java.util.Map<String, Object>) data).get("tamperEnabled");
            Boolean tEn = (tEnaObj instanceof Boolean) ? (Boolean) tEnaObj : null;
            if (tEn != null) tEnabled = tEn;
            else {
                Boolean b = snap.getBoolean("tamperEnabled");
                tEnabled = (b != null) ? b : true;
            }

            boolean allowSig = true;
            Object sigObj = ((java.util.Map<String, Object>) data).get("tamperSignature");
            Boolean sig = (sigObj instanceof Boolean) ? (Boolean) sigObj : null;
            if (sig != null) allowSig = sig;
            else {
                Boolean b = snap.getBoolean("tamperSignature");
                allowSig = (b != null) ? b : true;
            }

            boolean allowAds = true;
            Object adsObj = ((java.util.Map<String, Object>) data).get("tamperAds");
            Boolean ads = (adsObj instanceof Boolean) ? (Boolean) adsObj : null;
            if (ads != null) allowAds = ads;
            else {
                Boolean b = snap.getBoolean("tamperAds");
                allowAds = (b != null) ? b : true;
            }

            boolean allowInst = false;
            Object instObj = ((java.util.Map<String, Object>) data).get("tamperInstaller");
            Boolean inst = (instObj instanceof Boolean) ? (Boolean) instObj : null;
            if (inst != null) allowInst = inst;
            else {
                Boolean b = snap.getBoolean("tamperInstaller");
                allowInst = (b != null) ? b : false;
            }

            boolean adsRequiredToPlay = false;
            Object reqObj = ((java.util.Map<String, Object>) data).get("adsRequiredToPlay");
            Boolean req = (reqObj instanceof Boolean) ? (Boolean) reqObj : null;
            if (req != null) adsRequiredToPlay = req;
            else {
                Boolean b = snap.getBoolean("adsRequiredToPlay");
                adsRequiredToPlay = (b != null) ? b : false;
            }

            boolean adsRequireRewardedOnly = false;
            Object rwOnlyObj = ((java.util.Map<String, Object>) data).get("adsRequireRewardedOnly");
            Boolean rwOnly = (rwOnlyObj instanceof Boolean) ? (Boolean) rwOnlyObj : null;
            if (rwOnly != null) adsRequireRewardedOnly = rwOnly;
            else {
                Boolean b = snap.getBoolean("adsRequireRewardedOnly");
                adsRequireRewardedOnly = (b != null) ? b : false;
            }

            // Like versionCode, any Number here is truncated, e.g. 3.7 becomes 3, and the value is
            // 0 when neither field is present.
            int adsRewardedEveryN = 0;
            Object rwNObj = ((java.util.Map<String, Object>) data).get("adsRewardedEveryN");
            Number rwN = (rwNObj instanceof Number) ? (Number) rwNObj : null;
            if (rwN != null) adsRewardedEveryN = rwN.intValue();
            else {
                Long lrn = snap.getLong("adsRewardedEveryN");
                adsRewardedEveryN = (lrn != null) ? lrn.intValue() : 0;
            }

            // Preference keys differ from the document keys, e.g. versionCode is stored as
            // update_target_version, and readers of cineplay_prefs must use the stored names.
            edit.putInt("update_target_version", vc);
            edit.putString("update_version_name", vn);
            edit.putString("update_notes", notes);
            edit.putString("update_package", pkg);
            edit.putBoolean("update_mandatory", mandatory);
            edit.putBoolean("update_allow_ignore", allowIgnore);

            edit.putBoolean("tamper_enabled", tEnabled);
            edit.putBoolean("tamper_signature", allowSig);
            edit.putBoolean("tamper_ads", allowAds);
            edit.putBoolean("tamper_installer", allowInst);

            edit.putBoolean("ads_required_to_play", adsRequiredToPlay);
            edit.putBoolean("ads_require_rewarded_only", adsRequireRewardedOnly);
            edit.putInt("ads_rewarded_every_n", adsRewardedEveryN);

            // config_ready is set on every stored snapshot and never cleared here, so it marks
            // that at least one config has been cached.
            edit.putBoolean("config_ready", true);

            edit.apply();

            // 🔄 invalida cache do verificador
            try { TamperChecker.cachedResult = null; } catch (Exception ignored) {}

            // The log lists only the numeric and boolean settings, not the version name, notes or
            // package.
            android.util.Log.d("UpdateGuard", "Config cached vc=" + vc +
                    " mandatory=" + mandatory +
                    " tamperEnabled=" + tEnabled +
                    " sig=" + allowSig + " ads=" + allowAds + " installer=" + allowInst +
                    " adsRequiredToPlay=" + adsRequiredToPlay +
                    " adsRequireRewardedOnly=" + adsRequireRewardedOnly +
                    " adsRewardedEveryN=" + adsRewardedEveryN);
        }
    }
}
