/*
 * Draws the article viewer snackbar as a CustomSnackBar, taking the message from the shown
 * SnackbarData and dismissing through the held SnackbarHostState.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sollario.livesdk.ui.shared.CustomSnackBar

/**
 * Snackbar content for the article viewer.
 *
 * The invocation operator mirrors the snackbar lambda signature.
 */
internal class ArticleViewerSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(data: SnackbarData) {
        // The dismiss action is remembered without keys, so it is created on first composition and
        // reused on every recomposition of this call.
        CustomSnackBar(
            message = data.visuals.message,
            iconTint = MaterialTheme.colorScheme.primary,
            showAction = false,
            onDismiss = remember { SnackbarDismissAction(snackbarHostState) }
        )
    }
}
