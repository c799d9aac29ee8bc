/*
 * Lists the four review states a submission can move through.
 */
package com.lannotro.staffcontrol.model

enum class SubmissionReviewStatus { BELUM_DIUPLOAD, MENUNGGU_REVIEW, DISETUJUI_ATASAN, PERLU_REVISI }
