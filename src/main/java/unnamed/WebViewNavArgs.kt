package unnamed

/** Argument keys of routes that open a web view. */
object WebViewNavArgs {
    const val KEY_ARTICLE_ID = "articleId"
}
