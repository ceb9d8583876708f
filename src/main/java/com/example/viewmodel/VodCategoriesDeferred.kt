/*
 * Binds a view model and credentials so that invoking the object fetches VOD categories.
 */
package com.example.viewmodel

import com.example.data.model.CategoryItem
import com.example.data.model.XtreamCredentials
import kotlinx.coroutines.CoroutineScope

private class VodCategoriesDeferred(private val viewModel: MainViewModel, private val creds: XtreamCredentials) {
    suspend operator fun invoke(scope: CoroutineScope): Result<List<CategoryItem>> {
        // The repository's Result is returned unchanged to the caller.
        return viewModel.repository.getVodCategories(creds)
    }
}
