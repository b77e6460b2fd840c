package app.listeners;

import android.webkit.ValueCallback;

public final class WebValueCallback implements ValueCallback {
    public final int kind;

    public WebValueCallback(int i) {
        this.kind = i;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        int i = kind;
        String str = (String) obj;
        switch (i) {
            case 0:
                int n = WebViewSupport.DEFAULT_VALUE;
                return;
            default:
                return;
        }
    }
}
