/*
 * Barcode-scanning screen that reuses zxing-embedded's CaptureActivity unchanged, only delegating
 * onCreate.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
