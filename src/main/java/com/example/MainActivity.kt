/*
 * Starts the app: the activity gets its MainViewModel, runs the session guard check, then builds
 * the Compose tree, whose theme follows the settings flow, so a theme or accent change recomposes
 * the whole app.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.ui.screens.YamorTvApp
import com.example.ui.theme.YamorTvTheme
import com.example.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so it comes ahead of the first composition.
        viewModel.checkActiveSessionGuard()
        setContent {
            val settings by viewModel.settings.collectAsState()
            YamorTvTheme(themeMode = settings.themeMode, accentColor = settings.accentColor) {
                YamorTvApp(viewModel)
            }
        }
    }
}
