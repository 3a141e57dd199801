package brinelor

import androidx.activity.result.ActivityResultLauncher
import com.app.parentapp.logins.LoginActivityRequest
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.security.ISecurityManager

/**
 * The app's security for the reader. Sign-in is a service this app does not hold, so the user is
 * not signed in and has no subscription until the sign-in reports otherwise (onLoginResult). When
 * content needs access, the reader asks for a sign-in and this launches the login launcher. The
 * config may be missing: the sign-in then gets no brand colour.
 */
class LiveAppSecurityManager(
    private val readerManager: IReaderManager?,
    private val appConfig: AppConfig?,
    private val loginActivityLauncher: ActivityResultLauncher<LoginActivityRequest>
) : ISecurityManager {

    private var loggedIn = false
    private var subscribed = false

    override fun isLoggedIn(): Boolean = loggedIn

    override fun hasSubscription(): Boolean = subscribed

    override fun requestLogin() {
        loginActivityLauncher.launch(LoginActivityRequest(REASON_READER, appConfig?.app?.theme?.brandcolor))
    }

    /** What the sign-in reported; a subscription needs a sign-in. */
    fun onLoginResult(signedIn: Boolean, hasSubscription: Boolean = false) {
        loggedIn = signedIn
        subscribed = signedIn && hasSubscription
    }

    companion object {
        const val REASON_READER = "reader"
    }
}
