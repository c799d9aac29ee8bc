/*
 * Draws a weekly staff schedule grid inside the caller's column. It starts with a header row
 * holding a corner label and one clickable cell per entry of daysOfWeek, then a divider, then one
 * row per user in storeStaffList with a name column and one cell per day. Columns line up only
 * because the corner and name cells share 95dp, the day header and day cells share 82dp, and both
 * kinds of row use 6dp spacing, so a width change must be made in both places. State flows out
 * through the MutableState parameters: a header click sets only selectedDay, while a day cell
 * click sets selectedDay, editingStaffForShift, staffNewShiftInput and staffIsOffOnSelectedDay
 * together.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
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

import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.cardBorderLight

/**
 * Day names are matched two ways. selectedDay is compared with daysOfWeek by exact equality, while
 * currentDayName and each user's offDays are compared ignoring case. A selectedDay that differs
 * only in case from every daysOfWeek entry therefore highlights no column. An empty storeStaffList
 * draws the header alone, with no working-count badge on any day.
 */
@Composable
internal fun ColumnScope.StaffScheduleCardContent(
    storeStaffList: List<User>,
    themeColor: Color,
    daysOfWeek: List<String>,
    currentDayName: String,
    selectedDay: MutableState<String>,
    editingStaffForShift: MutableState<User?>,
    staffSchedules: List<StaffSchedule>,
    staffNewShiftInput: MutableState<String>,
    staffIsOffOnSelectedDay: MutableState<Boolean>)
    {
        // The scroll sits on the whole grid rather than on each row, so the header and staff rows
        // move together and stay aligned. For example, with seven days the content is 95 + 7 × 82
        // + 7 × 6 = 711dp wide, or 735dp with the 12dp padding on each side.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(12.dp)
        ) {

            // 讓表頭與內容完全對齊
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // ===== 左上角 =====
                Surface(
                    modifier = Modifier
                        .width(95.dp)
                        .height(36.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = themeColor
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "Staf / Hari",
                            fontSize = 11.sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // ===== Day Header =====
                daysOfWeek.forEach { day ->
                    val selected = selectedDay.value == day
                    // Only isToday ignores case, while selected needs the exact string, so the two
                    // highlights can disagree for the same day when the case differs.
                    val isToday = day.equals(currentDayName, true)

                    // ⭐ 當天未休假的人數
                    val workingPeopleCount = storeStaffList.count { u ->
                        u.offDays.none { it.equals(day, true) }
                    }

                    // Fill and border follow the same order: the selected day takes themeColor,
                    // otherwise today gets the blue tint and blue border, otherwise the cell gets
                    // the neutral grey fill with cardBorderLight. This click changes only
                    // selectedDay and leaves the editing state set by day cells untouched.
                    Surface(

                        onClick = { selectedDay.value = day }, // ⭐ 點選日期
                        shape = RoundedCornerShape(6.dp),
                        color = if (selected) themeColor
                        else if (isToday) Color(0xFFEFF6FF)
                        else Color(0xFFF8FAFC),
                        border = BorderStroke(
                            1.dp,
                            if (selected) themeColor
                            else if (isToday) Color(0xFF3B82F6)
                            else cardBorderLight
                        ),
                        modifier = Modifier
                            .width(82.dp)
                            .height(36.dp)
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // The day label turns bold and white only for the selected day, so
                                // today is marked by the cell colours alone.
                                Text(
                                    day,
                                    fontSize = 11.sp,
                                    color = if (selected) Color.White
                                    else MaterialTheme.colorScheme.onSurface,
                                    fontWeight = if (selected)
                                        FontWeight.Bold
                                    else
                                        FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )

                                // workingPeopleCount counts staff whose offDays do not contain this
                                // day, ignoring case. The badge shows only for 1 or 2 such people.
                                // With 0, or 3 and more, there is no badge.
                                if (workingPeopleCount in 1..2) {
                                    // The count is white on the selected themeColor fill and dark
                                    // red on the other fills.
                                    Text(
                                        "🔥Masuk ${workingPeopleCount}",
                                        fontSize = 10.sp,

                                        color = if (selected) Color.White
                                        else Color(0xFFB71C1C),

                                        fontWeight = FontWeight.ExtraBold,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }

                }
            }



            // The spacers around the divider keep a 6dp gap on both sides between the header row
            // and the first staff row.
            Spacer(Modifier.height(6.dp))
            HorizontalDivider(color = cardBorderLight)
            Spacer(Modifier.height(6.dp))



            // ====== 人員資料列 ======
            storeStaffList.forEach { user ->
                Row(
                    modifier = Modifier.padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {



                    // ===== 員工姓名欄 =====
                    Surface(
                        modifier = Modifier
                            .width(95.dp)   // ⭐ 和表頭完全一致

                            .height(38.dp),
                        shape = RoundedCornerShape(6.dp), // ⭐ 圓角

                        color = Color(0xFFF1F5F9),
                        border = BorderStroke(1.dp, cardBorderLight)
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // The name is kept to one line and cut at the 95dp column.
                                Text(
                                    text = user.name,

                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.primary,
                                    maxLines = 1,
                                    softWrap = false
                                )

                                // A null storeName becomes an empty string, so the second line is
                                // still laid out at 8sp and the name keeps the same position in
                                // every row.
                                Text(
                                    text = user.storeName.orEmpty(),
                                    fontSize = 8.sp,
                                    color = Color.DarkGray
                                )
                            }
                        }
                    }

                    // ====== 星期格 ======
                    daysOfWeek.forEach { day ->

                        val isOff = user.offDays.any { it.equals(day, true) }
                        // In the click handler, staffNewShiftInput is assigned first and then
                        // read, so the off flag checks the shift just loaded for this cell. For a
                        // day in offDays the flag is true whatever the loaded text is.
                        val selected = selectedDay.value == day

                        // Clicking a cell loads that day's effective shift into the edit state:
                        // the day's schedule record, or the user's standard shift without one. The
                        // off flag is set for an off day in offDays or a "LIBUR" record.
                        Surface(
                            onClick = {
                                staffNewShiftInput.value = getEffectiveShiftForDay(staffSchedules, user, day)

                                staffIsOffOnSelectedDay.value =
                                    isOff || staffNewShiftInput.value.contains("libur", ignoreCase = true)

                                selectedDay.value = day
                                editingStaffForShift.value = user
                            },

                            modifier = Modifier
                                .width(82.dp)   // ⭐ 跟表頭同寬
                                .height(38.dp),
                            shape = RoundedCornerShape(6.dp), // ⭐ 小圓角

                            color = when {
                                // Off takes precedence over selected for the fill, but the border
                                // checks selected first, so a selected off day shows the pink fill
                                // with a themeColor border.
                                isOff -> Color(0xFFFFF1F2)
                                selected -> Color(0xFFEFF6FF)
                                else -> Color(0xFFF0FDF4)
                            },
                            border = BorderStroke(
                                1.dp,
                                if (selected) themeColor
                                else Color(if (isOff) 0xFFFECDD3 else 0xFFBBF7D0)
                            )
                        ) {

                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {

                                // A day in offDays shows only the icon, so any schedule record for
                                // that day is not displayed here, though clicking the cell still
                                // loads it into staffNewShiftInput through
                                // getEffectiveShiftForDay.
                                when {

                                    isOff -> {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            Text(
                                                "🏖",
                                                fontSize = 12.sp
                                            )
                                        }
                                    }


                                    else -> {
                                        // Non-off cells show the shift name and its hours.
                                        ShiftDayContent(false, user, day, staffSchedules)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

}
