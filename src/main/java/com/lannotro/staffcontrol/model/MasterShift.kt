/*
 * Describes a named shift whose start and end times are plain strings.
 */
package com.lannotro.staffcontrol.model

data class MasterShift(
    val id: String,
    val name: String,
    val startTime: String,
    val endTime: String,
    val storeId: String? = null,
    val description: String = ""
)
