/*
 * Binds a view model and credentials so that invoking the object fetches VOD streams.
 */
package com.example.viewmodel

import com.example.data.model.StreamContent
import com.example.data.model.XtreamCredentials
import kotlinx.coroutines.CoroutineScope

private class VodStreamsDeferred(private val viewModel: MainViewModel, private val creds: XtreamCredentials) {
    suspend operator fun invoke(scope: CoroutineScope): Result<List<StreamContent>> {
        // The repository's Result is returned unchanged to the caller.
        return viewModel.repository.getVodStreams(creds)
    }
}
