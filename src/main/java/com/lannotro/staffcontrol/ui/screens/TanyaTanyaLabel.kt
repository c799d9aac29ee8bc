/*
 * Draws the content of the TANYA_TANYA option: a help icon followed by a bold numbered label in
 * one centered row. Both the icon tint and the text color are read from the entry-type state. They
 * are white while the type is TANYA_TANYA and textDark otherwise. Because the state is read inside
 * this composable, the row recomposes and swaps colors whenever the entry-type value changes.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.CustomerEntryType
import com.lannotro.staffcontrol.ui.theme.textDark

@Composable
internal fun TanyaTanyaLabel(formEntryTypeState: MutableState<CustomerEntryType>) {
    Row(
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 8.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // A null content description leaves the icon unannounced for
                                    // accessibility, so the label text beside it carries the
                                    // meaning.
                                    Icon(Icons.Default.HelpOutline, null, modifier = Modifier.size(16.dp),
                                        tint = if (formEntryTypeState.value == CustomerEntryType.TANYA_TANYA) Color.White else textDark)
                                    // A fixed 4dp gap separates the 16dp icon from the text.
                                    Spacer(Modifier.width(4.dp))
                                    // This color test repeats the icon's tint test. Both must stay
                                    // in step, or the icon and text will disagree when the option
                                    // is selected.
                                    Text("1. Tanya-Tanya",
                                        color = if (formEntryTypeState.value == CustomerEntryType.TANYA_TANYA) Color.White else textDark,
                                        fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                }
}
