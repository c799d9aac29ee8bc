/*
 * UI tests of the task and jobdesk screens, run under Robolectric against the app's own tablet
 * server. Each test seeds users and tasks over HTTP, logs in through the login screen and opens a
 * menu. It then acts on the Compose UI and polls GET /api/state until the saved task or lead has
 * the expected fields. The rule chain starts the server, then grants permissions, then launches
 * MainActivity. Each seed first waits for any running pull, so that pull cannot save older lists
 * over the seed.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TasksTest {
    /**
     * The lambda reads compose only when a seed runs, after construction, so compose is already
     * set even though it is declared below.
     */
    private val server = TabletServer { compose.awaitPull() }
    /**
     * Runs inside the server rule and outside the compose rule, so the permissions are granted
     * before MainActivity starts.
     */
    private val permissions = object : ExternalResource() {
        override fun before() = shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS
        )
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server's before() runs first and its after() last, so the server is up before the
     * activity starts and still answers while the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(permissions).around(compose)

    /**
     * Neither user is given a password, so both keep the "rahasia" default from TabletServer.user,
     * which is also what logIn types by default.
     */
    private val users = JSONArray().put(TabletServer.user("HS01", "HEADSTORE")).put(TabletServer.user("ST01", "STAFF"))

    /**
     * Extra pairs are put after the defaults, and JSONObject.put replaces a key, so an extra such
     * as "status" overrides a default field.
     */
    private fun task(id: String, title: String, role: String, vararg extra: Pair<String, Any>) =
        JSONObject().put("id", id).put("title", title).put("description", "Kerjakan").put("assignedTo", "Nama")
            .put("targetRole", role).put("deadline", "Hari ini").apply { extra.forEach { (k, v) -> put(k, v) } }

    /**
     * Returns null when no task has this id; the delete test waits on exactly that.
     */
    private fun serverTask(id: String): JSONObject? {
        val tasks = server.state().getJSONArray("tasks")
        return (0 until tasks.length()).map { tasks.getJSONObject(it) }.firstOrNull { it.getString("id") == id }
    }

    /**
     * Polls every 20 ms for up to 10 s and fails through check when time runs out.
     */
    private fun waitForTask(id: String, condition: (JSONObject?) -> Boolean) = TabletServer.waitFor { condition(serverTask(id)) }

    /** Answers the file picker the screen launched with a file of this name. */
    private fun pickFile(name: String) {
        // Takes the picker request the screen started, so the screen must have launched it before
        // this call.
        val shadow = shadowOf(compose.activity)
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The chosen name is the last segment of the content URI; the tests expect that same name
        // as the stored attachment or proof name.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/document/$name")))
        // Lets the screen process the result before the next step reads or clicks.
        compose.waitForIdle()
    }

    /** Whether the screen's list holds a row with this text, scrolling to it. */
    private fun shown(text: String) = runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess

    /**
     * Fails early with "no <text>" when the text is neither in the scrollable list nor anywhere
     * else, for example in a dialog.
     */
    private fun click(text: String) {
        check(shown(text) || compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) { "no $text" }
        // Scrolling is only tried, because a node outside any scroll container cannot scroll;
        // onNodeWithText then needs exactly one match.
        runCatching { compose.onNodeWithText(text).performScrollTo() }
        compose.onNodeWithText(text).performClick()
    }

    private fun type(label: String, text: String) {
        runCatching { compose.onNodeWithText(label).performScrollTo() }
        compose.onNodeWithText(label).performTextInput(text)
    }

    private fun logInAndOpen(id: String, menu: String) {
        compose.logIn(id)
        compose.openMenu(menu)
    }

    @Test
    fun headStoreAddsTaskWithJobdeskFileForTheTargetRole() {
        server.seed("users" to users)
        logInAndOpen("HS01", "Tugas")
        // Searches the unmerged tree, so the label is found even where a parent merges its
        // children's semantics.
        compose.onNodeWithText("Tambah Tugas", useUnmergedTree = true).performClick()
        type("Judul Tugas", "Rapikan etalase")
        click("Pilih File Jobdesk (PDF/Foto/Excel)")
        pickFile("SOP_Etalase.pdf")
        click("Simpan")
        // TSK-01 is the id the first new task is expected to get, and STAFF is the expected
        // default target role, since the test never picks one.
        waitForTask("TSK-01") { it?.getString("jobdeskAttachmentName") == "SOP_Etalase.pdf" && it.getString("targetRole") == "STAFF" }
        assertTrue(shown("Rapikan etalase"))
    }

    @Test
    fun roleFilterNarrowsTheList() {
        server.seed("users" to users, "tasks" to JSONArray().put(task("T1", "Tugas staf", "STAFF")).put(task("T2", "Tugas promotor", "PROMOTOR")))
        logInAndOpen("HS01", "Tugas")
        click("PROMOTOR")
        // The PROMOTOR filter hides T1 and keeps T2.
        assertEquals(false to true, shown("Tugas staf") to shown("Tugas promotor"))
        click("Tugas Saya (HEADSTORE)")
        // No seeded task targets HEADSTORE, so this filter shows neither task.
        assertEquals(false to false, shown("Tugas staf") to shown("Tugas promotor"))
        // The 2 in the label is the count of seeded tasks.
        click("Semua Role (2)")
        assertEquals(true to true, shown("Tugas staf") to shown("Tugas promotor"))
    }

    @Test
    fun staffSeesOnlyOwnRoleMarksDoneAndUploadsProof() {
        server.seed("users" to users, "tasks" to JSONArray().put(task("T1", "Tugas staf", "STAFF")).put(task("T2", "Tugas promotor", "PROMOTOR")))
        logInAndOpen("ST01", "Tugas")
        // The list appears only after the login pull saves, hence the wait.
        compose.waitUntil(10_000) { shown("Tugas staf") }
        assertFalse(shown("Tugas promotor"))
        click("Unggah Bukti")
        click("Pilih File Bukti (Foto/PDF)")
        pickFile("foto_rak.jpg")
        type("Catatan", "Sudah rapi")
        click("Kirim")
        waitForTask("T1") { it?.getString("reviewStatus") == "MENUNGGU_REVIEW" && it.getString("submissionFileName") == "foto_rak.jpg" && it.getString("submissionNote") == "Sudah rapi" }
        click("Tandai Selesai")
        waitForTask("T1") { it?.getString("status") == "SELESAI" }
        // One finished task makes the history label read "(1)".
        click("Riwayat (1)")
        assertTrue(shown("Tugas staf"))
    }

    @Test
    fun headStoreApprovesOneAndAsksRevisionOfAnother() {
        // Both tasks wait for review with a proof file, so each row offers Setujui.
        val waiting = arrayOf<Pair<String, Any>>("status" to "SEDANG_DIKERJAKAN", "reviewStatus" to "MENUNGGU_REVIEW", "submissionFileName" to "bukti.jpg")
        server.seed("users" to users, "tasks" to JSONArray().put(task("T1", "Tugas satu", "STAFF", *waiting)).put(task("T2", "Tugas dua", "STAFF", *waiting)))
        logInAndOpen("HS01", "Tugas")
        // Called only to scroll the list to the first Setujui; its result is ignored.
        shown("Setujui")
        compose.onAllNodesWithText("Setujui")[0].performClick()
        waitForTask("T1") { it?.getString("reviewStatus") == "DISETUJUI_ATASAN" && it.getString("status") == "SELESAI" }
        // onNodeWithText needs a single match, so by now T2's review-note field must be the only
        // one left.
        type("Catatan Review", "Foto buram")
        click("Minta Revisi")
        waitForTask("T2") { it?.getString("reviewStatus") == "PERLU_REVISI" && it.getString("reviewerFeedback") == "Foto buram" }
    }

    @Test
    fun headStoreCreatesEditsAndDeletesAJobdesk() {
        server.seed("users" to users)
        logInAndOpen("HS01", "Jobdesk Toko")
        compose.onNodeWithText("Tambah Jobdesk", useUnmergedTree = true).performClick()
        type("Judul Jobdesk", "Stock opname")
        // Limited to dialog descendants, because the screen behind the dialog can also show
        // PROMOTOR as text.
        compose.onNode(hasText("PROMOTOR") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        click("Upload File Panduan / SOP Penunjang")
        pickFile("SOP_Opname.pdf")
        click("Simpan")
        waitForTask("TSK-01") {
            // The work area was never entered, so the expected value is the form's default.
            it?.getString("title") == "Stock opname" && it.getString("targetRole") == "PROMOTOR" &&
                it.getString("jobdeskAttachmentName") == "SOP_Opname.pdf" && it.getString("workArea") == "Area Utama Toko / Etalase"
        }
        click("Edit")
        // Matching the editable field by its current text avoids the list row that shows the same
        // title.
        compose.onNode(hasText("Stock opname") and hasSetTextAction()).performTextReplacement("Stock opname mingguan")
        click("Simpan")
        waitForTask("TSK-01") { it?.getString("title") == "Stock opname mingguan" && it.getString("jobdeskAttachmentName") == "SOP_Opname.pdf" }
        click("Hapus")
        // Deletion means the task is gone from the server's list, not only marked.
        waitForTask("TSK-01") { it == null }
    }

    @Test
    fun headStoreHandsACustomerLeadToAPromotor() {
        server.seed("users" to users)
        logInAndOpen("HS01", "Jobdesk Toko")
        // The label carries the lead count, 0 before any handover.
        click("Serahkan Lead ke Promotor (0 lead)")
        type("Nama Promotor", "Nama PR01")
        // Without a customer name nothing is handed on and the dialog stays.
        click("Kirim ke Promotor")
        // The trailing space is expected to be trimmed, so the saved name is "Bu Sari".
        type("Nama Pelanggan", "Bu Sari ")
        // Replaces whatever the field holds, so the stored number is exactly 081234567890.
        compose.onNodeWithText("Nomor WhatsApp").performTextReplacement("081234567890")
        click("Kirim ke Promotor")
        TabletServer.waitFor { server.state().getJSONArray("followUpLeads").length() == 1 }
        val lead = server.state().getJSONArray("followUpLeads").getJSONObject(0)
        // DB-01 is the id expected for the first lead.
        assertEquals(listOf("DB-01", "Bu Sari", "081234567890", "PROMOTOR", "Nama PR01"),
            listOf("id", "customerName", "whatsappNumber", "assignedRole", "assignedToName").map { lead.getString(it) })
        // After the handover the button label counts 1 lead.
        assertTrue(shown("Serahkan Lead ke Promotor (1 lead)"))
    }
}
