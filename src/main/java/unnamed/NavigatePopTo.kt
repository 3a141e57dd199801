package unnamed

import androidx.navigation.NavController

/**
 * Pops the back stack to the newest entry whose route starts with [routeName], and that entry too
 * when [inclusive]. Without such an entry nothing is popped.
 */
fun NavController.navigatePopTo(routeName: String, inclusive: Boolean = false) {
    val route = currentBackStack.value.lastOrNull {
        it.destination.route?.startsWith(routeName) == true
    }?.destination?.route ?: return
    popBackStack(route, inclusive)
}
