/*
 * Three statuses a lead can hold; FollowUpLead defaults to BELUM_DIFOLLOWUP.
 */
package com.lannotro.staffcontrol.model

enum class FollowUpStatus {
    BELUM_DIFOLLOWUP,
    SUDAH_DIHUBUNGI,
    CLOSING_ORDER
}
