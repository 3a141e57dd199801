package com.app.parentapp

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.sollario.contentserver.ContentServer
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.media.PlaybackService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers

/**
 * What the system does for the app here: the content server stand-in runs, and binding the app's
 * PlaybackService reaches the service itself (Robolectric binds no service by itself).
 */
class AppHostRule : ExternalResource() {
    private var service: ServiceController<PlaybackService>? = null

    override fun before() {
        ContentServer.start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val controller = Robolectric.buildService(PlaybackService::class.java).create().also { service = it }
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
    }

    // The next test's service opens a media session under the same id, and the next test class
    // (maybe in another sandbox) its own server on the same port: this test's go first.
    override fun after() {
        shadowOf(Looper.getMainLooper()).idle()
        service?.destroy()
        // The process ends: the SDK's last audio press is not handed to the next test's view model.
        ReflectionHelpers.setField(SollaRioSdk.audioButtonPressedEvent, "mVersion", -1)
        ContentServer.stop()
    }
}
