// Stand-in for zxing-android-embedded's CaptureActivity: the QR camera scanner is a device, and
// this stand-in has no camera, so the scan ends at once as cancelled (no contents).
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
