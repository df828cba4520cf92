// Stand-in for zxing-android-embedded's ScanOptions: the scan request, turned into the intent for
// the (stand-in) CaptureActivity under the library's own extra names. Only the members the app
// calls or means (the pairing dialog asks for QR codes, a prompt, no beep, a locked orientation).
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.content.Intent;

public class ScanOptions {
    public static final String QR_CODE = "QR_CODE";

    private String prompt;
    private String[] formats;
    private boolean beepEnabled = true;
    private boolean orientationLocked = true;

    public ScanOptions() {}

    public ScanOptions setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public ScanOptions setDesiredBarcodeFormats(String... formats) {
        this.formats = formats.clone();
        return this;
    }

    public ScanOptions setBeepEnabled(boolean enabled) {
        this.beepEnabled = enabled;
        return this;
    }

    public ScanOptions setOrientationLocked(boolean locked) {
        this.orientationLocked = locked;
        return this;
    }

    public Intent createScanIntent(Context context) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setClass(context, CaptureActivity.class);
        if (prompt != null) intent.putExtra("PROMPT_MESSAGE", prompt);
        if (formats != null) intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        intent.putExtra("BEEP_ENABLED", beepEnabled);
        intent.putExtra("SCAN_ORIENTATION_LOCKED", orientationLocked);
        return intent;
    }
}
