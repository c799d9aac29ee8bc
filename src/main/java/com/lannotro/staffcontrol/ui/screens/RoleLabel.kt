/*
 * Composable that renders a UserRole's displayName as bold 11sp text, so the label shows the
 * role's display text rather than its constant name.
 */
package com.lannotro.staffcontrol.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lannotro.staffcontrol.model.UserRole

@Composable
internal fun RoleLabel(role: UserRole) { Text(text = role.displayName, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
