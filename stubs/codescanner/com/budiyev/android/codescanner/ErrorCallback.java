/*
 * Stand-in for the com.budiyev.android:code-scanner library, which no reachable registry serves.
 * Written from what ScanQrCodeActivity calls; it does the work with android.hardware.Camera and zxing.
 */
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Exception error);
}
