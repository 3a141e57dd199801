/*
 * Plugs this app's component managers into the reader SDK by subclassing ReaderManager and
 * overriding its factory methods, each of which builds a fresh component bound to the
 * IReaderManager it is given. The configuration and login launcher given to the constructor flow
 * only into the security component, while tracking, sharing, config and embedding get the reader
 * manager alone.
 */
package brinelor

import android.app.Application

import androidx.activity.result.ActivityResultLauncher

import com.app.parentapp.LiveAppTrackingManager
import com.app.parentapp.logins.LoginActivityRequest
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.managers.LiveSharingManager
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.config.IConfigManager
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.reader_sdk.component.tracking.ITrackingManager
import com.sollario.timessdk.sdk.manager.SdkConfigManager
import com.sollario.timessdk.ui.component.embedding.TemplateEmbeddingManager

/**
 * The nullable application goes straight to the base class; the config and launcher are kept as
 * properties only so the security factory can reach them.
 */
class LiveAppReaderManager(application: Application?, val appConfigState : AppConfig?, val loginActivityLauncher : ActivityResultLauncher<LoginActivityRequest>) : ReaderManager(application) {

    /**
     * The only factory that uses the constructor's state.
     */
    override fun getNewSecurityManager(readerManager: IReaderManager?): ISecurityManager {
        return LiveAppSecurityManager(readerManager, appConfigState, loginActivityLauncher)
    }

    override fun getNewTrackingManager(readerManager: IReaderManager?): ITrackingManager {
        return LiveAppTrackingManager(readerManager)
    }

    override fun getNewSharingManager(readerManager: IReaderManager?): ISharingManager {
        return LiveSharingManager(readerManager)
    }

    override fun getNewConfigManager(readerManager: IReaderManager?): IConfigManager {
        return SdkConfigManager(readerManager)
    }

    /**
     * Embedding is served by the template-based manager.
     */
    override fun getNewEmbeddingManager(readerManager: IReaderManager?): IEmbeddingManager {
        return TemplateEmbeddingManager(readerManager)
    }
}
