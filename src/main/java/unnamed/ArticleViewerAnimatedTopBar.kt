/*
 * Wraps the article viewer's TopBar in a callable for an animated container. Fixed settings come
 * in through the constructor, while the bookmark flag and current article stay in state holders
 * that are read at composition time, so the bar shows their latest values.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/**
 * Animated top bar content for the article viewer.
 */
internal class ArticleViewerAnimatedTopBar(
    private val viewModel: ArticleViewerViewModel,
    private val color: Color,
    private val context: Context,
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val snackbarHostState: SnackbarHostState,
    private val navigateUp: () -> Unit,
    private val isBookmarked: State<Boolean>,
    private val dataItem: MutableState<ArticlesItem?>
) {
    /**
     * Reading both state values here subscribes this call to them, so a change to either one
     * recomposes the bar.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The remember keyed on navigateUp keeps one pressedBack lambda across recompositions and
        // rebuilds it only when navigateUp changes.
        TopBar(
            isBookmarked = isBookmarked.value,
            item = dataItem.value,
            viewModel = viewModel,
            color = color,
            context = context,
            scrollBehavior = scrollBehavior,
            snackbarState = snackbarHostState,
            pressedBack = remember(navigateUp) { { navigateUp() } }
        )
    }
}
