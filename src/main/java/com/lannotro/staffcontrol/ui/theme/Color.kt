package com.lannotro.staffcontrol.ui.theme

import androidx.compose.ui.graphics.Color

// The app's colours.
val primaryBlue = Color(0xFF2563EB)
val brandDarkSlate = Color(0xFF1E293B)
val surfaceBg = Color(0xFFF1F5F9)
val CardWhiteBg = Color(0xFFFFFFFF)
val cardBorderLight = Color(0xFFE2E8F0)
val borderLight = cardBorderLight
val textDark = Color(0xFF0F172A)
val textPrimary = textDark
val darkGrey = Color(0xFF334155)
val textSecondary = Color(0xFF475569)
val textMuted = Color(0xFF64748B)
val textTertiary = Color(0xFF94A3B8)
val TextWhite = Color(0xFFFFFFFF)
val successGreen = Color(0xFF16A34A)
val greenCompleted = successGreen
val warningAmber = Color(0xFFD97706)
val dangerRed = Color(0xFFDC2626)
val redError = dangerRed
val rose500 = Color(0xFFF43F5E)
