/*
 * Records a promotor's violation and its ad-watching punishment; a new record defaults to zero of
 * three ads done, with status BELUM_SELESAI.
 */
package com.lannotro.staffcontrol.model

data class AdPunishment(
    val id: String,
    val promotorId: String,
    val promotorName: String,
    val headStoreId: String,
    val headStoreName: String,
    val storeId: String? = null,
    val storeName: String? = null,
    val violationReason: String,
    val requiredAdCount: Int = 3,
    val completedAdCount: Int = 0,
    val adUnitCode: String? = null,
    val status: PunishmentStatus = PunishmentStatus.BELUM_SELESAI,
    val createdAt: String
)
