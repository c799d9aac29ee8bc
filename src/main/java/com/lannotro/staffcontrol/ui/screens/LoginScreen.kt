/*
 * Keeps the login fields in local state, seeded once from the initial values. A press on "MASUK"
 * clears the old error, then hands the input to onLogin together with a callback. Whatever string
 * that callback receives becomes the shown message. A blank string shows nothing. The button stays
 * disabled while a sync runs or either field is blank. The biometric button appears only when
 * enabled and goes straight to onBiometricLogin without reading the fields.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.brandDarkSlate
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.primaryBlue
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textMuted

/**
 * Login form: id or e-mail, password and "Ingat Saya". onLogin gets the input and a callback for
 * the message to show; an empty message means success.
 */
@Composable
fun LoginScreen(
    initialIdentifier: String,
    initialPassword: String,
    initialRememberMe: Boolean,
    isSyncing: Boolean,
    isBiometricEnabled: Boolean,
    onBiometricLogin: () -> Unit,
    onLogin: (identifier: String, password: String, rememberMe: Boolean, onResult: (String) -> Unit) -> Unit
) {
    // remember uses the initial values only on first composition. Later changes to
    // initialIdentifier, initialPassword or initialRememberMe do not overwrite what the user
    // typed.
    val identifier = remember { mutableStateOf(initialIdentifier) }
    val password = remember { mutableStateOf(initialPassword) }
    val rememberMe = remember { mutableStateOf(initialRememberMe) }
    // An empty string means no error. The onResult callback can also clear it by passing an empty
    // string.
    val errorMessage = remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(surfaceBg).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("LANNOTRO STAFF CONTROL", fontSize = 20.sp, fontWeight = FontWeight.Black, color = brandDarkSlate)
        Text("Masuk dengan ID Karyawan atau E-mail", fontSize = 12.sp, color = textMuted)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = identifier.value,
            onValueChange = { identifier.value = it },
            label = { Text("ID Karyawan / E-mail") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Kata Sandi") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Checkbox(checked = rememberMe.value, onCheckedChange = { rememberMe.value = it })
            Text("Ingat Saya", fontSize = 13.sp)
        }
        // isNotBlank also hides a message that is only whitespace.
        if (errorMessage.value.isNotBlank()) {
            Text(errorMessage.value, color = dangerRed, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
        }
        // The error is cleared before onLogin, so an old message doesn't stay up while the new
        // attempt runs. The identifier is trimmed (" ABC " is sent as "ABC"), but the password is
        // sent exactly as typed. A password of only spaces keeps the button disabled.
        Button(
            onClick = {
                errorMessage.value = ""
                onLogin(identifier.value.trim(), password.value, rememberMe.value) { errorMessage.value = it }
            },
            enabled = !isSyncing && identifier.value.isNotBlank() && password.value.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) {
            // The label follows isSyncing, which also disables the button, so a second press can't
            // start while one is running.
            Text(if (isSyncing) "MEMPROSES..." else "MASUK", fontWeight = FontWeight.Bold)
        }
        // This path ignores the typed identifier, password and rememberMe.
        if (isBiometricEnabled) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onBiometricLogin, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth().height(48.dp)) {
                Icon(Icons.Default.Fingerprint, contentDescription = null)
                Text("  Login Biometrik")
            }
        }
    }
}
