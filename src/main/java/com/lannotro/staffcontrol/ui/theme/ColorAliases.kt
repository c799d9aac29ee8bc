package com.lannotro.staffcontrol.ui.theme

// The same colours under the capitalised names some screens import (a file of their own, so the
// JVM getters don't clash).
val PrimaryBlue = primaryBlue
val BrandDarkSlate = brandDarkSlate
val SurfaceBg = surfaceBg
val CardBorderLight = cardBorderLight
val TextDark = textDark
val TextMuted = textMuted
val SuccessGreen = successGreen
val WarningAmber = warningAmber
val DangerRed = dangerRed
