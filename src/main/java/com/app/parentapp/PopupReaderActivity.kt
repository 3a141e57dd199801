package com.app.parentapp

import com.sollario.reader_sdk.activity.popups.PopupContainerActivity

/** The app's popup reader: an edition's popups in pages, as the reader SDK shows them (EditionsView opens it). */
class PopupReaderActivity : PopupContainerActivity()
