package com.app.parentapp

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.sollario.contentserver.ContentServer
import com.sollario.livesdk.media.PlaybackService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the system does for the app here: the content server stand-in runs, and binding the app's
 * PlaybackService reaches the service itself (Robolectric binds no service by itself).
 */
class AppHostRule : ExternalResource() {
    private val controller = Robolectric.buildService(PlaybackService::class.java)

    override fun before() {
        ContentServer.start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val service = controller.create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
    }

    /** The service ends with the test, releasing its media session for the next test's. */
    override fun after() {
        controller.destroy()
    }
}
