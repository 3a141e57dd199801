package unnamed

/**
 * Route names of the article viewer's destinations. A destination's full route starts with its
 * name and goes on with its arguments.
 */
object ScreenRouteName {
    const val ARTICLEVIEWERSCREEN = "ArticleViewerScreen"
    const val COMMENTING = "Commenting"
}
