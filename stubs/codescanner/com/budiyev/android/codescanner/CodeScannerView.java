/*
 * Stand-in for the com.budiyev.android:code-scanner library, which no reachable registry serves.
 * Written from what ScanQrCodeActivity calls; it does the work with android.hardware.Camera and zxing.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface the camera preview is shown on. */
public class CodeScannerView extends SurfaceView {
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
