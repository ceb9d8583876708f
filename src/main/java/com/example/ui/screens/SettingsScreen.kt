/*
 * Reads the view model's settings, credentials and schedule URL as Compose state and draws one
 * scrolling column of account facts, pickers and action buttons. Every control calls back into
 * MainViewModel, and the screen redraws only when those flows emit new values. The one piece of
 * local state is the schedule URL being edited, which reaches the view model only when Save link
 * is pressed. Labels are chosen by whether the language is Arabic, and many controls carry test
 * tags that the UI tests look up.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AccentColorChoice
import com.example.data.model.AppLanguage
import com.example.data.model.ThemeMode
import com.example.viewmodel.MainViewModel

/**
 * What MainViewModel offers: language, theme mode, accent colour, rocket mode, the account facts,
 * the match schedule URL, the server dialog, refresh and log out. Labels follow the language.
 */
@Composable
fun SettingsScreen(viewModel: MainViewModel) {
    // Picking a language, theme, accent or rocket mode is shown here only after the view model's
    // settings flow emits the new value.
    val settings by viewModel.settings.collectAsState()
    val credentials by viewModel.credentials.collectAsState()
    val scheduleUrl by viewModel.matchScheduleImageUrl.collectAsState()
    // Every language other than Arabic gets the English labels on this screen.
    val isAr = settings.language == AppLanguage.ARABIC
    // Used only as the Server settings button fill, and that button's text is always black,
    // whatever the accent.
    val accent = settings.accentColor.primaryColor
    // Keyed on the saved URL, so the field is reset to the stored value whenever that URL changes.
    // Text typed but not saved is lost on such a change.
    var scheduleInput by remember(scheduleUrl) { mutableStateOf(scheduleUrl) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = if (isAr) "الإعدادات" else "Settings",
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold
        )

        Section(if (isAr) "الحساب" else "Account")
        // The account rows read the profile name from the credentials and the status, expiry and
        // connection count from the settings.
        Fact(if (isAr) "الملف" else "Profile", credentials.profileName)
        Fact(if (isAr) "الحالة" else "Status", settings.status)
        Fact(if (isAr) "تاريخ الانتهاء" else "Expiry date", settings.expDate)
        Fact(if (isAr) "الاتصالات" else "Connections", settings.activeConnections)

        Section(if (isAr) "اللغة" else "Language")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per AppLanguage entry, in enum order. The tag uses the language's code, so
            // tests find each chip by that code.
            AppLanguage.entries.forEach { language ->
                FilterChip(
                    selected = settings.language == language,
                    onClick = { viewModel.updateLanguage(language) },
                    label = { Text(language.nativeTitle) },
                    modifier = Modifier.testTag("language_${language.code}")
                )
            }
        }

        Section(if (isAr) "المظهر" else "Theme")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tags come out as "theme_night" and "theme_day". The when below is exhaustive, so a
            // new ThemeMode needs a label branch there.
            ThemeMode.entries.forEach { mode ->
                FilterChip(
                    selected = settings.themeMode == mode,
                    onClick = { viewModel.updateThemeMode(mode) },
                    label = {
                        Text(
                            when (mode) {
                                // This when is exhaustive over ThemeMode, so a new mode does not
                                // compile until it has a label branch here.
                                ThemeMode.NIGHT -> if (isAr) "ليلي" else "Night"
                                ThemeMode.DAY -> if (isAr) "نهاري" else "Day"
                            }
                        )
                    },
                    modifier = Modifier.testTag("theme_${mode.name.lowercase()}")
                )
            }
        }

        // Accent choices are full-width rows rather than chips.
        Section(if (isAr) "لون التطبيق" else "Accent colour")
        // The whole row is the click target. Because clickable comes before the padding, the 6 dp
        // vertical padding is part of that target too.
        AccentColorChoice.entries.forEach { choice ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.updateAccentColor(choice) }
                    .padding(vertical = 6.dp)
                    .testTag("accent_${choice.name.lowercase()}"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The swatch is clipped before it is filled, so the fill is a circle. Only the
                // selected choice gets a visible ring, and the others get a transparent border.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(choice.primaryColor)
                        .border(2.dp, if (settings.accentColor == choice) MaterialTheme.colorScheme.onBackground else Color.Transparent, CircleShape)
                )
                // The selected choice's name is bold, repeating the ring on its swatch.
                Text(
                    text = if (isAr) choice.arabicName else choice.englishName,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = if (settings.accentColor == choice) FontWeight.Bold else FontWeight.Normal
                )
            }
        }

        // Rocket mode has no section heading and sits directly under the accent rows.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight of 1f makes the label take the spare width, which pushes the switch to
            // the end of the row.
            Text(
                text = if (isAr) "وضع الصاروخ" else "Rocket mode",
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.weight(1f)
            )
            // The new checked value goes straight to the view model, and the switch redraws from
            // settings.isRocketMode once the settings flow emits.
            Switch(
                checked = settings.isRocketMode,
                onCheckedChange = { viewModel.toggleRocketMode(it) },
                modifier = Modifier.testTag("rocket_mode_switch")
            )
        }

        Section(if (isAr) "صورة جدول المباريات" else "Match schedule image")
        // Edits change only scheduleInput, and nothing is sent to the view model while typing.
        OutlinedTextField(
            value = scheduleInput,
            onValueChange = { scheduleInput = it },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("schedule_url_field")
        )
        // Sends the text exactly as it was typed; nothing here trims or checks it.
        OutlinedButton(onClick = { viewModel.updateMatchScheduleUrl(scheduleInput) }) {
            Text(if (isAr) "حفظ الرابط" else "Save link")
        }

        // This only sets the dialog flag in the view model. YamorTvApp draws
        // ServerConnectionDialog over the current screen while that flag is true.
        Button(
            onClick = { viewModel.openServerDialog() },
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.Black),
            modifier = Modifier.fillMaxWidth().testTag("settings_server")
        ) { Text(if (isAr) "إعدادات السيرفر" else "Server settings") }
        // The refresh and log-out buttons are plain outlined buttons and do not use the accent
        // colour.
        OutlinedButton(onClick = { viewModel.refreshData() }, modifier = Modifier.fillMaxWidth().testTag("settings_refresh")) {
            Text(if (isAr) "تحديث المحتوى" else "Refresh content")
        }
        // The label uses the theme's error colour.
        OutlinedButton(onClick = { viewModel.logout() }, modifier = Modifier.fillMaxWidth().testTag("settings_logout")) {
            Text(if (isAr) "تسجيل الخروج" else "Log out", color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * A heading for each group of settings.
 */
@Composable
private fun Section(title: String) {
    // The colour scheme's primary is the chosen accent (see YamorTvTheme), so headings follow the
    // accent colour.
    Text(title, color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
