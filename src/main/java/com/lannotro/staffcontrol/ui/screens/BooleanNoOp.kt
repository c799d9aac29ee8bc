package com.lannotro.staffcontrol.ui.screens

// Default toggle callback that ignores the new value.
@Suppress("UNUSED_PARAMETER")
internal fun BooleanNoOp(value: Boolean) = Unit
