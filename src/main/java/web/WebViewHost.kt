package web

/**
 * A screen whose web view gets the page's JS bridge, window.AppInterface
 * (app.download2.WebInterface): MyWebView registers the bridge only when its context is a
 * WebViewHost. BaseWebActivity implements it; the bridge acts for MainActivity.
 */
interface WebViewHost
