/*
 * Draws the clock-in and clock-out card of a staff dashboard inside the caller's Column, and turns
 * one button press into a request for the right verification dialog. Every label, colour and
 * banner is worked out from the parameters on each recomposition. The only state kept here is the
 * remembered day name and off-day flag. The button never records attendance itself: it checks the
 * clock-in time window, clears the shared location and photo holders, and then sets either the
 * camera dialog flag or the early-departure dialog flag for the caller to act on. Day names and
 * schedule times are all taken in the Asia/Jakarta time zone.
 */
package com.lannotro.staffcontrol.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.cardBorderLight
import com.lannotro.staffcontrol.ui.theme.dangerRed
import com.lannotro.staffcontrol.ui.theme.successGreen
import com.lannotro.staffcontrol.ui.theme.surfaceBg
import com.lannotro.staffcontrol.ui.theme.textMuted
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Plain parameters are only read. The MutableState parameters are holders owned by the caller, and
 * this function writes into them to pass a clock action on to whatever observes them. The
 * suppression covers deprecated APIs used in the body.
 */
@Suppress("DEPRECATION")
@Composable
fun ColumnScope.StaffDashboardClockContent(
    user: User,
    isClockedIn: Boolean,
    remainingCooldownSeconds: Long,
    isAlreadyCompletedToday: Boolean,
    roleColor: Color,
    currentDate: String?,
    lastClockInTime: String?,
    lastClockOutTime: String?,
    showMyScheduleDetailDialog: MutableState<Boolean>,
    context: Context,
    isLocationFetching: MutableState<Boolean>,
    currentGpsLat: MutableDoubleState,
    currentGpsLng: MutableDoubleState,
    currentGpsAccuracy: MutableFloatState,
    isClockInAction: MutableState<Boolean>,
    capturedPhotoBitmap: MutableState<Bitmap?>,
    capturedPhotoBase64: MutableState<String?>,
    scheduledEndTimeStr: MutableState<String>,
    showEarlyDepartureWarningDialog: MutableState<Boolean>,
    showCameraVerificationDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    imageVector = Icons.Default.CalendarMonth,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = textMuted
                )
                Spacer(Modifier.width(6.dp))
                // currentDate must be non-null when this runs, because the !! throws on null even
                // though the parameter type allows it.
                Text(
                    text = currentDate!!,
                    color = textMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // The pill reads at work while clocked in, done once the day is completed, else not yet.
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = if (isClockedIn || isAlreadyCompletedToday) Color(0xFFDCFCE7) else Color(0xFFFEE2E2)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(
                                color = if (isClockedIn || isAlreadyCompletedToday) successGreen else dangerRed,
                                shape = CircleShape
                            )
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = if (isClockedIn) "Sedang Kerja" else if (isAlreadyCompletedToday) "Selesai Kerja" else "Belum Absen",
                        color = if (isClockedIn || isAlreadyCompletedToday) successGreen else dangerRed,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(surfaceBg, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "CLOCK IN (MASUK)",
                    color = textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(4.dp))
                // A null time shows the dashed placeholder. The clock-out column below does the
                // same with its own colour.
                Text(
                    text = lastClockInTime ?: "-- : -- : --",
                    color = successGreen,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            // A thin vertical rule that splits the two time columns.
            Box(modifier = Modifier.width(1.dp).height(38.dp).background(cardBorderLight))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "CLOCK OUT (PULANG)",
                    color = textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = lastClockOutTime ?: "-- : -- : --",
                    color = dangerRed,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The day name is computed again when currentDate changes, so it follows midnight. It uses
        // the Asia/Jakarta zone, as the click handler does.
        val todayName = remember(currentDate) { SimpleDateFormat("EEEE", Locale("id", "ID")).apply { timeZone = TimeZone.getTimeZone("Asia/Jakarta") }.format(Date()) }
        // The match ignores case, so an offDays entry must spell the day the way the id-ID locale
        // formats it. An entry in another language never matches. Keying on the list and the name
        // reruns the check when either one changes.
        val isTodayOffDay = remember(user.offDays, todayName) { user.offDays.any { it.equals(todayName, ignoreCase = true) } }

        // The whole strip is clickable and only raises the caller's schedule detail flag. Its
        // colours, icon and text all switch on isTodayOffDay.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 14.dp)
                .clickable { showMyScheduleDetailDialog.value = true },
            shape = RoundedCornerShape(10.dp),
            color = if (isTodayOffDay) Color(0xFFEFF6FF) else Color(0xFFF0FDF4),
            border = BorderStroke(1.dp, if (isTodayOffDay) Color(0xFFBFDBFE) else Color(0xFFBBF7D0))
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = if (isTodayOffDay) Icons.Default.EventBusy else Icons.Default.Schedule,
                    contentDescription = null,
                    tint = if (isTodayOffDay) Color(0xFF3949AB) else Color(0xFFE65100),
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(8.dp))
                // On a working day a missing scheduleIn or scheduleOut is shown as --:--, so the
                // strip still renders for users who have no schedule.
                Text(
                    text = if (isTodayOffDay) {
                        "ðŸ“… Hari Ini: Jadwal Libur ($todayName) â€” aturan keterlambatan otomatis dilonggarkan"
                    } else {
                        "ðŸ“… $todayName Terjadwal Kerja: ${user.scheduleIn ?: "--:--"} - ${user.scheduleOut ?: "--:--"}"
                    },
                    modifier = Modifier.weight(1f),
                    color = if (isTodayOffDay) Color(0xFF3949AB) else Color(0xFFE65100),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Lihat >",
                    color = if (isTodayOffDay) Color(0xFF3949AB) else Color(0xFFE65100),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        // The off-day banner appears only before any clock-in on an off day. Once the user is
        // clocked in or the day is done, it is hidden.
        val showScheduledDayBanner = isTodayOffDay && !isClockedIn && !isAlreadyCompletedToday
        if (showScheduledDayBanner) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFEFF6FF)
            ) {
                Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.EventAvailable, contentDescription = null, tint = Color(0xFF3949AB), modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "ðŸ“… Masuk di luar jadwal terdaftar ($todayName) diizinkan. Program akan tetap menghitung durasi lembur jika keluar di atas jam pulang resmi reguler perusahaan.",
                        color = Color(0xFF3949AB),
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }
            }
        }

        // The cooldown applies only while clocked in. A positive remainder while clocked out does
        // not count as cooling down and does not disable the button.
        val isCoolingDown = isClockedIn && remainingCooldownSeconds > 0L

        if (isCoolingDown) {
            // Splits the remaining seconds into minutes and zero-padded seconds. For example, 125
            // seconds gives m=2 and s=5, which displays as 2:05.
            val m = remainingCooldownSeconds / 60
            val s = remainingCooldownSeconds % 60
            Surface(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFFEF3C7)
            ) {
                Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.HourglassEmpty, contentDescription = null, tint = Color(0xFFF57F17), modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "Sistem sedang restart ($m:${String.format("%02d", s)}). Input Clock Out akan dibuka secara otomatis.",
                        color = Color(0xFFF57F17),
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }
            }
        } else if (isAlreadyCompletedToday) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFDCFCE7)
            ) {
                Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = successGreen, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "Absensi Mandiri hari ini telah rampung lengkap (In & Out). Sesi kehadiran Anda tuntas!",
                        color = successGreen,
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }
            }
        }

        // The cooldown banner takes priority over the completed banner. Either condition disables
        // the button, so a clock-out cannot start during the cooldown or after the day is
        // finished.
        val isButtonEnabled = !isCoolingDown && !isAlreadyCompletedToday
        
        Button(
            onClick = {
                if (!isClockedIn) {
                    // The time window check runs only for clock-in, and only when scheduleIn is
                    // non-blank. It runs whether or not today is an off day. A blank schedule
                    // skips straight to the dialog setup.
                    val sIn = user.scheduleIn
                    if (!sIn.isNullOrBlank()) {
                        // Perpanjangan waktu fleksibel absen 90 menit mundur/maju dari jadwal resmi
                        try {
                            // The formatter has no date part, so parse gives a moment on the
                            // formatter's base day. The same formatter is used for the target, for
                            // the current time and for the earliest-allowed time shown in the
                            // message.
                            val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
                            formatter.timeZone = TimeZone.getTimeZone("Asia/Jakarta")
                            // If scheduleIn is not in HH:mm form, parse throws. The empty catch
                            // then ignores the error, and the press goes on as if it were inside
                            // the window.
                            val target = formatter.parse(sIn)
                            val nowCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta"))
                            // Formatting now as HH:mm and parsing it back drops the date. Both
                            // values then land on the same base day and only time of day is
                            // compared. The difference is wrapped into one day around the target,
                            // so with a 23:30 schedule, 00:10 counts as 40 minutes late.
                            val currentFormattedTime = formatter.format(nowCal.time)
                            val current = formatter.parse(currentFormattedTime)
                            if (target != null && current != null) {
                                // The difference in milliseconds becomes whole minutes and is then
                                // wrapped into the range -720 to 719. For example, with an 08:00
                                // schedule and a 06:20 clock, -100 becomes 620 after adding 720,
                                // stays 620 under floorMod, and comes back to -100 after
                                // subtracting 720.
                                val diffMinutes = Math.floorMod((current.time - target.time) / (1000 * 60) + 720, 1440L) - 720
                                // The window includes both ends, so being exactly 90 minutes early
                                // or late is still allowed. With an 08:00 schedule, the press is
                                // accepted from 06:30 to 09:30.
                                if (abs(diffMinutes) > 90) {
                                    // A negative difference means the press is too early. The
                                    // message then shows the schedule minus 90 minutes, for
                                    // example 06:30 for an 08:00 schedule. Any other rejection
                                    // takes the late message.
                                    val toastMsg = if (diffMinutes < -90) "Terlalu awal! Jadwal masuk Anda adalah $sIn WIB. Anda hanya diizinkan absen paling cepat pukul ${formatter.format(Date(target.time - 90 * 60 * 1000L))} WIB." 
                                                   else "Jadwal masuk Anda ($sIn WIB) sudah lewat dari 90 menit secara otonom. Registrasi telah tertutup."
                                    Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show()
                                    // Returns from the click lambda only. None of the state reset
                                    // below runs, and no dialog flag is set, so nothing changes
                                    // except the toast.
                                    return@Button
                                }
                            }
                        } catch (e: Exception) {}
                    }
                }

                isLocationFetching.value = true
                currentGpsLat.doubleValue = 0.0
                currentGpsLng.doubleValue = 0.0
                currentGpsAccuracy.floatValue = 0f
                isClockInAction.value = !isClockedIn
                capturedPhotoBitmap.value = null
                capturedPhotoBase64.value = null

                if (isClockedIn) {
                    // The day name is worked out again at click time instead of reusing the
                    // remembered one. This gives the day in effect at the moment of the press.
                    val todayName = SimpleDateFormat("EEEE", Locale("id", "ID")).apply { timeZone = TimeZone.getTimeZone("Asia/Jakarta") }.format(Date())
                    val todayIsOff = user.offDays.any { it.equals(todayName, ignoreCase = true) }
                    // Stays empty on an off day or when scheduleOut is blank. In both cases the
                    // fallback below is used.
                    var scheduleEndTimeRaw = ""

                    // On an off day the regular end time is ignored on purpose, so the dialog
                    // receives the fallback instead of scheduleOut.
                    if (!todayIsOff) {
                        val regularEnd = user.scheduleOut
                        if (!regularEnd.isNullOrBlank()) {
                            scheduleEndTimeRaw = regularEnd
                        }
                    }

                    // For example, a working day with scheduleOut 17:00 passes 17:00. An off day,
                    // or a blank scheduleOut, passes 18:00.
                    scheduledEndTimeStr.value = scheduleEndTimeRaw.ifEmpty { "18:00" }
                    // Clock-out always goes through the early-departure dialog flag. Whether to
                    // warn is left to the code that reads scheduledEndTimeStr.
                    showEarlyDepartureWarningDialog.value = true
                } else {
                    // Clock-in goes straight to the camera verification flag. By this point
                    // isClockInAction is true and the photo holders are cleared.
                    showCameraVerificationDialog.value = true
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = isButtonEnabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isClockedIn) dangerRed else roleColor,
                disabledContainerColor = Color(0xFFE2E8F0)
            )
        ) {
            // The icon checks in this order: completed, then cooldown, then clocked in, then the
            // clock-in default. The label below uses the same order, so icon and text always
            // agree.
            Icon(
                imageVector = if (isAlreadyCompletedToday) Icons.Default.CheckCircle else if (isCoolingDown) Icons.Default.HourglassEmpty else if (isClockedIn) Icons.Default.Logout else Icons.Default.Login,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
            // The cooldown label repeats the banner's minute and second split. For example, 59
            // seconds shows as 0:59.
            Text(
                text = if (isAlreadyCompletedToday) {
                    "âœ… Sesi Kerja Harian Selesai"
                } else if (isCoolingDown) {
                    "Pendinginan Sistem (${remainingCooldownSeconds / 60}:${String.format("%02d", remainingCooldownSeconds % 60)})"
                } else if (isClockedIn) {
                    "Clock Out (Pulang) ⌚"
                } else {
                    "Clock In (Masuk) 📍"
                },
                fontWeight = FontWeight.ExtraBold,
                fontSize = 14.sp
            )
        }
    }
}
