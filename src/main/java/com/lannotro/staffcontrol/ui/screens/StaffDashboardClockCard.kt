package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.cardBorderLight

/**
 * This is only the card frame. Every state holder passes unchanged to StaffDashboardClockContent, which
 * reads and writes them, so this composable keeps no state of its own.
 */
@Composable
fun LazyItemScope.StaffDashboardClockCard(
    currentUser: User, isClockedIn: Boolean, remainingCooldownSeconds: Long,
    isAlreadyCompletedToday: Boolean, roleColor: Color, currentDate: String,
    lastClockInTime: String, lastClockOutTime: String,
    showMyScheduleDetailDialog: MutableState<Boolean>, context: Context, isLocationFetching: MutableState<Boolean>,
    currentGpsLat: MutableDoubleState, currentGpsLng: MutableDoubleState,
    currentGpsAccuracy: MutableFloatState, isClockInAction: MutableState<Boolean>,
    capturedPhotoBitmap: MutableState<Bitmap?>, capturedPhotoBase64: MutableState<String?>,
    scheduledEndTimeStr: MutableState<String>, showEarlyDepartureWarningDialog: MutableState<Boolean>,
    showCameraVerificationDialog: MutableState<Boolean>
) {
    // The shadow's corner radius must equal the card shape's 18dp. If it differs, the shadow shows
    // past the rounded corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, cardBorderLight)
    ) {
        // The arguments are positional, and several share a type, such as the
        // MutableState<Boolean> flags. If this order drifts from StaffDashboardClockContent's parameter
        // list, it still compiles but wires the wrong dialog or flag.
        StaffDashboardClockContent(
            currentUser, isClockedIn, remainingCooldownSeconds, isAlreadyCompletedToday,
            roleColor, currentDate, lastClockInTime, lastClockOutTime, showMyScheduleDetailDialog,
            context, isLocationFetching, currentGpsLat, currentGpsLng, currentGpsAccuracy,
            isClockInAction, capturedPhotoBitmap, capturedPhotoBase64, scheduledEndTimeStr,
            showEarlyDepartureWarningDialog, showCameraVerificationDialog
        )
    }
}
