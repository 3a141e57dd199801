/*
 * Holds a second callable top bar that composes the same TopBar call as
 * ArticleViewerAnimatedTopBar from the same set of constructor values. The bookmark flag and
 * current article arrive as state holders, so each composition passes their newest values rather
 * than ones captured at construction.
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
 * Second animated top bar; same content as [ArticleViewerAnimatedTopBar].
 */
internal class ArticleViewerAnimatedTopBarSecond(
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
     * isBookmarked and dataItem are read inside this composable, so Compose recomposes it whenever
     * either state is written.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // pressedBack wraps navigateUp in a lambda remembered under the navigateUp key, which
        // keeps it stable between recompositions.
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
