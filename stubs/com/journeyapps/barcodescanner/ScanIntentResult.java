// Stand-in for zxing-android-embedded's ScanIntentResult: the scanned text, or null when the scan
// was cancelled (always, with the stand-in CaptureActivity).
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;

public final class ScanIntentResult {
    private final String contents;

    private ScanIntentResult(String contents) {
        this.contents = contents;
    }

    public static ScanIntentResult parseActivityResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ScanIntentResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return new ScanIntentResult(null);
    }

    public String getContents() {
        return contents;
    }
}
