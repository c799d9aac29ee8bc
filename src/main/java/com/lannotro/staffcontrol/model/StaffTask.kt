package com.lannotro.staffcontrol.model

// Tugas Karyawan
data class StaffTask(
    val id: String,
    val title: String,
    val description: String,
    val assignedTo: String, // Target Karyawan/HeadStore
    
    val targetRole: UserRole = UserRole.STAFF,
    val deadline: String,
    val priority: TaskPriority,
    var status: TaskStatus,
    
    // Detail Tambahan SOP
    val startTime: String = "08:00",
    val endTime: String = "17:00",
    val durationEstimate: String = "2 Jam",
    val workArea: String = "Area Utama Toko / Etalase",
    val targetKpiOutput: String = "100% Sesuai SOP & Rapi",
    val requiredTools: String = "APD, Scanner Barcode, Form Checklist",
    val mandatoryPhotoProof: Boolean = true,
    val jobdeskAttachmentName: String? = null, // Nama file jobdesk
    
    // Field Tambahan untuk Upload & Verifikasi
    val submissionFileName: String? = null,
    val submissionNote: String? = null,
    val submittedAt: String? = null,     // Timestamp Unggah Tugas
    val reviewStatus: SubmissionReviewStatus = SubmissionReviewStatus.BELUM_DIUPLOAD,
    val reviewerFeedback: String? = null // Catatan Revisi/Persetujuan
)
