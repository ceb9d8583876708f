package com.example.viewmodel

import com.example.data.model.XtreamCredentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

private class LoadAllAfterLogin(
    private val model: MainViewModel,
    private val creds: XtreamCredentials
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // loadAllDataSuspend reports its own load failures; a cancelled scope is passed on.
        try {
            model.loadAllDataSuspend(creds)
        } catch (_: Exception) {
            scope.ensureActive()
        }
    }
}
