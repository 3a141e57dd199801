package com.app.parentapp

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The Hilt application: hiltViewModel() in the SDK's screens needs it. */
@HiltAndroidApp(Application::class)
class ParentApplication : Hilt_ParentApplication()
