/*
 * Renders one day row of a schedule. The day label sits on the left, with a TODAY tag when it is
 * the current day. On the right is either an OFF badge or a badge showing the user's shift through
 * ShiftBadge. The caller computes both flags, and the row only styles them.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.ui.theme.textDark

@Composable
internal fun DayCellContent(isOff: Boolean, isToday: Boolean, day: String, currentUser: User) {
    // SpaceBetween pushes the day group to the start of the row and the status badge to the end.
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Today's label uses a heavier weight and its own colour instead of textDark.
            Text(
                text = day,
                fontSize = 12.sp,
                fontWeight = if (isToday) FontWeight.ExtraBold else FontWeight.Bold,
                color = if (isToday) Color(0xFFB45309) else textDark
            )
            // The spacer and tag appear only for today, so other rows keep the label on its own.
            if (isToday) {
                Spacer(Modifier.width(6.dp))
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFFF59E0B),
                    content = {
                        Text(
                            text = "TODAY",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Black,
                            color = Color(0xFFEA580C),
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp)
                        )
                    }
                )
            }
        }
        // Off takes precedence, so the shift badge appears only on working days. isToday plays no
        // part in this choice.
        if (isOff) {
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFFFEE2E2),
                content = {
                    Text(
                        "OFF",
                        fontSize = 9.sp,
                        color = Color(0xFFE11D48),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            )
        } else {
            // currentUser is used only here, to fill the shift badge.
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFFDCFCE7),
                content = {
                    ShiftBadge(currentUser)
                }
            )
        }
    }
}
