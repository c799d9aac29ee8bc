/*
 * Builds a Compose control panel that shows whether the server is flagged as running and lets the
 * user start servers, reset them or open the staff app by sending control requests through
 * DedicatedIntentRouter. The caller-owned isRunning state drives the status pill and the round
 * button label. Within this panel only the start path changes that state, setting it to true after
 * the request is dispatched. Start requests are also saved through AppStorageManager, while the
 * reset and open-app requests are only sent. Every request is tagged with source "dedicated_ui".
 */
package com.lannotro.staffcontrol

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.util.AppStorageManager

/**
 * Declared on ColumnScope so callers place it inside their own Column. The caller owns isRunning,
 * so a change made elsewhere recomposes this panel and updates both labels.
 */
@Composable
internal fun ColumnScope.DedicatedServerControlContent(
    bgTint: Color,
    accentColor: Color,
    isRunning: MutableState<Boolean>,
    storage: AppStorageManager,
    context: Context
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(26.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Status pill
        Surface(
            shape = RoundedCornerShape(999.dp),
            color = bgTint,
            border = BorderStroke(1.dp, accentColor)
        ) {
            // Reading isRunning.value during composition subscribes this text to the state, so it
            // switches between the active and offline wording on recomposition.
            Text(
                text = if (isRunning.value) "SERVER AKTIF" else "SERVER OFFLINE",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = accentColor,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Text(
            text = "LANNOTRO SERVER CONTROL",
            color = Color(0xFF0F172A),
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold
        )

        Text(
            text = "Kontrol khusus menyalakan & mematikan Server Database Tablet tanpa perlu login aplikasi utama.",
            color = Color(0xFF64748B),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(6.dp))

        Button(
            onClick = {
                if (!isRunning.value) {
                    // Picks the start mode from storage. If a PC address is stored the mode is
                    // "DISCOVERY", otherwise it is "SCAN".
                    val mode = if (storage.hasPcAddress()) "DISCOVERY" else "SCAN"
                    val request = LannotroCommands.startServers(mode)
                    // The start request is stored before it is dispatched. This is the only action
                    // in the panel that saves its request.
                    storage.saveControlRequest(request)
                    DedicatedIntentRouter.sendControlRequest(context, request, source = "dedicated_ui")
                    // The flag is set right after dispatch, without waiting for any reply. The
                    // guard above then turns later presses into no-ops, so repeated taps do not
                    // send duplicate start requests. No branch in this panel sets it back to
                    // false.
                    isRunning.value = true
                }
            },
            modifier = Modifier.size(150.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = accentColor
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 8.dp
            )
        ) {
            // The label mirrors the state. The button stays enabled while running, but its click
            // does nothing then.
            Text(
                text = if (isRunning.value) "ON" else "OFF",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Spacer(Modifier.height(6.dp))

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFFF8FAFC),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            Text(
                text = "Mode Dedicated: Privileged Background\nTidak Memanggil UI Login",
                modifier = Modifier.padding(12.dp),
                color = Color(0xFF64748B),
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }

        // Both buttons take weight 1f, so they split the row width equally after the 10dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Sends an open-app request without touching isRunning or storage.
            OutlinedButton(
                onClick = {
                    val request = LannotroCommands.openStaffApp()
                    DedicatedIntentRouter.sendControlRequest(context, request, source = "dedicated_ui")
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("BUKA APP")
            }

            // Reset dispatches resetServers directly. It leaves isRunning unchanged, so the round
            // button keeps showing ON after a reset.
            Button(
                onClick = {
                    DedicatedIntentRouter.sendControlRequest(context, LannotroCommands.resetServers(), source = "dedicated_ui")
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF1E3A8A)
                )
            ) {
                Text("RESET SERVER")
            }
        }
    }
}
