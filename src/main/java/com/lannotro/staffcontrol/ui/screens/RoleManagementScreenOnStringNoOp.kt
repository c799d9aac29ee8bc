/*
 * Singleton string callback that ignores its input, for handlers needing no action.
 */
package com.lannotro.staffcontrol.ui.screens

internal object RoleManagementScreenOnStringNoOp : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
