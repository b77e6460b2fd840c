/*
 * Accepts a string result from a WebView call and discards it; the kind stored at construction
 * does not change this.
 */
package app.listeners;

import android.webkit.ValueCallback;

public final class WebValueCallback implements ValueCallback<String> {
    public final int kind;

    public WebValueCallback(int i) {
        this.kind = i;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(String str) {
        int i = kind;
        switch (i) {
            case 0:
                return;
            default:
                return;
        }
    }
}
