// Stand-in for the config manager of the maker's times SDK (com.sollario.timessdk), which can't
// be had. Own code, written from its caller (LiveAppReaderManager): the reader's settings for the
// app, which are the reader SDK's defaults.
package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.config.PSConfigManager

/** The reader's settings as the app configures them: nav bars stay shown, the default article menu. */
class SdkConfigManager(readerManager: IReaderManager?) : PSConfigManager(readerManager)
