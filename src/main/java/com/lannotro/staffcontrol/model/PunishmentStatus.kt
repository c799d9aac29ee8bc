/*
 * Lists the two values a punishment status can take.
 */
package com.lannotro.staffcontrol.model

enum class PunishmentStatus {
    BELUM_SELESAI,
    SELESAI
}
