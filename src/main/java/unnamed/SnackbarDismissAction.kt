package unnamed

import androidx.compose.material3.SnackbarHostState

/** Dismisses the snackbar the host shows, if any. */
internal class SnackbarDismissAction(
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        snackbarHostState.currentSnackbarData?.dismiss()
    }
}
