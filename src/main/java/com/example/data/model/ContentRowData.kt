/*
 * One titled row of stream items of a single content type, optionally tied to a category id.
 */
package com.example.data.model

data class ContentRowData(
    val title: String,
    val contentType: ContentType,
    val items: List<StreamContent>,
    val categoryId: String? = null
)
