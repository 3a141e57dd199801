package com.app.parentapp.logins

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks the app's sign-in to run. The sign-in screen takes the app's brand colour when the config
 * has one.
 */
data class LoginActivityRequest(
    val reason: String,
    val brandColor: String? = null
)

/**
 * Starts the sign-in service's screen for a request; the result is true only when it reports a
 * completed sign-in.
 */
class LoginActivityContract : ActivityResultContract<LoginActivityRequest, Boolean>() {
    override fun createIntent(context: Context, input: LoginActivityRequest): Intent =
        Intent(ACTION_LOGIN)
            .setPackage(context.packageName)
            .putExtra(EXTRA_REASON, input.reason)
            .putExtra(EXTRA_BRAND_COLOR, input.brandColor)

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
        resultCode == Activity.RESULT_OK && intent?.getBooleanExtra(EXTRA_SIGNED_IN, false) == true

    companion object {
        const val ACTION_LOGIN = "com.app.parentapp.action.LOGIN"
        const val EXTRA_REASON = "login_reason"
        const val EXTRA_BRAND_COLOR = "login_brand_color"
        const val EXTRA_SIGNED_IN = "signed_in"
    }
}
