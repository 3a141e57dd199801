package unnamed

import androidx.compose.runtime.Composable

/**
 * Composable slot content that draws nothing.
 */
internal val ArticleViewerEmptyContent: @Composable () -> Unit = {}
