/*
 * Collects a login form whose fields start from the credentials flow, and hands a trimmed copy of
 * them to loginWithCredentials. The view model owns the outcome: isLoading disables the button and
 * shows the progress text, and loginError carries a failure until a field edit calls
 * clearLoginError. A local flag for an incomplete form is set on each press and takes priority
 * over loginError when the screen picks which message to show.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.data.model.XtreamCredentials
import com.example.viewmodel.MainViewModel

/**
 * Server URL, username and code, starting from the saved credentials. Log in calls
 * loginWithCredentials only for valid credentials; the loading message shows while it works and
 * loginError when it fails.
 */
@Composable
fun LoginScreen(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier
) {
    val credentials by viewModel.credentials.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val loadingMessage by viewModel.loadingMessage.collectAsState()
    val loginError by viewModel.loginError.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val isAr = settings.language == AppLanguage.ARABIC
    val accent = settings.accentColor.primaryColor

    // Keyed on credentials, so whenever that flow emits a new value all three fields reset to it
    // and any unsent typing is discarded.
    var serverUrl by remember(credentials) { mutableStateOf(credentials.serverUrl) }
    var username by remember(credentials) { mutableStateOf(credentials.username) }
    var code by remember(credentials) { mutableStateOf(credentials.password) }
    // Not keyed, so it stays set until the next button press; editing a field clears loginError
    // but not this flag.
    var showInvalid by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(Modifier.height(24.dp))
        Text("YAMOR TV", color = accent, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Text(
            text = if (isAr) "تسجيل الدخول" else "Log in",
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 18.sp
        )
        // Every field edit clears the view model's error, so a stale failure is not shown against
        // changed input.
        OutlinedTextField(
            value = serverUrl,
            onValueChange = { serverUrl = it; viewModel.clearLoginError() },
            label = { Text(if (isAr) "رابط السيرفر" else "Server URL") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("login_server_url")
        )
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; viewModel.clearLoginError() },
            label = { Text(if (isAr) "اسم المستخدم" else "Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("login_username")
        )
        // PasswordVisualTransformation only masks what is drawn; the value held in code, and sent
        // on login, is the plain text.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it; viewModel.clearLoginError() },
            label = { Text(if (isAr) "الكود" else "Code") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().testTag("login_code")
        )
        // copy keeps any other credential fields and replaces only the three typed ones, each
        // trimmed, so isValid and the login call never see leading or trailing spaces. The button
        // is disabled while isLoading is true, so it cannot start a second login during one in
        // progress.
        Button(
            onClick = {
                val creds = credentials.copy(serverUrl = serverUrl.trim(), username = username.trim(), password = code.trim())
                showInvalid = !creds.isValid()
                if (!showInvalid) viewModel.loginWithCredentials(creds)
            },
            enabled = !isLoading,
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.Black),
            modifier = Modifier.fillMaxWidth().height(50.dp).testTag("login_button")
        ) {
            Text(if (isAr) "دخول" else "Log in", fontWeight = FontWeight.Bold)
        }
        // loadingMessage is shown exactly as the view model holds it, under the spinner, and only
        // while isLoading is true.
        if (isLoading) {
            CircularProgressIndicator(color = accent, modifier = Modifier.size(32.dp))
            Text(loadingMessage, color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp)
        }
        // For example, pressing with an empty username sets showInvalid, so "Fill in every field"
        // replaces any loginError. Once a valid press clears the flag, loginError shows if it is
        // non-null, and null shows nothing.
        val error = if (showInvalid) (if (isAr) "املأ كل الحقول" else "Fill in every field") else loginError
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp, modifier = Modifier.testTag("login_error"))
        }
    }
}
