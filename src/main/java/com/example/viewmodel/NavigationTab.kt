/*
 * Names six fixed navigation destinations, kept in declaration order.
 */
package com.example.viewmodel

enum class NavigationTab { HOME, LIVE_TV, MOVIES, SERIES, SETTINGS, SEARCH }
