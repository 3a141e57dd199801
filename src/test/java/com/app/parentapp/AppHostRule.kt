package com.app.parentapp

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.sollario.contentserver.ContentServer
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.media.PlaybackService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * What the system does for the app here: the content server stand-in runs, and binding the app's
 * PlaybackService reaches the service itself (Robolectric binds no service by itself).
 */
class AppHostRule : ExternalResource() {
    private lateinit var service: ServiceController<PlaybackService>

    override fun before() {
        // A test class of another Robolectric sandbox may already serve the port
        try { ContentServer.start() } catch (e: java.net.BindException) {}
        // The SDK object outlives a test's application: each test starts an SDK of its own
        SollaRioSdk::class.java.getDeclaredField("sollaRioSdkContainer").apply { isAccessible = true }.set(null, null)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        service = Robolectric.buildService(PlaybackService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
    }

    // The service's media session is released, so that the next test's service can start one
    override fun after() {
        service.destroy()
        SollaRioSdk.sollaRioSdkContainer.bookmarkDao.close()
    }
}
