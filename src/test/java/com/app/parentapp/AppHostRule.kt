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
    private var service: org.robolectric.android.controller.ServiceController<PlaybackService>? = null

    override fun before() {
        ContentServer.start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val service = Robolectric.buildService(PlaybackService::class.java).also { this.service = it }.create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
    }

    /** The service goes away with the test, releasing its media session (whose id must be unique). */
    override fun after() {
        service?.destroy()
    }
}
