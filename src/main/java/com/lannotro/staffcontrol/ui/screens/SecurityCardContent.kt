/*
 * Draws the account-security section of a card: a header with an icon tinted in the role colour, a
 * short explanation, and a full-width outlined button. The class keeps no state of its own. It
 * only writes into the four state holders passed in, and sets the dialog flag to ask for the
 * password-change dialog. Pressing the button clears the message and both password inputs before
 * it raises that flag.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.ui.theme.textDark
import com.lannotro.staffcontrol.ui.theme.textMuted

/**
 * Supplies the body of a card, invoked with the card's ColumnScope. It holds the dialog's state holders so the
 * button can reset them.
 */
internal class SecurityCardContent(
    private val roleColor: Color,
    private val passwordChangeMessage: MutableState<String?>,
    private val newPasswordInput: MutableState<String>,
    private val confirmPasswordInput: MutableState<String>,
    private val showPasswordDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The 18dp padding insets every child from the card edge, and the 10dp spacing separates
        // the header row, the description and the button.
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description marks the icon as decorative, so accessibility
                // services skip it and read only the title beside it.
                Icon(Icons.Default.Security, null, modifier = Modifier.size(20.dp), tint = roleColor)
                Spacer(modifier = Modifier.width(8.dp))
                Text("KEAMANAN & KREDENSIAL AKUN", color = textDark, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            }
            Text("Kelola kata sandi akun login Anda untuk menjaga keamanan akses sistem kontrol staf Lannotro.", color = textMuted, fontSize = 11.sp)
            // Resetting the message and both inputs on every click makes each opening of the
            // dialog start blank, not showing the text or result of an earlier attempt.
            OutlinedButton(
                onClick = {
                    passwordChangeMessage.value = null
                    newPasswordInput.value = ""
                    confirmPasswordInput.value = ""
                    showPasswordDialog.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = roleColor)
            ) {
                Text("Ganti Kata Sandi Login", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
        }
    }
}
