/*
 * Three open targets: the current view, an external browser, or a new WebView.
 */
package app.listeners;

public enum OpenMode {
    Self,
    ExternalBrowser,
    NewWebView;

    OpenMode() {
    }
}
