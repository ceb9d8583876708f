/*
 * Collects server connection details in a modal dialog. The four fields are edited in local state,
 * set once from the given credentials. Nothing reaches the caller until a save passes validation,
 * and dismissing the dialog drops the edits.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.model.XtreamCredentials

/**
 * Edits the server URL, username, password and profile name, starting from currentCredentials.
 * Save hands the new credentials to onSave only when they are valid; cancel calls onDismiss.
 */
@Composable
fun ServerConnectionDialog(
    currentCredentials: XtreamCredentials,
    onSave: (XtreamCredentials) -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no key, so if currentCredentials changes while the dialog is open, the fields
    // keep the user's edits; new values show only when the dialog is composed again.
    var serverUrl by remember { mutableStateOf(currentCredentials.serverUrl) }
    var username by remember { mutableStateOf(currentCredentials.username) }
    var password by remember { mutableStateOf(currentCredentials.password) }
    var profileName by remember { mutableStateOf(currentCredentials.profileName) }
    // Set true by a rejected save and never reset in this dialog, so the warning stays up while
    // the user corrects the fields.
    var showInvalid by remember { mutableStateOf(false) }

    // Tapping outside or pressing back calls onDismiss, the same as cancel. Save trims every field
    // before checking it, so " user " is saved as "user". XtreamCredentials.isValid decides
    // whether the trimmed values pass, and after a successful save the caller decides whether to
    // close the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("إعدادات السيرفر / Server") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = serverUrl, onValueChange = { serverUrl = it },
                    label = { Text("رابط السيرفر / Server URL") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("server_dialog_url")
                )
                OutlinedTextField(
                    value = username, onValueChange = { username = it },
                    label = { Text("اسم المستخدم / Username") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("server_dialog_username")
                )
                // Masked on screen only; the password state holds the plain text.
                OutlinedTextField(
                    value = password, onValueChange = { password = it },
                    label = { Text("كلمة المرور / Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth().testTag("server_dialog_password")
                )
                OutlinedTextField(
                    value = profileName, onValueChange = { profileName = it },
                    label = { Text("اسم الملف / Profile name") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("server_dialog_profile")
                )
                // Shown only after a failed save, not while the user types.
                if (showInvalid) {
                    Text("املأ كل الحقول / Fill in every field", color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val updated = XtreamCredentials(serverUrl.trim(), username.trim(), password.trim(), profileName.trim())
                    if (updated.isValid()) onSave(updated) else showInvalid = true
                },
                modifier = Modifier.testTag("server_dialog_save")
            ) { Text("حفظ / Save") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("server_dialog_cancel")) { Text("إلغاء / Cancel") }
        }
    )
}
