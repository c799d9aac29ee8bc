/*
 * Tests the attendance history, delete options and export screens of MainActivity against a
 * TabletServer seeded before launch. The seed holds an admin and two staff, their attendance in
 * last month and in another month of the same year, an approved leave, a sale and a customer
 * entry. All dates are computed from the current calendar, so both months exist whatever day the
 * tests run. Exported files are read back from the app's external "exports" folder, and shared
 * files from the chooser intent the activity starts. .xlsx sheets are checked by matching regexes
 * over the first worksheet's XML.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
// Tall enough for the dashboard and a whole month's list without scrolling.
@Config(qualifiers = "w420dp-h2400dp")
class HistoryTest {
    private val server = TabletServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    // Last month holds A3, A4 (ANI, late) and B3 (BUDI); another month of the same year holds AO and
    // BO. ANI has Sundays off and an approved leave on the 10th and 11th of last month.
    private val now = Calendar.getInstance()
    /**
     * Cloning leaves now unchanged. prev is one month back, so a January run gives December of the
     * previous year, and prevYear follows it.
     */
    private val prev = (now.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
    private val prevYear = prev.get(Calendar.YEAR)
    /**
     * Calendar months are 0-based, so adding 1 gives 1 to 12, the form record() and date() take.
     */
    private val prevMonth = prev.get(Calendar.MONTH) + 1
    /**
     * Any month of prevYear other than prevMonth: January, or February when last month is January.
     */
    private val otherMonth = if (prevMonth == 1) 2 else 1
    /**
     * Last month's Indonesian name, used in the month label, record dates, the leave range and
     * export file names.
     */
    private val monthName = SimpleDateFormat("MMMM", Locale("id", "ID")).format(prev.time)
    private val prevLabel = "$monthName $prevYear"
    /**
     * Builds a zero-padded day, the Indonesian month name and prevYear; for example, day 3 of
     * month 1 gives "03 Januari <prevYear>". clear() empties every field so that set() yields that
     * month's first day.
     */
    private fun date(month: Int, day: Int) = "%02d %s %d".format(day, SimpleDateFormat("MMMM", Locale("id", "ID"))
        .format(Calendar.getInstance().apply { clear(); set(prevYear, month - 1, 1) }.time), prevYear)

    /**
     * Every record clocks out at 17:00. Status defaults to "TEPAT WAKTU" and the photo to empty,
     * and clockInTimestamp uses the same year, month and day plus the HH:mm time.
     */
    private fun record(id: String, user: String, month: Int, day: Int, time: String, status: String = "TEPAT WAKTU", photo: String = "") =
        JSONObject().put("id", id).put("userId", user).put("userName", "Nama $user").put("date", date(month, day))
            .put("clockInTime", time).put("clockOutTime", "17:00").put("attendanceStatus", status).put("clockInPhotoBase64", photo)
            .put("clockInTimestamp", Calendar.getInstance().apply {
                // take(2) and takeLast(2) read the hour and minute from an HH:mm string; "08:30"
                // gives 8 and 30.
                clear(); set(prevYear, month - 1, day, time.take(2).toInt(), time.takeLast(2).toInt())
            }.timeInMillis)

    // Seeds the tablet server (and grants the app's permissions) before the app starts.
    private val seed = object : ExternalResource() {
        override fun before() {
            // FileProvider keeps its roots in a static cache, which outlives this test's own
            // external-files folder when the sandbox is reused.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS
            )
            // A3 is the only record with a photo, A4 is the only late one, and the leave covers
            // days 10 and 11 of last month. The sale and customer entry feed the CSV and customer
            // exports.
            server.seed(
                "users" to JSONArray().put(TabletServer.user("ADM01", "ADMIN"))
                    .put(TabletServer.user("ANI", "STAFF", "rahasia", "offDays" to JSONArray().put("Minggu")))
                    .put(TabletServer.user("BUDI", "STAFF")),
                "attendance" to JSONArray()
                    .put(record("A3", "ANI", prevMonth, 3, "08:00", photo = PNG))
                    .put(record("A4", "ANI", prevMonth, 4, "08:30", "TERLAMBAT"))
                    .put(record("B3", "BUDI", prevMonth, 3, "07:50"))
                    .put(record("AO", "ANI", otherMonth, 1, "08:00"))
                    .put(record("BO", "BUDI", otherMonth, 1, "08:00")),
                "leaves" to JSONArray().put(
                    JSONObject().put("id", "LV1").put("staffId", "ANI").put("staffName", "Nama ANI").put("department", "Toko")
                        .put("type", "Cuti").put("dateRange", "10 - 11 $monthName $prevYear").put("reason", "Keluarga").put("status", "DISETUJUI")
                ),
                "sales" to JSONArray().put(
                    JSONObject().put("id", "SL1").put("promotorName", "Nama ANI").put("productName", "Kulkas Dua Pintu")
                        .put("qtySold", 2).put("totalAmountRp", 9000000).put("timestamp", "01/01 10:00").put("verifiedByHeadStore", true)
                ),
                "customerEntries" to JSONArray().put(
                    JSONObject().put("id", "CE1").put("promotorId", "ANI").put("promotorName", "Nama ANI").put("entryType", "BELI")
                        .put("customerName", "Pak Sutrisno").put("customerPhone", "0812000111").put("paymentType", "CASH")
                        .put("purchasePrice", 4500000).put("timestamp", "01/01 10:00")
                )
            )
        }
    }

    /**
     * Server, then seeding, then the activity, so the app's first pull already sees the seeded
     * state.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(seed).around(compose)

    // logIn returns as soon as "MASUK" turns into "MEMPROSES...", so this waits for the dashboard.
    private fun open(tile: String, user: String = "ADM01") {
        compose.logIn(user)
        // Waits for the tile to exist before clicking it, because logIn can return while the
        // dashboard is still loading.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(tile)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(tile).performClick()
    }

    /**
     * One tap on "Bulan sebelumnya" must land on prevLabel. The assertion confirms this before a
     * test relies on last month's data.
     */
    private fun openHistoryOfLastMonth(user: String = "ADM01") {
        open("Riwayat Absen", user)
        compose.onNodeWithContentDescription("Bulan sebelumnya").performClick()
        compose.onNodeWithText(prevLabel).assertExists()
    }

    /**
     * Whole id sets from the server, compared exactly so that each delete's full effect is
     * checked.
     */
    private fun attendanceIds() = server.state().getJSONArray("attendance").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") }.toSet() }
    private fun userIds() = server.state().getJSONArray("users").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") }.toSet() }
    /**
     * The one file in the exports folder whose name starts with prefix. single() fails if there is
     * none or more than one.
     */
    private fun exported(prefix: String) = File(compose.activity.getExternalFilesDir(null), "exports").listFiles()!!.single { it.name.startsWith(prefix) }
    /**
     * Reads the chooser the activity last started and returns the URIs inside its wrapped intent:
     * the EXTRA_STREAM list for ACTION_SEND_MULTIPLE, otherwise the single EXTRA_STREAM.
     * nextStartedActivity takes the intent off the queue, so each export is followed by exactly
     * one call.
     */
    private fun sharedUris(): List<Uri> {
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        return if (send.action == Intent.ACTION_SEND_MULTIPLE) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        else listOf(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)
    }

    // Cells of each row of the first sheet of an .xlsx file.
    private fun xlsxRows(file: File): List<List<String>> = ZipFile(file).use { zip ->
        val xml = zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).bufferedReader().readText()
        // Each <row> yields its cells in order. A cell matches either <t> or <v>, so only one
        // group is non-empty, and joining both groups gives its text.
        Regex("<row>(.*?)</row>").findAll(xml).map { row ->
            Regex("<t>(.*?)</t>|<v>(.*?)</v>").findAll(row.groupValues[1]).map { it.groupValues[1] + it.groupValues[2] }.toList()
        }.toList()
    }

    @Test
    fun historyShowsTheChosenMonthWithTotalsRecapAndSelfie() {
        openHistoryOfLastMonth()
        // Number of days in last month, for example 30 or 31.
        val days = prev.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Counts last month's Sundays, ANI's off day, except days 3, 4, 10 and 11, which already
        // hold records or leave.
        val sundays = (1..days).count { d ->
            d !in setOf(3, 4, 10, 11) && Calendar.getInstance().apply { clear(); set(prevYear, prevMonth - 1, d) }.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        }
        // Finds one node holding both the label and its count, such as TEPAT WAKTU with 2 for A3
        // and B3.
        fun total(label: String, value: Int) = compose.onNode(hasText(label) and hasText("$value")).assertExists()
        total("TEPAT WAKTU", 2)
        total("TERLAMBAT", 1)
        total("IZIN / CUTI", 2)
        total("LIBUR", sundays)
        // ANI's recap: on time on the 3rd, late on the 4th, two leave days, the free Sundays, and
        // every other day Alpha. For example, 31 − 4 − 4 = 23 in a 31-day month with four such
        // Sundays.
        compose.onNodeWithText("Tepat 1 • Telat 1 • Izin 2 • Libur $sundays • Alpha ${days - 4 - sundays}").assertExists()
        compose.onNodeWithText("Hadir: 2 hr").assertExists()

        // Newest first, each with its status.
        val order = compose.onAllNodesWithContentDescription("Hapus log", substring = true).fetchSemanticsNodes()
            .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.ContentDescription].single() }
        assertEquals(listOf("Hapus log Nama ANI ${date(prevMonth, 4)}", "Hapus log Nama ANI ${date(prevMonth, 3)}", "Hapus log Nama BUDI ${date(prevMonth, 3)}"), order)
        // Each status badge sits beside its own row's delete button: TERLAMBAT by A4 and TEPAT
        // WAKTU by A3.
        compose.onNode(hasText("TERLAMBAT") and hasAnySibling(hasContentDescription(order[0]))).assertExists()
        compose.onNode(hasText("TEPAT WAKTU") and hasAnySibling(hasContentDescription(order[1]))).assertExists()

        // Only A3 has a photo, so only its line carries the camera mark. Tapping it opens the
        // clock-in photo with ANI's name and time, and "Tutup" closes it.
        compose.onNodeWithText("Masuk 08:00 📷").performClick()
        compose.onNodeWithText("Foto Masuk (Clock In)").assertExists()
        compose.onNodeWithText("Nama ANI • 08:00").assertExists()
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithText("Foto Masuk (Clock In)").assertDoesNotExist()
    }

    @Test
    fun restrictedStaffSeeOnlyTheirOwnAndCannotDelete() {
        // Logged in as ANI, the screen shows ANI's two days, none of BUDI's lines, and no delete
        // buttons at all.
        openHistoryOfLastMonth("ANI")
        compose.onNodeWithText("Hadir: 2 hr").assertExists()
        compose.onNodeWithText("Nama BUDI").assertDoesNotExist()
        compose.onNodeWithText("Masuk 07:50").assertDoesNotExist()
        assertTrue(compose.onAllNodesWithContentDescription("Hapus", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun eachDeleteRemovesItsRecordsFromAppAndServer() {
        openHistoryOfLastMonth()
        fun deleteUser(name: String, option: String) {
            compose.onNodeWithContentDescription("Hapus data absen $name").performClick()
            compose.onNodeWithText(option).performClick()
        }

        // A single log delete confirmed with "Hapus" removes only A4 on the server.
        compose.onNodeWithContentDescription("Hapus log Nama ANI ${date(prevMonth, 4)}").performClick()
        compose.onNodeWithText("Hapus").performClick()
        TabletServer.waitFor { attendanceIds() == setOf("A3", "B3", "AO", "BO") }
        compose.onNodeWithText("Masuk 08:30").assertDoesNotExist()

        // The month option drops BUDI's record in last month, B3, and keeps BO from the other
        // month.
        deleteUser("Nama BUDI", "Hapus Absen Bulan $prevLabel Saja")
        TabletServer.waitFor { attendanceIds() == setOf("A3", "AO", "BO") }
        compose.onNodeWithText("Masuk 07:50").assertDoesNotExist()

        // "Hapus Semua Riwayat Absen" removes both of ANI's remaining records, A3 and AO, but
        // keeps the account; last month's list is then empty.
        deleteUser("Nama ANI", "Hapus Semua Riwayat Absen")
        TabletServer.waitFor { attendanceIds() == setOf("BO") }
        assertTrue("ANI" in userIds())
        compose.onNodeWithText("Belum ada log absen di bulan $prevLabel").assertExists()

        // The resign option removes BUDI's last record, BO, and the BUDI account as well.
        deleteUser("Nama BUDI", "Hapus Permanen (Resign): Absen & Akun")
        TabletServer.waitFor { attendanceIds().isEmpty() && userIds() == setOf("ADM01", "ANI") }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Nama BUDI")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun monthlyExportWritesOneWorkbookPerMonthAndSharesIt() {
        open("Ekspor Bulanan")
        // Chooses prevYear on the export screen so last month's card is listed.
        compose.onNodeWithText("$prevYear").performClick()

        // Taps only the Excel button inside last month's card, not those of other months.
        compose.onNode(hasContentDescription("Export Excel") and hasAnyAncestor(hasText(prevLabel))).performClick()
        val file = File(compose.activity.getExternalFilesDir(null), "exports/Rekap_Absensi_${monthName}_$prevYear.xlsx")
        assertEquals("Berhasil ekspor ${file.name}!", ShadowToast.getTextOfLatestToast())
        // The one shared URI is the FileProvider content URI for that workbook under "exports".
        assertEquals(listOf("content://com.lannotro.staffcontrol.provider/exports/${file.name}"), sharedUris().map { it.toString() })
        val rows = xlsxRows(file)
        // rows[1] holds the day numbers and totals, so header.indexOf maps a day or a column name
        // to a cell index in any data row.
        val header = rows[1]
        val ani = rows.single { "Nama ANI" in it }
        val budi = rows.single { "Nama BUDI" in it }
        fun cell(row: List<String>, day: Int) = row[header.indexOf("$day")]
        // Expected codes: on-time days give H, the late 4th gives T, and the leave days give I.
        // BUDI's 4th, with no record, gives A, and ANI's Total Hadir is 2.
        assertEquals(listOf("H", "T", "I", "I"), listOf(3, 4, 10, 11).map { cell(ani, it) })
        assertEquals("H", cell(budi, 3))
        assertEquals("A", cell(budi, 4))
        assertEquals("2", ani[header.indexOf("Total Hadir")])

        // Both months with data, shared together.
        compose.onNodeWithText("Pilih Semua").performClick()
        // "Pilih Semua" selects both months with data, last month and otherMonth, which are shared
        // together as two files.
        compose.onNodeWithText("EXPORT 2 BULAN (.XLSX)").performClick()
        assertEquals(2, sharedUris().size)
        // The other month's workbook is written beside the first. BUDI's BO record on day 1 shows
        // as H, read with the same header layout.
        val other = File(file.parentFile, "Rekap_Absensi_${SimpleDateFormat("MMMM", Locale("id", "ID")).format(Calendar.getInstance().apply { clear(); set(prevYear, otherMonth - 1, 1) }.time)}_$prevYear.xlsx")
        assertEquals("H", xlsxRows(other).single { "Nama BUDI" in it }[header.indexOf("1")])
    }

    @Test
    fun reportExportsWriteTheSeededRows() {
        openHistoryOfLastMonth()
        // The attendance .xls must hold both names, A4's date and time, and a photo reference for
        // A3.
        compose.onNodeWithContentDescription("Ekspor Absensi + Foto (.xls)").performClick()
        val attendanceFile = exported("Rekap_Absensi_Lannotro_")
        assertEquals("Berhasil ekspor ${attendanceFile.name}!", ShadowToast.getTextOfLatestToast())
        val attendance = attendanceFile.readText()
        listOf("Nama ANI", "Nama BUDI", date(prevMonth, 4), "08:30", "photo_in_A3_").forEach { assertTrue(it, it in attendance) }
        // Exactly three data rows, A3, A4 and B3, so the other month's records are left out.
        assertEquals(3, Regex("class=\"data-row\"").findAll(attendance).count())
        // Takes the share intent off the queue so the next export's chooser is the one that gets
        // read.
        sharedUris()

        // Goes back to the dashboard to reach the monthly export screen, which holds the sales and
        // customer exports.
        compose.onNodeWithContentDescription("Kembali").performClick()
        compose.onNodeWithText("Ekspor Bulanan").performClick()
        compose.onNodeWithContentDescription("Ekspor Penjualan (.csv)").performClick()
        val csv = exported("Rekap_Penjualan_").readLines()
        sharedUris()
        // csv[1] is the first data row after the header. Every field is quoted, and the verified
        // flag is written as text.
        assertEquals("\"SL1\",\"Nama ANI\",\"Kulkas Dua Pintu\",\"2\",\"9000000\",\"01/01 10:00\",\"Terverifikasi HeadStore\"", csv[1])

        compose.onNodeWithContentDescription("Ekspor Data Customer (.xls)").performClick()
        val customers = exported("Data_Customer_Lannotro_").readText()
        listOf("Pak Sutrisno", "0812000111", "Nama ANI").forEach { assertTrue(it, it in customers) }
        // single() also proves that exactly one file is shared for the customer export.
        assertTrue(sharedUris().single().toString().startsWith("content://com.lannotro.staffcontrol.provider/exports/Data_Customer_Lannotro_"))
    }

    /**
     * Base64 image used as A3's clockInPhotoBase64, the only selfie in the seed.
     */
    private companion object {
        // A 1x1 PNG.
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
