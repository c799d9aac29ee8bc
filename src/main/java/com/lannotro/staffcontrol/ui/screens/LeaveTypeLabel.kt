/*
 * Composable that renders a leave-type option string as plain 11sp text.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun LeaveTypeLabel(typeOpt: String) { Text(text = typeOpt, fontSize = 11.sp) }
