/*
 * Tests the staff dashboard flows of MainActivity against a TabletServer seeded before launch:
 * stats, clock-in, clock-out, the attendance calendar and schedule, and the GPS radius screen. The
 * rule chain starts the server first. The world resource then grants runtime permissions and seeds
 * three staff, one store, attendance records and tasks, and only after that is the activity
 * launched. Device position comes from the shadow LocationManager, and selfies come from a camera
 * result answered by the test. Results are read back from the UI and from the server's attendance
 * entries for today's date.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class DashboardTest {
    private val server = TabletServer()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Today's date in the "dd MMMM yyyy" form with Indonesian month names, the form the seeded
     * records use. serverRecord matches today's entry against it.
     */
    private val today = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")).format(Date())

    /** Seeds before the activity starts, so the app's start-up pull can't bring back an older state. */
    private val world = object : ExternalResource() {
        override fun before() {
            // All location, camera, audio and notification permissions are granted before launch,
            // so the app's permission checks pass without prompts.
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS
            )
            // Builds a task for one role with a given status. T1 and T2 target STAFF, one pending
            // and one SELESAI, while T3 targets KASIR.
            val task = { id: String, role: String, status: String ->
                JSONObject().put("id", id).put("title", "Tugas $id").put("description", "-").put("assignedTo", "-")
                    .put("targetRole", role).put("deadline", "-").put("status", status)
            }
            server.seed(
                // STF01 has only an old record; STF02 clocked in 20 minutes ago; STF03 has finished today.
                "users" to JSONArray().put(staff("STF01")).put(staff("STF02")).put(staff("STF03", "offDays" to JSONArray().put("Minggu"))),
                "stores" to JSONArray().put(
                    JSONObject().put("id", "TK1").put("name", "Toko Pusat").put("address", "Jl. Uji 1")
                        .put("latitude", STORE_LAT).put("longitude", STORE_LNG).put("radiusMeters", 100)
                ),
                "attendance" to JSONArray().put(record("ATT1", "STF01", "01 Januari 2020", "17:00:00"))
                    .put(record("ATT2", "STF02", today, null, System.currentTimeMillis() - 20 * 60_000))
                    .put(record("ATT3", "STF03", today, "17:02:00")),
                "tasks" to JSONArray().put(task("T1", "STAFF", "PENDING")).put(task("T2", "STAFF", "SELESAI")).put(task("T3", "KASIR", "PENDING"))
            )
        }
    }

    /**
     * Server, then seeding, then the activity. This order is what lets the seed land before the
     * start-up pull.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(world).around(compose)

    /** A staff member of the store whose shift starts now (Asia/Jakarta), so clock-in is inside its window. */
    private fun staff(id: String, vararg extra: Pair<String, Any>) = TabletServer.user(
        id, "STAFF", "rahasia", "storeId" to "TK1", "storeName" to "Toko Pusat",
        "shift" to "Shift Uji (${SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Jakarta") }.format(Date())} - 23:59)",
        *extra
    )

    /**
     * Every record clocks in at 08:01:00, and clockInTimestamp defaults to now. A null clockOut
     * becomes an empty clockOutTime, the same open form the clock-in test expects the app to push.
     */
    private fun record(id: String, userId: String, date: String, clockOut: String?, clockInTimestamp: Long = System.currentTimeMillis()) =
        JSONObject().put("id", id).put("userId", userId).put("date", date).put("clockInTime", "08:01:00")
            .put("clockOutTime", clockOut ?: "").put("clockInTimestamp", clockInTimestamp)

    /**
     * Enables GPS and delivers one fix with 5 m accuracy at the given point. It uses
     * compose.activity, so it can run only after the activity has started.
     */
    private fun placeDevice(lat: Double, lng: Double) {
        val manager = shadowOf(compose.activity.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 5f })
    }

    /** Opens the camera from the verification dialog and answers it with a photo, as the camera app would. */
    private fun takeSelfie(button: String) {
        compose.onNodeWithText(button).performClick()
        // Lets the click's camera launch finish before the started activity is read.
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        // The next activity started for a result must be the image-capture action. The answer
        // carries an 8x8 bitmap under "data", the extra where a capture without an output file
        // returns its thumbnail.
        val request = activity.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        compose.waitForIdle()
    }

    /**
     * Finds the last server entry for this user dated today, or null when the attendance array is
     * missing or holds no such entry.
     */
    private fun serverRecord(userId: String): JSONObject? {
        val attendance = server.state().optJSONArray("attendance") ?: return null
        return (0 until attendance.length()).map { attendance.getJSONObject(it) }.lastOrNull { it.getString("userId") == userId && it.getString("date") == today }
    }

    @Test
    fun staffReachesDashboardWithProfileStatsAndMenu() {
        compose.logIn("STF01")
        compose.onNodeWithText("Nama STF01").assertExists()
        // These figures match STF01's one attendance record (the old one) and T1, the only pending
        // task aimed at STAFF.
        compose.onNodeWithText("1 Hari").assertExists()
        compose.onNodeWithText("1 Aktif").assertExists()
        compose.openMenu("Validasi GPS")
        compose.onNodeWithText("Validasi Radius GPS").assertExists()
    }

    @Test
    fun clockInAtTheStoreWithSelfieIsSavedAndPushed() {
        compose.logIn("STF01")
        // Places the device exactly on the store, at 0 m and inside its 100 m radius.
        placeDevice(STORE_LAT, STORE_LNG)
        compose.openMenu("Clock In (Masuk) 📍")
        takeSelfie("CATAT ABSEN MASUK (CLOCK IN)")
        compose.onNodeWithText("Kirim Absen Masuk").performClick()

        // waitFor polls until the pushed record appears. The record must carry the store name as
        // its location, a non-empty selfie, and no clock-out time yet.
        TabletServer.waitFor { serverRecord("STF01") != null }
        val pushed = serverRecord("STF01")!!
        assertEquals("Toko Pusat", pushed.getString("clockInLocation"))
        assertTrue(pushed.getString("clockInPhotoBase64").isNotEmpty())
        assertEquals("", pushed.getString("clockOutTime"))
        // Clock-out stays locked while the 10-minute cooldown runs.
        compose.onNodeWithText("Pendinginan Sistem", substring = true).assertExists()
    }

    @Test
    fun clockInFarFromTheStoreIsRefused() {
        compose.logIn("STF01")
        // 0.01 degrees of latitude is about 1,113 m, far outside the 100 m radius, so the toast's
        // distance begins with "11".
        placeDevice(STORE_LAT + 0.01, STORE_LNG)
        compose.openMenu("Clock In (Masuk) 📍")
        takeSelfie("CATAT ABSEN MASUK (CLOCK IN)")
        // The submit button's label changes to say the device is outside the radius, so the button
        // is found by that substring.
        compose.onNodeWithText("Di Luar Radius", substring = true).performClick()

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gagal Absen: Jarak Anda (11"))
        // A refused clock-in must leave no record for STF01 dated today on the server.
        assertNull(serverRecord("STF01"))
    }

    @Test
    fun earlyClockOutAfterTheWarningUpdatesTheRecord() {
        // STF02 clocked in 20 minutes ago, past the 10-minute cooldown, and the shift runs to
        // 23:59. Leaving now is therefore early, and the app first warns with "Pulang Lebih
        // Awal?".
        compose.logIn("STF02")
        placeDevice(STORE_LAT, STORE_LNG)
        compose.openMenu("Clock Out (Pulang) ⌚")
        compose.onNodeWithText("Pulang Lebih Awal?").assertExists()
        compose.onNodeWithText("Tetap Pulang").performClick()
        takeSelfie("CATAT ABSEN PULANG (CLOCK OUT)")
        compose.onNodeWithText("Kirim Absen Pulang").performClick()

        // The existing record, ATT2, gets the clock-out time, the early-departure flag and a
        // photo; no new record is added.
        TabletServer.waitFor { serverRecord("STF02")?.optString("clockOutTime").orEmpty().isNotEmpty() }
        val pushed = serverRecord("STF02")!!
        assertEquals("ATT2", pushed.getString("id"))
        assertTrue(pushed.getBoolean("isEarlyDeparture"))
        assertTrue(pushed.getString("clockOutPhotoBase64").isNotEmpty())
        compose.onNodeWithText("Absensi Mandiri hari ini telah rampung", substring = true).assertExists()
    }

    @Test
    fun calendarShowsTheDayAndScheduleShowsTheWeek() {
        compose.logIn("STF03")
        compose.openMenu("Kehadiran")
        // Taps today's day number. STF03's record for today has both times, so the day shows as
        // complete with 08:01:00 - 17:02:00.
        compose.onNodeWithText("${Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}").performClick()
        compose.onNodeWithText("HADIR LENGKAP").assertExists()
        compose.onNodeWithText("08:01:00 - 17:02:00", substring = true).assertExists()
        compose.onNodeWithText("Tutup").performClick()

        // The week view marks today and exactly one OFF day, STF03's single offDays entry.
        compose.onNodeWithText("Lihat Detail").performClick()
        compose.onNodeWithText("TODAY").assertExists()
        compose.onAllNodesWithText("OFF").assertCountEquals(1)
    }

    @Test
    fun gpsScreenShowsInsideThenOutsideAfterSimulating() {
        compose.logIn("STF01")
        placeDevice(STORE_LAT, STORE_LNG)
        compose.openMenu("Radius GPS")
        compose.onNodeWithText("Staf Berada di Dalam Area Toko").assertExists()
        // The measured distance is 0 m against the store's 100 m limit.
        compose.onNodeWithText("Jarak Terukur: 0 Meter (Maksimal: 100m)").assertExists()
        // The simulate button switches the screen to the outside warning without the test moving
        // the device's location.
        compose.onNodeWithText("Simulasi di Luar").performScrollTo().performClick()
        compose.onNodeWithText("Peringatan: Di Luar Radius Toko").assertExists()
    }

    /**
     * The store's coordinates, shared by the seeded store and by placeDevice. Offsets from them
     * set how far the device is from the store.
     */
    private companion object {
        const val STORE_LAT = -6.9
        const val STORE_LNG = 109.6
    }
}
