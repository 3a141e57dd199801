package com.app.parentapp.controllers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object AppController {

    private val _isSettingsPageOpen = MutableLiveData(false)

    /** Whether the settings tab is the screen on show; the bottom bar clears it on every tab tap. */
    val isSettingsPageOpen: LiveData<Boolean> = _isSettingsPageOpen

    fun settingsPageOpen(open: Boolean) {
        _isSettingsPageOpen.value = open
    }
}
