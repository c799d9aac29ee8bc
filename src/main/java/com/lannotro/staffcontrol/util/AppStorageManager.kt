/*
 * Stores the app's settings and all of its record lists in one private SharedPreferences file.
 * Single settings are plain keys. Each entity list is saved as a JSON array string under its own
 * key, using four matching public methods: an encoder, a parser that fills in defaults for missing
 * optional fields, a save, and a load that falls back to a caller-supplied default.
 * exportDatabaseStateJson reads every list back and bundles it into one JSON document.
 * importDatabaseStateJson splits such a document back into the per-list keys. Export, import and
 * the live-location update all run under one lock shared by every instance. A nullable text field
 * is written as an empty string and read back as null, so blank and missing values look the same
 * after a round trip.
 */
package com.lannotro.staffcontrol.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.lannotro.staffcontrol.model.AdPunishment
import com.lannotro.staffcontrol.model.AppChangelogItem
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.CallStatus
import com.lannotro.staffcontrol.model.ChatMessage
import com.lannotro.staffcontrol.model.CustomerEntryType
import com.lannotro.staffcontrol.model.FollowUpLead
import com.lannotro.staffcontrol.model.FollowUpStatus
import com.lannotro.staffcontrol.model.InAppCallSession
import com.lannotro.staffcontrol.model.InternLogbook
import com.lannotro.staffcontrol.model.LeaveRequest
import com.lannotro.staffcontrol.model.LeaveRequestStatus
import com.lannotro.staffcontrol.model.MasterShift
import com.lannotro.staffcontrol.model.PaymentType
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.PunishmentStatus
import com.lannotro.staffcontrol.model.SalesReport
import com.lannotro.staffcontrol.model.StaffSchedule
import com.lannotro.staffcontrol.model.StaffTask
import com.lannotro.staffcontrol.model.Store
import com.lannotro.staffcontrol.model.StoreStockItem
import com.lannotro.staffcontrol.model.SubmissionReviewStatus
import com.lannotro.staffcontrol.model.TaskPriority
import com.lannotro.staffcontrol.model.TaskStatus
import com.lannotro.staffcontrol.model.User
import com.lannotro.staffcontrol.model.UserRole
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no in-memory copy of any list. Every load call decodes the stored string again, and every
 * save call re-encodes and replaces the whole list, so callers must load, change and save to edit
 * a single record.
 */
class AppStorageManager(context: Context) {
    /**
     * Every instance opens the same named preference file, so two managers created from different
     * Contexts in one process read and write the same keys. Renaming the file would leave all
     * previously stored data behind under the old name.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("lannotro_staff_control_v6_prefs", Context.MODE_PRIVATE)

    // Menyimpan URL Server
    fun saveServerUrl(url: String) {
        // The URL is trimmed before saving. loadServerUrl may still swap the stored value for a
        // built-in default, so reading it back does not always return what was saved here.
        prefs.edit().putString("cloud_server_url", url.trim()).apply()
    }

    /**
     * Returns the saved URL unchanged unless it is null, blank, or contains any of the listed host
     * fragments. In those cases the result depends only on isTabletServerEnabled. For example,
     * after saveServerUrl("   ") the trimmed value is empty, so the method returns the default for
     * the current tablet-server setting.
     */
    fun loadServerUrl(): String {
        val savedUrl = prefs.getString("cloud_server_url", null)
        // URL kosong atau mengarah ke host lama diganti dengan URL bawaan
        if (savedUrl.isNullOrBlank() || savedUrl.contains("supabase.co") || savedUrl.contains("vercel.app") || savedUrl.contains("192.168.0.23") || savedUrl.contains("localhost.run") || savedUrl.contains(".lhr.life")) {
            // With the tablet server enabled, the default points at a server on this device
            // itself. Otherwise it points at the remote relay. This default is computed on each
            // call and never written back to preferences.
            return if (isTabletServerEnabled()) "http://127.0.0.1:8085/api/state" else "https://staff-sync-relay.example/api/state"
        }
        return savedUrl
    }

    // A server URL saved by hand points at a PC (laptop) database server.
    fun hasPcAddress(): Boolean {
        // Checks only whether any non-blank value is stored under the key. It does not apply
        // loadServerUrl's host filter, so a saved value that loadServerUrl replaces with a default
        // still counts as a PC address here.
        return !prefs.getString("cloud_server_url", null).isNullOrBlank()
    }

    fun saveControlRequest(request: String) {
        // Stores the request string exactly as given, without trimming, and overwrites any earlier
        // value.
        prefs.edit().putString("last_control_request", request).apply()
    }

    // --- Dismiss Update ---
    fun saveDismissedUpdateVersionCode(versionCode: Int) {
        // Remembers one version code only. Each call replaces the previous value.
        prefs.edit().putInt("dismissed_update_version_code", versionCode).apply()
    }

    fun getDismissedUpdateVersionCode(): Int {
        // Returns 0 when no update has ever been dismissed, so any positive version code compares
        // as newer than "nothing dismissed".
        return prefs.getInt("dismissed_update_version_code", 0)
    }

    fun saveSupabaseAnonKey(anonKey: String) {
        // The key is trimmed before saving. The matching load returns an empty string when nothing
        // was ever saved.
        prefs.edit().putString("supabase_anon_key", anonKey.trim()).apply()
    }

    fun loadSupabaseAnonKey(): String {
        return prefs.getString("supabase_anon_key", "") ?: ""
    }

    fun saveGlobalAdUnitCode(code: String) {
        prefs.edit().putString("global_ad_unit_code", code.trim()).apply()
    }

    fun loadGlobalAdUnitCode(): String {
        // Returns a fixed built-in code until saveGlobalAdUnitCode has been called. The elvis
        // fallback repeats the same code, so callers never get null.
        return prefs.getString("global_ad_unit_code", "ca-app-pub-3940256099942544/5224354917") ?: "ca-app-pub-3940256099942544/5224354917"
    }

    fun saveAnnouncement(message: String) {
        prefs.edit().putString("company_announcement", message).apply()
    }

    fun loadAnnouncement(): String {
        // The built-in text is returned only while the key has never been written. Once any
        // message is saved, even an empty one, that saved value is returned instead.
        return prefs.getString("company_announcement", "Pastikan absen masuk dilakukan di dalam area kantor (maksimal radius 100 meter) dan gunakan APD lengkap.") ?: ""
    }

    fun saveRememberedCredentials(identifier: String, pass: String, remember: Boolean) {
        // All three keys are written in one editor commit, so they change together. When remember
        // is false, both the identifier and the password are overwritten with empty strings, and
        // the two load methods below then return empty strings.
        prefs.edit()
            .putBoolean("remember_login", remember)
            .putString("remembered_identifier", if (remember) identifier.trim() else "")
            .putString("remembered_password", if (remember) pass.trim() else "")
            .apply()
    }

    fun isRememberLoginEnabled(): Boolean {
        // Defaults to true when never saved. A fresh install therefore reports remember-login as
        // enabled even though no identifier or password is stored yet.
        return prefs.getBoolean("remember_login", true)
    }

    fun loadRememberedIdentifier(): String {
        return prefs.getString("remembered_identifier", "") ?: ""
    }

    fun loadRememberedPassword(): String {
        return prefs.getString("remembered_password", "") ?: ""
    }

    fun saveBiometricEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("biometric_login_enabled", enabled).apply()
    }

    fun isBiometricEnabled(): Boolean {
        // Defaults to false, so biometric login stays off until saveBiometricEnabled(true) is
        // called.
        return prefs.getBoolean("biometric_login_enabled", false)
    }

    fun saveLastLoggedInUserId(userId: String) {
        prefs.edit().putString("last_logged_in_user_id", userId).apply()
    }

    fun loadLastLoggedInUserId(): String {
        // Returns an empty string when no user has logged in yet. Callers need to treat blank as
        // "none".
        return prefs.getString("last_logged_in_user_id", "") ?: ""
    }

    // --- TUGAS SPV & STAF (Tasks) ---
    
    fun tasksToJsonArray(tasks: List<StaffTask>): JSONArray {
        // Writes enums by their name and nullable text as an empty string. parseTasksJsonArray
        // turns those empty strings back into null, so key names here must stay in step with the
        // parser.
        val arr = JSONArray()
        for (t in tasks) {
            val obj = JSONObject()
            obj.put("id", t.id)
            obj.put("title", t.title)
            obj.put("description", t.description)
            obj.put("assignedTo", t.assignedTo)
            obj.put("targetRole", t.targetRole.name)
            obj.put("deadline", t.deadline)
            obj.put("priority", t.priority.name)
            obj.put("status", t.status.name)
            obj.put("startTime", t.startTime)
            obj.put("endTime", t.endTime)
            obj.put("durationEstimate", t.durationEstimate)
            obj.put("workArea", t.workArea)
            obj.put("targetKpiOutput", t.targetKpiOutput)
            obj.put("requiredTools", t.requiredTools)
            obj.put("mandatoryPhotoProof", t.mandatoryPhotoProof)
            obj.put("jobdeskAttachmentName", t.jobdeskAttachmentName ?: "")
            obj.put("submissionFileName", t.submissionFileName ?: "")
            obj.put("submissionNote", t.submissionNote ?: "")
            obj.put("submittedAt", t.submittedAt ?: "")
            obj.put("reviewStatus", t.reviewStatus.name)
            obj.put("reviewerFeedback", t.reviewerFeedback ?: "")
            arr.put(obj)
        }
        return arr
    }

    /**
     * id, title, description, assignedTo and deadline are read with getString, so a missing key
     * throws JSONException and ends the whole parse. targetRole, priority and status go straight
     * through valueOf, so an unknown name throws IllegalArgumentException. loadTasks catches both
     * and returns its default list. The remaining fields fall back to the literal defaults shown.
     */
    fun parseTasksJsonArray(arr: JSONArray): List<StaffTask> {
        val list = ArrayList<StaffTask>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Blank strings become null. A saved empty attachment name therefore loads back as "no
            // attachment" rather than as an empty name.
            val attachmentName = o.optString("jobdeskAttachmentName", "").takeIf { it.isNotBlank() }
            val submissionName = o.optString("submissionFileName", "").takeIf { it.isNotBlank() }
            val submissionNote = o.optString("submissionNote", "").takeIf { it.isNotBlank() }
            val submittedAt = o.optString("submittedAt", "").takeIf { it.isNotBlank() }
            // The review status is read as a string and converted inside runCatching further down.
            // Unlike the three enums above, an unknown value falls back to BELUM_DIUPLOAD instead
            // of failing the parse.
            val reviewStatus = o.optString("reviewStatus", SubmissionReviewStatus.BELUM_DIUPLOAD.name)
            val reviewerFeedback = o.optString("reviewerFeedback", "").takeIf { it.isNotBlank() }
            list.add(
                StaffTask(
                    id = o.getString("id"),
                    title = o.getString("title"),
                    description = o.getString("description"),
                    assignedTo = o.getString("assignedTo"),
                    targetRole = UserRole.valueOf(o.optString("targetRole", "STAFF")),
                    deadline = o.getString("deadline"),
                    priority = TaskPriority.valueOf(o.optString("priority", "SEDANG")),
                    status = TaskStatus.valueOf(o.optString("status", "PENDING")),
                    startTime = o.optString("startTime", "08:00"),
                    endTime = o.optString("endTime", "17:00"),
                    durationEstimate = o.optString("durationEstimate", "2 Jam"),
                    workArea = o.optString("workArea", "Area Utama Toko / Etalase"),
                    targetKpiOutput = o.optString("targetKpiOutput", "100% Sesuai SOP & Rapi"),
                    requiredTools = o.optString("requiredTools", "APD, Scanner Barcode, Form Checklist"),
                    mandatoryPhotoProof = o.optBoolean("mandatoryPhotoProof", true),
                    jobdeskAttachmentName = attachmentName,
                    submissionFileName = submissionName,
                    submissionNote = submissionNote,
                    submittedAt = submittedAt,
                    reviewStatus = runCatching { SubmissionReviewStatus.valueOf(reviewStatus) }.getOrDefault(SubmissionReviewStatus.BELUM_DIUPLOAD),
                    reviewerFeedback = reviewerFeedback
                )
            )
        }
        return list
    }

    fun saveTasks(tasks: List<StaffTask>) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A loadTasks call made right after this one already sees the new list.
        prefs.edit().putString("saved_tasks", tasksToJsonArray(tasks).toString()).apply()
    }

    fun loadTasks(defaultTasks: List<StaffTask> = emptyList()): List<StaffTask> {
        // A missing key returns the caller's default without touching storage. Corrupt JSON or a
        // failing record also returns the default, but the bad string stays stored and fails again
        // on the next load.
        val json = prefs.getString("saved_tasks", null) ?: return defaultTasks
        return try {
            parseTasksJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultTasks
        }
    }

    // --- ABSENSI STAF (Attendance) ---
    
    fun attendanceToJsonArray(records: List<AttendanceRecord>): JSONArray {
        // Every field is written on each save, including photos, so the stored string grows with
        // the base64 photo data of every record.
        val arr = JSONArray()
        for (r in records) {
            val obj = JSONObject()
            obj.put("id", r.id)
            obj.put("userId", r.userId)
            obj.put("userName", r.userName)
            obj.put("date", r.date)
            obj.put("clockInTime", r.clockInTime ?: "")
            obj.put("clockOutTime", r.clockOutTime ?: "")
            obj.put("clockInLocation", r.clockInLocation ?: "")
            obj.put("clockOutLocation", r.clockOutLocation ?: "")
            
            // Foto base64 lebih dari 50000 karakter tidak disimpan
            val inPhoto = r.clockInPhotoBase64 ?: ""
            // The length check is strict: a photo of exactly 50000 characters is kept. Anything
            // longer is stored as an empty string, which the parser turns into null. For example,
            // a 60000-character clock-in photo is saved and then loads back with no photo.
            obj.put("clockInPhotoBase64", if (inPhoto.length > 50000) "" else inPhoto)
            
            val outPhoto = r.clockOutPhotoBase64 ?: ""
            obj.put("clockOutPhotoBase64", if (outPhoto.length > 50000) "" else outPhoto)
            
            obj.put("clockInCoordinates", r.clockInCoordinates ?: "")
            obj.put("clockOutCoordinates", r.clockOutCoordinates ?: "")
            obj.put("isWithinOfficeRadius", r.isWithinOfficeRadius)
            obj.put("attendanceStatus", r.attendanceStatus)
            obj.put("isEarlyDeparture", r.isEarlyDeparture)
            obj.put("note", r.note)
            obj.put("clockInTimestamp", r.clockInTimestamp)
            arr.put(obj)
        }
        return arr
    }

    /**
     * Only id, userId and date are required. Optional text fields become null when blank, except
     * clockInLocation and note, which stay as empty strings. A missing clockInTimestamp loads as 0
     * and a missing attendanceStatus loads as "TEPAT WAKTU".
     */
    fun parseAttendanceJsonArray(arr: JSONArray): List<AttendanceRecord> {
        val list = ArrayList<AttendanceRecord>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // A record saved before clock-in has an empty clockInTime, which comes back as null
            // here, so callers can test for null to find records with no clock-in yet.
            val clockIn = o.optString("clockInTime", "").takeIf { it.isNotBlank() }
            val clockOut = o.optString("clockOutTime", "").takeIf { it.isNotBlank() }
            
            list.add(
                AttendanceRecord(
                    id = o.getString("id"),
                    userId = o.getString("userId"),
                    userName = o.optString("userName", "Staf"),
                    date = o.getString("date"),
                    clockInTime = clockIn,
                    clockOutTime = clockOut,
                    clockInLocation = o.optString("clockInLocation", ""),
                    clockOutLocation = o.optString("clockOutLocation", "").takeIf { it.isNotBlank() },
                    clockInPhotoBase64 = o.optString("clockInPhotoBase64", "").takeIf { it.isNotBlank() },
                    clockOutPhotoBase64 = o.optString("clockOutPhotoBase64", "").takeIf { it.isNotBlank() },
                    clockInCoordinates = o.optString("clockInCoordinates", "").takeIf { it.isNotBlank() },
                    clockOutCoordinates = o.optString("clockOutCoordinates", "").takeIf { it.isNotBlank() },
                    isWithinOfficeRadius = o.optBoolean("isWithinOfficeRadius", true),
                    note = o.optString("note", ""),
                    clockInTimestamp = o.optLong("clockInTimestamp", 0L),
                    attendanceStatus = o.optString("attendanceStatus", "TEPAT WAKTU"),
                    isEarlyDeparture = o.optBoolean("isEarlyDeparture", false)
                )
            )
        }
        return list
    }

    fun saveAttendance(records: List<AttendanceRecord>) {
        // Replaces the entire stored attendance list. Records left out of the given list are lost.
        prefs.edit().putString("saved_attendance", attendanceToJsonArray(records).toString()).apply()
    }

    fun loadAttendance(defaultRecords: List<AttendanceRecord> = emptyList()): List<AttendanceRecord> {
        // Falls back to the caller's default on a missing key or on any parse failure, such as a
        // record without a date.
        val json = prefs.getString("saved_attendance", null) ?: return defaultRecords
        return try {
            parseAttendanceJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultRecords
        }
    }

    // --- PERMOHONAN IZIN CUTI/SAKIT (Leaves) ---
    
    fun leavesToJsonArray(requests: List<LeaveRequest>): JSONArray {
        // The status is written by enum name so that parseLeavesJsonArray can map it back with
        // valueOf.
        val arr = JSONArray()
        for (r in requests) {
            val obj = JSONObject()
            obj.put("id", r.id)
            obj.put("staffId", r.staffId)
            obj.put("staffName", r.staffName)
            obj.put("department", r.department)
            obj.put("type", r.type)
            obj.put("dateRange", r.dateRange)
            obj.put("reason", r.reason)
            obj.put("status", r.status.name)
            obj.put("approverFeedback", r.approverFeedback ?: "")
            obj.put("createdAt", r.createdAt)
            arr.put(obj)
        }
        return arr
    }

    /**
     * staffId is optional and defaults to an empty string. staffName, department, type, dateRange
     * and reason are required, and a missing one throws, so loadLeaveRequests returns its default.
     * An unknown status name falls back to MENUNGGU instead of failing.
     */
    fun parseLeavesJsonArray(arr: JSONArray): List<LeaveRequest> {
        val list = ArrayList<LeaveRequest>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                LeaveRequest(
                    id = o.getString("id"),
                    staffId = o.optString("staffId", ""),
                    staffName = o.getString("staffName"),
                    department = o.getString("department"),
                    type = o.getString("type"),
                    dateRange = o.getString("dateRange"),
                    reason = o.getString("reason"),
                    status = runCatching { LeaveRequestStatus.valueOf(o.optString("status", LeaveRequestStatus.MENUNGGU.name)) }.getOrDefault(LeaveRequestStatus.MENUNGGU),
                    approverFeedback = o.optString("approverFeedback", "").takeIf { it.isNotBlank() },
                    createdAt = o.optString("createdAt", "")
                )
            )
        }
        return list
    }

    fun saveLeaveRequests(requests: List<LeaveRequest>) {
        // Replaces the whole stored leave list with the given one.
        prefs.edit().putString("saved_leaves", leavesToJsonArray(requests).toString()).apply()
    }

    fun loadLeaveRequests(defaultLeaves: List<LeaveRequest> = emptyList()): List<LeaveRequest> {
        // Any exception in JSONArray construction or in parsing makes this return the caller's
        // default.
        val json = prefs.getString("saved_leaves", null) ?: return defaultLeaves
        return try {
            parseLeavesJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultLeaves
        }
    }

    // --- INTERN LOGBOOKS ---

    fun internLogbooksToJsonArray(logbooks: List<InternLogbook>): JSONArray {
        // A missing mentor feedback is written as an empty string and read back as null.
        val arr = JSONArray()
        for (log in logbooks) {
            val obj = JSONObject()
            obj.put("id", log.id)
            obj.put("internId", log.internId)
            obj.put("internName", log.internName)
            obj.put("date", log.date)
            obj.put("activityTitle", log.activityTitle)
            obj.put("learningOutput", log.learningOutput)
            obj.put("mentorFeedback", log.mentorFeedback ?: "")
            obj.put("isApprovedByMentor", log.isApprovedByMentor)
            obj.put("createdAt", log.createdAt)
            arr.put(obj)
        }
        return arr
    }

    /**
     * internName, date, activityTitle and learningOutput are required. internId and createdAt
     * default to empty strings, and approval defaults to false, so a logbook saved without that
     * flag loads as unapproved.
     */
    fun parseInternLogbooksJsonArray(arr: JSONArray): List<InternLogbook> {
        val list = ArrayList<InternLogbook>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                InternLogbook(
                    id = o.getString("id"),
                    internId = o.optString("internId", ""),
                    internName = o.getString("internName"),
                    date = o.getString("date"),
                    activityTitle = o.getString("activityTitle"),
                    learningOutput = o.getString("learningOutput"),
                    mentorFeedback = o.optString("mentorFeedback", "").takeIf { it.isNotBlank() },
                    isApprovedByMentor = o.optBoolean("isApprovedByMentor", false),
                    createdAt = o.optString("createdAt", "")
                )
            )
        }
        return list
    }

    fun saveInternLogbooks(logbooks: List<InternLogbook>) {
        // Overwrites the stored logbook list in a single apply().
        prefs.edit().putString("saved_intern_logbooks", internLogbooksToJsonArray(logbooks).toString()).apply()
    }

    fun loadInternLogbooks(defaultLogbooks: List<InternLogbook> = emptyList()): List<InternLogbook> {
        // Returns the caller's default when nothing is stored or the stored JSON can no longer be
        // parsed.
        val json = prefs.getString("saved_intern_logbooks", null) ?: return defaultLogbooks
        return try {
            parseInternLogbooksJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultLogbooks
        }
    }

    // --- MANAGEMEN KARYAWAN (Users) ---
    
    fun usersToJsonArray(users: List<User>): JSONArray {
        // Shared by saveUsers and exportDatabaseStateJson, so both produce the same stored form.
        // Latitude and longitude are left out entirely when null, rather than written as an empty
        // string.
        val arr = JSONArray()
        for (u in users) {
            val obj = JSONObject()
            obj.put("id", u.id)
            obj.put("name", u.name)
            obj.put("email", u.email)
            // A password that PasswordHash.isHashed already accepts is written unchanged. Any
            // other value is passed through PasswordHash.hash first. This keeps a value that was
            // read back from storage from being hashed a second time when the list is saved again.
            // The User objects passed in are not changed, only their JSON form.
            obj.put("password", if (PasswordHash.isHashed(u.password)) u.password else PasswordHash.hash(u.password))
            obj.put("role", u.role.name)
            obj.put("department", u.department)
            obj.put("shift", u.shift)
            obj.put("storeId", u.storeId ?: "")
            obj.put("storeName", u.storeName ?: "")
            // Because absent coordinates are not written, the parser's has/isNull check is what
            // turns them back into null.
            u.latitude?.let { obj.put("latitude", it) }
            u.longitude?.let { obj.put("longitude", it) }
            obj.put("lastLocationName", u.lastLocationName ?: "")
            obj.put("lastLocationTime", u.lastLocationTime ?: "")
            obj.put("isEmergencyAlarmTriggered", u.isEmergencyAlarmTriggered)
            obj.put("alarmTriggeredBy", u.alarmTriggeredBy ?: "")
            obj.put("isOnline", u.isOnline)
            obj.put("phoneNumber", u.phoneNumber)
            // Off days are written as a nested JSON array of strings, in list order.
            val offDaysArray = JSONArray()
            for (off in u.offDays) {
                offDaysArray.put(off)
            }
            obj.put("offDays", offDaysArray)
            obj.put("boundDeviceId", u.boundDeviceId)
            obj.put("boundDeviceName", u.boundDeviceName)
            obj.put("locationPingTimestamp", u.locationPingTimestamp)
            arr.put(obj)
        }
        return arr
    }

    /**
     * id, name, email and department are required. An unknown or missing role falls back to STAFF
     * instead of failing. Missing optional text becomes null or an empty string as shown, and
     * locationPingTimestamp defaults to 0.
     */
    fun parseUsersJsonArray(arr: JSONArray): List<User> {
        val list = ArrayList<User>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // optDouble is used here, so a coordinate stored as non-numeric text loads as NaN
            // rather than throwing. parseStoresJsonArray uses getDouble for the same fields and
            // throws instead.
            val lat = if (o.has("latitude") && !o.isNull("latitude")) o.optDouble("latitude") else null
            val lng = if (o.has("longitude") && !o.isNull("longitude")) o.optDouble("longitude") else null
            val offDays = ArrayList<String>()
            // A missing offDays key gives an empty list. An element that is not a string is still
            // read through getString.
            val offDaysArr = o.optJSONArray("offDays")
            if (offDaysArr != null) {
                for (j in 0 until offDaysArr.length()) {
                    offDays.add(offDaysArr.getString(j))
                }
            }
            list.add(
                User(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    email = o.getString("email"),
                    password = o.optString("password", "123"),
                    role = runCatching { UserRole.valueOf(o.optString("role", "STAFF")) }.getOrDefault(UserRole.STAFF),
                    department = o.getString("department"),
                    shift = o.optString("shift", "Shift Pagi (08:00 - 17:00)"),
                    storeId = o.optString("storeId", "").takeIf { it.isNotBlank() },
                    storeName = o.optString("storeName", "").takeIf { it.isNotBlank() },
                    latitude = lat,
                    longitude = lng,
                    lastLocationName = o.optString("lastLocationName", "").takeIf { it.isNotBlank() },
                    lastLocationTime = o.optString("lastLocationTime", "").takeIf { it.isNotBlank() },
                    isEmergencyAlarmTriggered = o.optBoolean("isEmergencyAlarmTriggered", false),
                    alarmTriggeredBy = o.optString("alarmTriggeredBy", "").takeIf { it.isNotBlank() },
                    isOnline = o.optBoolean("isOnline", false),
                    phoneNumber = o.optString("phoneNumber", ""),
                    offDays = offDays,
                    boundDeviceId = o.optString("boundDeviceId", ""),
                    boundDeviceName = o.optString("boundDeviceName", ""),
                    locationPingTimestamp = o.optLong("locationPingTimestamp", 0L)
                )
            )
        }
        return list
    }

    fun saveUsers(users: List<User>) {
        // Every save re-runs usersToJsonArray, including its password handling, on the whole list.
        prefs.edit().putString("saved_users", usersToJsonArray(users).toString()).apply()
    }

    fun loadUsers(defaultUsers: List<User> = emptyList()): List<User> {
        // A missing key or a failed parse returns the caller's default users.
        val json = prefs.getString("saved_users", null) ?: return defaultUsers
        return try {
            parseUsersJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultUsers
        }
    }

    // --- PENJUALAN PROMOTOR (Sales) ---
    fun salesToJsonArray(reports: List<SalesReport>): JSONArray {
        // Amounts are written as numbers: qtySold as an Int and totalAmountRp as a Long.
        val arr = JSONArray()
        for (r in reports) {
            val obj = JSONObject()
            obj.put("id", r.id)
            obj.put("promotorName", r.promotorName)
            obj.put("productName", r.productName)
            obj.put("qtySold", r.qtySold)
            obj.put("totalAmountRp", r.totalAmountRp)
            obj.put("timestamp", r.timestamp)
            obj.put("verifiedByHeadStore", r.verifiedByHeadStore)
            arr.put(obj)
        }
        return arr
    }

    /**
     * Every field except verifiedByHeadStore is required. A missing key, or an amount that cannot
     * be read as a number, throws and makes loadSalesReports fall back to its default list.
     */
    fun parseSalesJsonArray(arr: JSONArray): List<SalesReport> {
        val list = ArrayList<SalesReport>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                SalesReport(
                    id = o.getString("id"),
                    promotorName = o.getString("promotorName"),
                    productName = o.getString("productName"),
                    qtySold = o.getInt("qtySold"),
                    totalAmountRp = o.getLong("totalAmountRp"),
                    timestamp = o.getString("timestamp"),
                    verifiedByHeadStore = o.optBoolean("verifiedByHeadStore", false)
                )
            )
        }
        return list
    }

    fun saveSalesReports(reports: List<SalesReport>) {
        // Replaces all stored sales reports at once.
        prefs.edit().putString("saved_sales", salesToJsonArray(reports).toString()).apply()
    }

    fun loadSalesReports(defaultReports: List<SalesReport> = emptyList()): List<SalesReport> {
        // Returns the caller's default on a missing key or when any single report fails to parse.
        val json = prefs.getString("saved_sales", null) ?: return defaultReports
        return try {
            parseSalesJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultReports
        }
    }

    // --- FOLLOW UP LEADS ---
    fun leadsToJsonArray(leads: List<FollowUpLead>): JSONArray {
        // The assigned role and status are written by enum name. A missing lastFollowUpAt is
        // written as an empty string.
        val arr = JSONArray()
        for (l in leads) {
            val obj = JSONObject()
            obj.put("id", l.id)
            obj.put("customerName", l.customerName)
            obj.put("whatsappNumber", l.whatsappNumber)
            obj.put("productInterest", l.productInterest)
            obj.put("assignedToName", l.assignedToName)
            obj.put("assignedRole", l.assignedRole.name)
            obj.put("instructionFromHeadStore", l.instructionFromHeadStore)
            obj.put("messageTemplate", l.messageTemplate)
            obj.put("status", l.status.name)
            obj.put("lastFollowUpAt", l.lastFollowUpAt ?: "")
            arr.put(obj)
        }
        return arr
    }

    /**
     * All text fields except lastFollowUpAt are required. An unknown assignedRole falls back to
     * PROMOTOR and an unknown status to BELUM_DIFOLLOWUP, so changes to enum names degrade to
     * these defaults instead of losing the list.
     */
    fun parseLeadsJsonArray(arr: JSONArray): List<FollowUpLead> {
        val list = ArrayList<FollowUpLead>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                FollowUpLead(
                    id = o.getString("id"),
                    customerName = o.getString("customerName"),
                    whatsappNumber = o.getString("whatsappNumber"),
                    productInterest = o.getString("productInterest"),
                    assignedToName = o.getString("assignedToName"),
                    assignedRole = runCatching { UserRole.valueOf(o.optString("assignedRole", UserRole.PROMOTOR.name)) }
                        .getOrDefault(UserRole.PROMOTOR),
                    instructionFromHeadStore = o.getString("instructionFromHeadStore"),
                    messageTemplate = o.getString("messageTemplate"),
                    status = runCatching { FollowUpStatus.valueOf(o.optString("status", FollowUpStatus.BELUM_DIFOLLOWUP.name)) }.getOrDefault(FollowUpStatus.BELUM_DIFOLLOWUP),
                    lastFollowUpAt = o.optString("lastFollowUpAt", "").takeIf { it.isNotBlank() }
                )
            )
        }
        return list
    }

    fun saveFollowUpLeads(leads: List<FollowUpLead>) {
        // Overwrites the stored lead list in one apply().
        prefs.edit().putString("saved_followup_leads", leadsToJsonArray(leads).toString()).apply()
    }

    fun loadFollowUpLeads(defaultLeads: List<FollowUpLead> = emptyList()): List<FollowUpLead> {
        // Returns the caller's default on a missing key or any parse failure.
        val json = prefs.getString("saved_followup_leads", null) ?: return defaultLeads
        return try {
            parseLeadsJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultLeads
        }
    }

    // --- MANAJEMEN TOKO & LOKASI ABSEN (Stores) ---
    
    fun storesToJsonArray(stores: List<Store>): JSONArray {
        // Nullable head-store and supervisor fields are written as empty strings. Coordinates are
        // left out when null, which is how a store without a set location is stored.
        val arr = JSONArray()
        for (s in stores) {
            val obj = JSONObject()
            obj.put("id", s.id)
            obj.put("name", s.name)
            obj.put("address", s.address)
            obj.put("headStoreId", s.headStoreId ?: "")
            obj.put("headStoreName", s.headStoreName ?: "")
            obj.put("supervisorId", s.supervisorId ?: "")
            obj.put("supervisorName", s.supervisorName ?: "")
            s.latitude?.let { obj.put("latitude", it) }
            s.longitude?.let { obj.put("longitude", it) }
            obj.put("radiusMeters", s.radiusMeters)
            arr.put(obj)
        }
        return arr
    }

    /**
     * Only id and name are required. A missing radius loads as 100 metres. Coordinates present as
     * non-numeric text make getDouble throw, and then loadStores returns its default list.
     */
    fun parseStoresJsonArray(arr: JSONArray): List<Store> {
        val list = ArrayList<Store>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val lat = if (o.has("latitude") && !o.isNull("latitude")) o.getDouble("latitude") else null
            val lng = if (o.has("longitude") && !o.isNull("longitude")) o.getDouble("longitude") else null
            list.add(
                Store(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    address = o.optString("address", ""),
                    headStoreId = o.optString("headStoreId", "").takeIf { it.isNotBlank() },
                    headStoreName = o.optString("headStoreName", "").takeIf { it.isNotBlank() },
                    supervisorId = o.optString("supervisorId", "").takeIf { it.isNotBlank() },
                    supervisorName = o.optString("supervisorName", "").takeIf { it.isNotBlank() },
                    latitude = lat,
                    longitude = lng,
                    radiusMeters = o.optInt("radiusMeters", 100)
                )
            )
        }
        return list
    }

    fun saveStores(stores: List<Store>) {
        // Replaces the stored store list with the given one.
        prefs.edit().putString("saved_stores", storesToJsonArray(stores).toString()).apply()
    }

    fun loadStores(defaultStores: List<Store> = emptyList()): List<Store> {
        // Any parse failure, including a bad coordinate value, returns the caller's default.
        val json = prefs.getString("saved_stores", null) ?: return defaultStores
        return try {
            parseStoresJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultStores
        }
    }

    // --- DAFTAR HUKUMAN IKLAN KEPALA TOKO (AdPunishments) ---
    
    fun punishmentsToJsonArray(punishments: List<AdPunishment>): JSONArray {
        // Counts are written as numbers. The status is written by enum name, and a null ad unit
        // code is written as an empty string.
        val arr = JSONArray()
        for (p in punishments) {
            val obj = JSONObject()
            obj.put("id", p.id)
            obj.put("promotorId", p.promotorId)
            obj.put("promotorName", p.promotorName)
            obj.put("headStoreId", p.headStoreId)
            obj.put("headStoreName", p.headStoreName)
            obj.put("storeId", p.storeId ?: "")
            obj.put("storeName", p.storeName ?: "")
            obj.put("violationReason", p.violationReason)
            obj.put("requiredAdCount", p.requiredAdCount)
            obj.put("completedAdCount", p.completedAdCount)
            obj.put("adUnitCode", p.adUnitCode ?: "")
            obj.put("status", p.status.name)
            obj.put("createdAt", p.createdAt)
            arr.put(obj)
        }
        return arr
    }

    /**
     * Only the id, promotor, head-store and violationReason fields are required. Missing counts
     * load as 3 required and 0 completed, so an old record without counts starts as three ads
     * still owed. An unknown status falls back to BELUM_SELESAI.
     */
    fun parsePunishmentsJsonArray(arr: JSONArray): List<AdPunishment> {
        val list = ArrayList<AdPunishment>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                AdPunishment(
                    id = o.getString("id"),
                    promotorId = o.getString("promotorId"),
                    promotorName = o.getString("promotorName"),
                    headStoreId = o.getString("headStoreId"),
                    headStoreName = o.getString("headStoreName"),
                    storeId = o.optString("storeId", "").takeIf { it.isNotBlank() },
                    storeName = o.optString("storeName", "").takeIf { it.isNotBlank() },
                    violationReason = o.getString("violationReason"),
                    requiredAdCount = o.optInt("requiredAdCount", 3),
                    completedAdCount = o.optInt("completedAdCount", 0),
                    adUnitCode = o.optString("adUnitCode", "").takeIf { it.isNotBlank() },
                    status = runCatching { PunishmentStatus.valueOf(o.optString("status", PunishmentStatus.BELUM_SELESAI.name)) }.getOrDefault(PunishmentStatus.BELUM_SELESAI),
                    createdAt = o.optString("createdAt", "")
                )
            )
        }
        return list
    }

    fun savePunishments(punishments: List<AdPunishment>) {
        // Replaces the whole stored punishment list.
        prefs.edit().putString("saved_punishments", punishmentsToJsonArray(punishments).toString()).apply()
    }

    fun loadPunishments(defaultPunishments: List<AdPunishment> = emptyList()): List<AdPunishment> {
        // Returns the caller's default when the key is missing or any entry fails to parse.
        val json = prefs.getString("saved_punishments", null) ?: return defaultPunishments
        return try {
            parsePunishmentsJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultPunishments
        }
    }

    // --- RIWAYAT CHANGELOG APLIKASI (App Changelogs) ---
    
    fun changelogToJsonArray(items: List<AppChangelogItem>): JSONArray {
        // The list of changes is written as a nested JSON array of strings, keeping its order.
        val arr = JSONArray()
        for (item in items) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("versionCode", item.versionCode)
            obj.put("versionName", item.versionName)
            obj.put("releaseDate", item.releaseDate)
            obj.put("title", item.title)
            val changesArr = JSONArray()
            for (change in item.changes) {
                changesArr.put(change)
            }
            obj.put("changes", changesArr)
            obj.put("author", item.author)
            obj.put("isCurrentVersion", item.isCurrentVersion)
            obj.put("downloadUrl", item.downloadUrl)
            obj.put("isMandatory", item.isMandatory)
            arr.put(obj)
        }
        return arr
    }

    /**
     * id, versionCode, versionName, releaseDate and title are required. A missing changes array
     * gives an empty list. author, downloadUrl and the two flags fall back to the literal defaults
     * shown.
     */
    fun parseChangelogJsonArray(arr: JSONArray): List<AppChangelogItem> {
        val list = ArrayList<AppChangelogItem>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val changes = ArrayList<String>()
            val changesArr = o.optJSONArray("changes")
            if (changesArr != null) {
                for (j in 0 until changesArr.length()) {
                    changes.add(changesArr.getString(j))
                }
            }
            list.add(
                AppChangelogItem(
                    id = o.getString("id"),
                    versionCode = o.getInt("versionCode"),
                    versionName = o.getString("versionName"),
                    releaseDate = o.getString("releaseDate"),
                    title = o.getString("title"),
                    changes = changes,
                    author = o.optString("author", "IT Development Team"),
                    isCurrentVersion = o.optBoolean("isCurrentVersion", false),
                    downloadUrl = o.optString("downloadUrl", ""),
                    isMandatory = o.optBoolean("isMandatory", false)
                )
            )
        }
        return list
    }

    fun saveChangelog(items: List<AppChangelogItem>) {
        // Replaces the stored changelog entirely.
        prefs.edit().putString("saved_app_changelog", changelogToJsonArray(items).toString()).apply()
    }

    fun loadChangelog(defaultChangelog: List<AppChangelogItem> = emptyList()): List<AppChangelogItem> {
        // Returns the caller's default changelog on a missing key or any parse failure.
        val json = prefs.getString("saved_app_changelog", null) ?: return defaultChangelog
        return try {
            parseChangelogJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultChangelog
        }
    }

    /**
     * paymentType is written by name, or as an empty string when null. purchasePrice is left out
     * entirely when null, so the parser can tell "no price" apart from a price of 0.
     */
    fun customerEntriesToJsonArray(items: List<PromotorCustomerEntry>): JSONArray {
        val arr = JSONArray()
        for (item in items) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("promotorId", item.promotorId)
            obj.put("promotorName", item.promotorName)
            obj.put("storeId", item.storeId ?: "")
            obj.put("storeName", item.storeName ?: "")
            obj.put("entryType", item.entryType.name)
            obj.put("customerName", item.customerName)
            obj.put("customerPhone", item.customerPhone)
            obj.put("reason", item.reason ?: "")
            obj.put("paymentType", item.paymentType?.name ?: "")
            obj.put("leasingName", item.leasingName ?: "")
            item.purchasePrice?.let { obj.put("purchasePrice", it) }
            obj.put("timestamp", item.timestamp)
            arr.put(obj)
        }
        return arr
    }

    /**
     * Only id is required. Every other text field defaults to an empty string or null, so a partly
     * filled entry still loads.
     */
    fun parseCustomerEntriesJsonArray(arr: JSONArray): List<PromotorCustomerEntry> {
        val list = ArrayList<PromotorCustomerEntry>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // An unknown or missing entry type falls back to TANYA_TANYA rather than failing the
            // parse.
            val entryType = runCatching { CustomerEntryType.valueOf(o.optString("entryType", CustomerEntryType.TANYA_TANYA.name)) }
                .getOrDefault(CustomerEntryType.TANYA_TANYA)
            // A blank payment type gives null. An unknown name also gives null through getOrNull,
            // unlike the other enums here, which fall back to a default value.
            val paymentTypeText = o.optString("paymentType", "")
            val paymentType = if (paymentTypeText.isNotBlank()) {
                runCatching { PaymentType.valueOf(paymentTypeText) }.getOrNull()
            } else null
            // A price present as non-numeric text makes optLong return 0, not null.
            val purchasePrice = if (o.has("purchasePrice") && !o.isNull("purchasePrice")) o.optLong("purchasePrice") else null
            list.add(
                PromotorCustomerEntry(
                    id = o.getString("id"),
                    promotorId = o.optString("promotorId", ""),
                    promotorName = o.optString("promotorName", ""),
                    storeId = o.optString("storeId", "").takeIf { it.isNotBlank() },
                    storeName = o.optString("storeName", "").takeIf { it.isNotBlank() },
                    entryType = entryType,
                    customerName = o.optString("customerName", ""),
                    customerPhone = o.optString("customerPhone", ""),
                    reason = o.optString("reason", "").takeIf { it.isNotBlank() },
                    paymentType = paymentType,
                    leasingName = o.optString("leasingName", "").takeIf { it.isNotBlank() },
                    purchasePrice = purchasePrice,
                    timestamp = o.optString("timestamp", "")
                )
            )
        }
        return list
    }

    fun saveCustomerEntries(items: List<PromotorCustomerEntry>) {
        // Replaces all stored customer entries at once.
        prefs.edit().putString("saved_promotor_customer_entries", customerEntriesToJsonArray(items).toString()).apply()
    }

    fun loadCustomerEntries(defaultEntries: List<PromotorCustomerEntry> = emptyList()): List<PromotorCustomerEntry> {
        // Returns the caller's default on a missing key or any parse failure.
        val json = prefs.getString("saved_promotor_customer_entries", null) ?: return defaultEntries
        return try {
            parseCustomerEntriesJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultEntries
        }
    }

    // --- CHAT KANTOR INTERNAL ---
    
    fun chatMessagesToJsonArray(messages: List<ChatMessage>): JSONArray {
        // Both the display timestamp string and timestampMillis are written, so that the parser
        // can restore the numeric time exactly.
        val arr = JSONArray()
        for (msg in messages) {
            val obj = JSONObject()
            obj.put("id", msg.id)
            obj.put("senderId", msg.senderId)
            obj.put("senderName", msg.senderName)
            obj.put("senderRole", msg.senderRole.name)
            obj.put("receiverId", msg.receiverId)
            obj.put("receiverName", msg.receiverName)
            obj.put("messageText", msg.messageText)
            obj.put("timestamp", msg.timestamp)
            obj.put("timestampMillis", msg.timestampMillis)
            obj.put("isRead", msg.isRead)
            arr.put(obj)
        }
        return arr
    }

    /**
     * All text fields are required. A missing or unknown senderRole falls back to STAFF, because
     * getString throws inside runCatching. A missing timestampMillis takes the current time during
     * the parse, so such a message gets a new, later time on each load.
     */
    fun parseChatMessagesJsonArray(arr: JSONArray): List<ChatMessage> {
        val list = ArrayList<ChatMessage>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                ChatMessage(
                    id = o.getString("id"),
                    senderId = o.getString("senderId"),
                    senderName = o.getString("senderName"),
                    senderRole = runCatching { UserRole.valueOf(o.getString("senderRole")) }.getOrDefault(UserRole.STAFF),
                    receiverId = o.getString("receiverId"),
                    receiverName = o.getString("receiverName"),
                    messageText = o.getString("messageText"),
                    timestamp = o.getString("timestamp"),
                    timestampMillis = o.optLong("timestampMillis", System.currentTimeMillis()),
                    isRead = o.optBoolean("isRead", false)
                )
            )
        }
        return list
    }

    fun saveChatMessages(messages: List<ChatMessage>) {
        // Replaces the stored chat history with the given list.
        prefs.edit().putString("saved_chat_messages", chatMessagesToJsonArray(messages).toString()).apply()
    }

    fun loadChatMessages(defaultList: List<ChatMessage> = emptyList()): List<ChatMessage> {
        // Returns the caller's default list when nothing is stored or parsing fails.
        val json = prefs.getString("saved_chat_messages", null) ?: return defaultList
        return try {
            parseChatMessagesJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultList
        }
    }

    // --- IN-APP CALL ---

    @Throws(JSONException::class)
    fun callSessionToJsonObject(session: InAppCallSession): JSONObject {
        // Builds a single object, not an array, because only one active call session is kept.
        val obj = JSONObject()
        obj.put("id", session.id)
        obj.put("callerId", session.callerId)
        obj.put("callerName", session.callerName)
        obj.put("callerRole", session.callerRole.name)
        obj.put("receiverId", session.receiverId)
        obj.put("receiverName", session.receiverName)
        obj.put("receiverRole", session.receiverRole.name)
        obj.put("status", session.status.name)
        obj.put("startTime", session.startTime)
        obj.put("durationSeconds", session.durationSeconds)
        obj.put("channelId", session.channelId)
        return obj
    }

    /**
     * Returns null when the key is absent, when the stored text is not valid JSON, or when a
     * required field is missing. Within this class, the key is written and removed only by
     * importDatabaseStateJson.
     */
    fun loadActiveCallSession(): InAppCallSession? = prefs.getString("saved_active_call_session", null)
        ?.let { runCatching { parseCallSessionJsonObject(JSONObject(it)) }.getOrNull() }

    /**
     * id, caller and receiver ids and names are required, and a missing one throws. Missing or
     * unknown roles fall back to STAFF and an unknown status to RINGING. startTime and channelId
     * default to empty strings and the duration to 0.
     */
    fun parseCallSessionJsonObject(obj: JSONObject): InAppCallSession {
        return InAppCallSession(
            id = obj.getString("id"),
            callerId = obj.getString("callerId"),
            callerName = obj.getString("callerName"),
            callerRole = runCatching { UserRole.valueOf(obj.getString("callerRole")) }.getOrDefault(UserRole.STAFF),
            receiverId = obj.getString("receiverId"),
            receiverName = obj.getString("receiverName"),
            receiverRole = runCatching { UserRole.valueOf(obj.getString("receiverRole")) }.getOrDefault(UserRole.STAFF),
            status = runCatching { CallStatus.valueOf(obj.optString("status", CallStatus.RINGING.name)) }.getOrDefault(CallStatus.RINGING),
            startTime = obj.optString("startTime", ""),
            durationSeconds = obj.optInt("durationSeconds", 0),
            channelId = obj.optString("channelId", "")
        )
    }

    // --- MANAJEMEN SHIFT & JADWAL KERJA ---

    fun masterShiftsToJsonArray(shifts: List<MasterShift>): JSONArray {
        // A null storeId is written as an empty string, which the parser reads back as null.
        val arr = JSONArray()
        for (shift in shifts) {
            val obj = JSONObject()
            obj.put("id", shift.id)
            obj.put("name", shift.name)
            obj.put("startTime", shift.startTime)
            obj.put("endTime", shift.endTime)
            obj.put("storeId", shift.storeId ?: "")
            obj.put("description", shift.description)
            arr.put(obj)
        }
        return arr
    }

    /**
     * id, name, startTime and endTime are required. description defaults to an empty string.
     */
    fun parseMasterShiftsJsonArray(arr: JSONArray): List<MasterShift> {
        val list = ArrayList<MasterShift>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                MasterShift(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    startTime = o.getString("startTime"),
                    endTime = o.getString("endTime"),
                    storeId = o.optString("storeId", "").takeIf { it.isNotBlank() },
                    description = o.optString("description", "")
                )
            )
        }
        return list
    }

    fun saveMasterShifts(shifts: List<MasterShift>) {
        // Replaces the stored shift list.
        prefs.edit().putString("saved_master_shifts", masterShiftsToJsonArray(shifts).toString()).apply()
    }

    fun loadMasterShifts(defaultShifts: List<MasterShift> = emptyList()): List<MasterShift> {
        // Returns the caller's default on a missing key or any parse failure.
        val json = prefs.getString("saved_master_shifts", null) ?: return defaultShifts
        return try {
            parseMasterShiftsJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultShifts
        }
    }

    /**
     * A null shiftId, as for an off day, is written as an empty string. The shift name and times
     * are copied into each schedule entry.
     */
    fun staffSchedulesToJsonArray(schedules: List<StaffSchedule>): JSONArray {
        val arr = JSONArray()
        for (sched in schedules) {
            val obj = JSONObject()
            obj.put("id", sched.id)
            obj.put("userId", sched.userId)
            obj.put("userName", sched.userName)
            obj.put("date", sched.date)
            obj.put("dayOfWeek", sched.dayOfWeek)
            obj.put("isOffDay", sched.isOffDay)
            obj.put("shiftId", sched.shiftId ?: "")
            obj.put("shiftName", sched.shiftName)
            obj.put("startTime", sched.startTime)
            obj.put("endTime", sched.endTime)
            obj.put("notes", sched.notes)
            arr.put(obj)
        }
        return arr
    }

    /**
     * id, userId, userName and date are required. All other fields are optional, and isOffDay
     * defaults to false.
     */
    fun parseStaffSchedulesJsonArray(arr: JSONArray): List<StaffSchedule> {
        val list = ArrayList<StaffSchedule>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                StaffSchedule(
                    id = o.getString("id"),
                    userId = o.getString("userId"),
                    userName = o.getString("userName"),
                    date = o.getString("date"),
                    dayOfWeek = o.optString("dayOfWeek", ""),
                    isOffDay = o.optBoolean("isOffDay", false),
                    shiftId = o.optString("shiftId", "").takeIf { it.isNotBlank() },
                    shiftName = o.optString("shiftName", ""),
                    startTime = o.optString("startTime", ""),
                    endTime = o.optString("endTime", ""),
                    notes = o.optString("notes", "")
                )
            )
        }
        return list
    }

    fun saveStaffSchedules(schedules: List<StaffSchedule>) {
        // Replaces every stored schedule at once.
        prefs.edit().putString("saved_staff_schedules", staffSchedulesToJsonArray(schedules).toString()).apply()
    }

    fun loadStaffSchedules(defaultList: List<StaffSchedule> = emptyList()): List<StaffSchedule> {
        // Returns the caller's default list on a missing key or any parse failure.
        val json = prefs.getString("saved_staff_schedules", null) ?: return defaultList
        return try {
            parseStaffSchedulesJsonArray(JSONArray(json))
        } catch (e: Exception) {
            defaultList
        }
    }

    /**
     * Once this key has been written, the explicit choice wins over device detection in
     * isTabletServerEnabled. It also changes which default URL loadServerUrl returns.
     */
    fun saveIsTabletServerEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("is_tablet_server_enabled", enabled).apply()
    }

    /**
     * When the key has never been written, the result comes from isInfinixTabletServerDevice on
     * every call. When the key exists, its stored value is returned, and the getBoolean default is
     * not used.
     */
    fun isTabletServerEnabled(): Boolean {
        return if (prefs.contains("is_tablet_server_enabled")) {
            prefs.getBoolean("is_tablet_server_enabled", isInfinixTabletServerDevice())
        } else {
            isInfinixTabletServerDevice()
        }
    }

    // --- EKSPOR/IMPOR STATE DATABASE ---

    @Throws(JSONException::class)
    fun exportDatabaseStateJson(): String {
        // The lock keeps an import or live-location update from rewriting keys halfway through the
        // export. It does not cover the per-list save and load methods when they are called
        // directly. Each load here falls back to an empty list, so every section is present in the
        // output even when nothing is stored.
        synchronized(dbLock) {
            val root = JSONObject()
            root.put("users", usersToJsonArray(loadUsers()))
            root.put("tasks", tasksToJsonArray(loadTasks()))
            root.put("attendance", attendanceToJsonArray(loadAttendance()))
            root.put("leaves", leavesToJsonArray(loadLeaveRequests()))
            root.put("sales", salesToJsonArray(loadSalesReports()))
            root.put("followUpLeads", leadsToJsonArray(loadFollowUpLeads()))
            root.put("stores", storesToJsonArray(loadStores()))
            root.put("punishments", punishmentsToJsonArray(loadPunishments()))
            root.put("changelogs", changelogToJsonArray(loadChangelog()))
            root.put("internLogbooks", internLogbooksToJsonArray(loadInternLogbooks()))
            root.put("customerEntries", customerEntriesToJsonArray(loadCustomerEntries()))
            root.put("chatMessages", chatMessagesToJsonArray(loadChatMessages()))
            root.put("masterShifts", masterShiftsToJsonArray(loadMasterShifts()))
            root.put("staffSchedules", staffSchedulesToJsonArray(loadStaffSchedules()))
            root.put("storeStocks", storeStocksToJsonArray(loadStoreStocks()))
            // The stored call session is embedded as a nested object so that importers receive it
            // as JSON, not as a quoted string.
            val activeCall = prefs.getString("saved_active_call_session", null)
            if (!activeCall.isNullOrBlank()) {
                try {
                    root.put("activeCallSession", JSONObject(activeCall))
                } catch (e: Exception) {
                    // A stored session that is not valid JSON is exported as JSON null, which an
                    // import then treats as "no active call" and removes.
                    root.put("activeCallSession", JSONObject.NULL)
                }
            } else {
                root.put("activeCallSession", JSONObject.NULL)
            }
            // The timestamp uses the device's local time zone and default locale, at second
            // precision.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            root.put("updatedAt", sdf.format(Date()))
            return root.toString()
        }
    }

    /**
     * Each key present in the document fully replaces that stored list, and a key that is absent
     * leaves the stored list as it is. The order matters: if one section throws, such as a missing
     * required field or a non-array value, the sections before it stay saved and the ones after it
     * are skipped.
     */
    fun importDatabaseStateJson(jsonString: String) {
        synchronized(dbLock) {
            try {
                val root = JSONObject(jsonString)
                if (root.has("users")) {
                    val arr = root.getJSONArray("users")
                    // An empty users array is ignored, so an import can never clear the user list.
                    // Every other section saves an empty array, which clears that list.
                    if (arr.length() > 0) {
                        saveUsers(parseUsersJsonArray(arr))
                    }
                }
                if (root.has("tasks")) {
                    val arr = root.getJSONArray("tasks")
                    saveTasks(parseTasksJsonArray(arr))
                }
                if (root.has("attendance")) {
                    val arr = root.getJSONArray("attendance")
                    saveAttendance(parseAttendanceJsonArray(arr))
                }
                if (root.has("leaves")) {
                    val arr = root.getJSONArray("leaves")
                    saveLeaveRequests(parseLeavesJsonArray(arr))
                }
                if (root.has("sales")) {
                    val arr = root.getJSONArray("sales")
                    saveSalesReports(parseSalesJsonArray(arr))
                }
                if (root.has("followUpLeads")) {
                    val arr = root.getJSONArray("followUpLeads")
                    saveFollowUpLeads(parseLeadsJsonArray(arr))
                }
                if (root.has("stores")) {
                    val arr = root.getJSONArray("stores")
                    saveStores(parseStoresJsonArray(arr))
                }
                if (root.has("punishments")) {
                    val arr = root.getJSONArray("punishments")
                    savePunishments(parsePunishmentsJsonArray(arr))
                }
                if (root.has("changelogs")) {
                    val arr = root.getJSONArray("changelogs")
                    saveChangelog(parseChangelogJsonArray(arr))
                }
                if (root.has("internLogbooks")) {
                    val arr = root.getJSONArray("internLogbooks")
                    saveInternLogbooks(parseInternLogbooksJsonArray(arr))
                }
                if (root.has("customerEntries")) {
                    val arr = root.getJSONArray("customerEntries")
                    saveCustomerEntries(parseCustomerEntriesJsonArray(arr))
                }
                if (root.has("chatMessages")) {
                    val arr = root.getJSONArray("chatMessages")
                    saveChatMessages(parseChatMessagesJsonArray(arr))
                }
                if (root.has("masterShifts")) {
                    val arr = root.getJSONArray("masterShifts")
                    saveMasterShifts(parseMasterShiftsJsonArray(arr))
                }
                if (root.has("staffSchedules")) {
                    val arr = root.getJSONArray("staffSchedules")
                    saveStaffSchedules(parseStaffSchedulesJsonArray(arr))
                }
                if (root.has("storeStocks")) {
                    val arr = root.getJSONArray("storeStocks")
                    saveStoreStocks(parseStoreStocksJsonArray(arr))
                }
                // optJSONObject returns null for JSON null and for a non-object value. In either
                // case the stored session is removed.
                if (root.has("activeCallSession")) {
                    val objOrNull = root.optJSONObject("activeCallSession")
                    if (objOrNull != null) {
                        prefs.edit().putString("saved_active_call_session", objOrNull.toString()).apply()
                    } else {
                        prefs.edit().remove("saved_active_call_session").apply()
                    }
                }
            } catch (e: Exception) {
                // The error is only printed and not rethrown, so the caller cannot tell a partial
                // or failed import from a complete one.
                e.printStackTrace()
            }
        }
    }

    /**
     * Updates one user's position in place. Missing coordinates become 0.0, not null. The location
     * name falls back to "address" and then to an empty string, and the time falls back to
     * "timestamp". For example, {"userId":"U1","address":"Gate"} stores latitude 0.0, longitude
     * 0.0 and name "Gate" on user U1.
     */
    fun updateLiveLocationFromJson(jsonString: String) {
        synchronized(dbLock) {
            try {
                val root = JSONObject(jsonString)
                val userId = root.optString("userId")
                val lat = root.optDouble("latitude", 0.0)
                val lng = root.optDouble("longitude", 0.0)
                val locName = root.optString("locationName", root.optString("address", ""))
                val time = root.optString("locationTime", root.optString("timestamp", ""))
                // A blank userId, or one that matches no stored user, leaves storage untouched.
                if (userId.isNotBlank()) {
                    // Loading, changing and saving the whole list under dbLock keeps an import
                    // from replacing the users between the read and the write.
                    val usersList = loadUsers().toMutableList()
                    val idx = usersList.indexOfFirst { it.id == userId }
                    if (idx != -1) {
                        // An empty locName or time is stored as an empty string, and
                        // parseUsersJsonArray reads it back as null.
                        usersList[idx] = usersList[idx].copy(
                            latitude = lat,
                            longitude = lng,
                            lastLocationName = locName,
                            lastLocationTime = time
                        )
                        // Saving goes through usersToJsonArray again, where passwords that
                        // PasswordHash.isHashed accepts are written back unchanged.
                        saveUsers(usersList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // --- STOK TOKO ---
    fun storeStocksToJsonArray(items: List<StoreStockItem>): JSONArray {
        // All fields are written every time. Numeric fields stay numbers so the parser's optInt
        // and optLong read them directly.
        val arr = JSONArray()
        for (item in items) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("storeName", item.storeName)
            obj.put("sku", item.sku)
            obj.put("name", item.name)
            obj.put("category", item.category)
            obj.put("qty", item.qty)
            obj.put("minStock", item.minStock)
            obj.put("price", item.price)
            obj.put("lastCheckedBy", item.lastCheckedBy)
            obj.put("lastCheckedAt", item.lastCheckedAt)
            obj.put("updatedAt", item.updatedAt)
            arr.put(obj)
        }
        return arr
    }

    /**
     * Every field is optional, so one incomplete item never fails the whole list. A missing id is
     * made from the item's position, for example "STK-2" for the third entry. Missing quantities
     * load as 0, minStock as 3 and price as 0.
     */
    fun parseStoreStocksJsonArray(arr: JSONArray): List<StoreStockItem> {
        val list = ArrayList<StoreStockItem>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                StoreStockItem(
                    id = o.optString("id", "STK-$i"),
                    storeName = o.optString("storeName", "Toko Pusat"),
                    sku = o.optString("sku", ""),
                    name = o.optString("name", ""),
                    category = o.optString("category", "Umum"),
                    qty = o.optInt("qty", 0),
                    minStock = o.optInt("minStock", 3),
                    price = o.optLong("price", 0L),
                    lastCheckedBy = o.optString("lastCheckedBy", ""),
                    lastCheckedAt = o.optString("lastCheckedAt", ""),
                    updatedAt = o.optString("updatedAt", "")
                )
            )
        }
        return list
    }

    fun saveStoreStocks(items: List<StoreStockItem>) {
        // Replaces the stored stock list with the given items.
        prefs.edit().putString("saved_store_stocks", storeStocksToJsonArray(items).toString()).apply()
    }

    /**
     * Unlike the other loaders, there is no default parameter: both a missing key and a parse
     * failure return an empty list.
     */
    fun loadStoreStocks(): List<StoreStockItem> {
        val json = prefs.getString("saved_store_stocks", null) ?: return emptyList()
        return try {
            parseStoreStocksJsonArray(JSONArray(json))
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * dbLock lives in the companion object, so every AppStorageManager instance in the process
     * synchronizes on the same lock.
     */
    companion object {
        private val dbLock = Any()

        /**
         * Reads three Build strings, with a null turned into an empty string, and returns true
         * when any of them contains the same fragment, ignoring case. isTabletServerEnabled uses
         * this as its fallback when no explicit choice has been saved.
         */
        fun isInfinixTabletServerDevice(): Boolean {
            val model = Build.MODEL ?: ""
            val device = Build.DEVICE ?: ""
            val product = Build.PRODUCT ?: ""
            return model.contains("X1101B", ignoreCase = true) ||
                device.contains("X1101B", ignoreCase = true) ||
                product.contains("X1101B", ignoreCase = true)
        }
    }
}
