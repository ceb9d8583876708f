/*
 * A category object mapped through Moshi. parent_id may be null, and it defaults to 0 when the key
 * is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryItem(
    @Json(name = "category_id")
    val categoryId: String,
    @Json(name = "category_name")
    val categoryName: String,
    @Json(name = "parent_id")
    val parentId: Int? = 0
)
