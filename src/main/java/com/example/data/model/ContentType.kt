/*
 * Distinguishes three content kinds, used to tag rows such as ContentRowData.
 */
package com.example.data.model

enum class ContentType {
    LIVE, VOD, SERIES
}
