/*
 * Shared do-nothing callback that takes a MasterShift and ignores it.
 */
package com.lannotro.staffcontrol.ui.screens

import com.lannotro.staffcontrol.model.MasterShift

internal object NoOpMasterShiftCallback : (MasterShift) -> Unit {
    override fun invoke(p1: MasterShift) {}
}
