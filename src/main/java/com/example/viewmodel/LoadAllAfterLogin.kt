package com.example.viewmodel

import com.example.data.model.XtreamCredentials
import kotlinx.coroutines.CoroutineScope

private class LoadAllAfterLogin(
    private val model: MainViewModel,
    private val creds: XtreamCredentials
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Exceptions from loading stop here, so callers return normally whether loading succeeded
        // or not.
        try {
            model.loadAllDataSuspend(creds)
        } catch (_: Exception) {
            // Load failures after login are ignored here
        }
    }
}
