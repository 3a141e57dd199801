package unnamed

/** Holds the HTML a page's WebView was loaded with, until the page is disposed. */
class WebViewState(html: String) {
    var html: String? = html
        private set

    fun clear() {
        html = null
    }
}
