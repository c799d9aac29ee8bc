/*
 * Exercises the people-management screens (members, promotors, role management, leave, schedules
 * and ad punishments) by seeding the tablet server, logging in as a given role and opening a menu
 * through start. Screen actions go through the node, click and type helpers, which find controls
 * in the unmerged semantics tree and run their click actions directly rather than touching.
 * Results are checked by polling the server's JSON state with waitForServer, so every change has
 * to be pushed by the app before an assertion passes. Rules run in the order server, permissions,
 * activity, so the permissions are already granted when the app starts.
 */
package com.lannotro.staffcontrol

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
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

@RunWith(AndroidJUnit4::class)
class PeopleTest {
    /**
     * The lambda reads compose lazily, so declaring compose after it is fine.
     */
    private val server = TabletServer { compose.awaitPull() }
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Grants the app's permissions before it starts, so no permission dialog covers the screens. */
    private val permissions = object : ExternalResource() {
        // Runs before the compose rule launches the activity, so the permission check at start-up
        // already sees every grant.
        override fun before() {
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(permissions).around(compose)

    /**
     * A key absent from the server's state gives an empty list, so a waitForServer that expects
     * emptiness also passes when the key is absent altogether.
     */
    private fun list(key: String): List<JSONObject> =
        server.state().optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()

    /**
     * Re-reads the whole server state on every poll, since the app pushes its changes
     * asynchronously.
     */
    private fun waitForServer(key: String, condition: (List<JSONObject>) -> Boolean) = TabletServer.waitFor { condition(list(key)) }

    /**
     * Returns null once the item has been deleted, which the deletion checks rely on.
     */
    private fun item(key: String, id: String) = list(key).firstOrNull { it.getString("id") == id }

    /** The last node with this text (a dialog's before the screen's), or the first one with [matcher]. */
    private fun node(text: String, matcher: SemanticsMatcher = hasText(text), first: Boolean = text.isEmpty()): SemanticsNodeInteraction {
        // Lazy lists only compose what is on screen: scroll the screen's list to the node first
        if (compose.onAllNodes(matcher, true).fetchSemanticsNodes().isEmpty()) {
            // Only the first list offering scroll-to-index is searched, which is the screen's main
            // list; a node outside it still fails the lookup below.
            compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(matcher)
        }
        // Searches the unmerged tree so that text inside merged cards and buttons is found. With
        // an empty text (icon lookups), first defaults to true and picks the first matching icon.
        return compose.onAllNodes(matcher, true).let { if (first) it.onFirst() else it.onLast() }
    }

    /**
     * Runs the click action of the control holding this text. A touch would miss on the small test
     * screen: a floating button covers the last card, and a tall dialog squeezes its buttons to nothing.
     */
    private fun click(text: String, first: Boolean = false) = click(node(text, first = first))

    /**
     * Walks up from the text node to the nearest ancestor with an OnClick action, because the text
     * itself is usually a child of the clickable card or button.
     */
    private fun click(target: SemanticsNodeInteraction) {
        var control: SemanticsNode? = target.fetchSemanticsNode()
        while (control != null && SemanticsActions.OnClick !in control.config) control = control.parent
        // Runs the semantics action on the UI thread, then waits for idle so the next lookup sees
        // the recomposed screen.
        compose.runOnUiThread { control!!.config[SemanticsActions.OnClick].action!!() }
        compose.waitForIdle()
    }

    private fun clickIcon(description: String) = click(node("", hasContentDescription(description)))

    /**
     * Finds the editable field by its label, clears it and types the new text; the field is looked
     * up twice because clearing can recompose it.
     */
    private fun type(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performTextClearance()
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
    }

    private fun start(vararg lists: Pair<String, JSONArray>, login: String, menu: String) {
        // The app's start-up pull must be over first, or it could save its empty state over the seed
        compose.waitForIdle()
        // The login button only appears once the app has settled on the login screen, with a
        // ten-second limit.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("MASUK")).fetchSemanticsNodes().isNotEmpty() }
        server.seed(*lists)
        compose.logIn(login)
        compose.openMenu(menu)
    }

    /**
     * Builds the users list from users in argument order.
     */
    private fun users(vararg users: JSONObject) = "users" to JSONArray(users.toList())

    private val admin = TabletServer.user("ADM01", "ADMIN")

    @Test
    fun memberIsAddedFilteredEditedAndDeleted() {
        // Only the admin is seeded, so after one addition the server should hold exactly two
        // users.
        start(users(admin), login = "ADM01", menu = "Anggota")
        click("Tambah Anggota")
        click("STAFF")
        type("Email", "budi@lannotro.test")
        click("Simpan") // a blank name is refused and the dialog stays
        type("Nama Lengkap", "Budi")
        click("Simpan")
        waitForServer("users") { u -> u.any { it.getString("name") == "Budi" && it.getString("role") == "STAFF" } }
        assertEquals(2, list("users").size)
        val id = list("users").first { it.getString("name") == "Budi" }.getString("id")

        // The filter chip is the first STAFF node; the default last node would be a card's role
        // badge.
        click("STAFF", first = true) // the filter chip, above the cards' role badges
        assertTrue(compose.onAllNodes(hasText("Nama ADM01"), true).fetchSemanticsNodes().isEmpty())
        // With the filter on only Budi's card remains, so its Edit and Hapus are the ones pressed.
        click("Edit")
        type("Nama Lengkap", "Budi Santoso")
        click("Simpan")
        waitForServer("users") { item("users", id)?.getString("name") == "Budi Santoso" }

        click("Hapus")
        waitForServer("users") { item("users", id) == null }
        assertEquals(listOf("ADM01"), list("users").map { it.getString("id") })
    }

    @Test
    fun promotorIsRegisteredToAStoreAndAnEditKeepsWhatTheDialogDoesNotShow() {
        // The phone number and day off are fields the edit dialog does not show, and the
        // assertions below check that the edit did not drop them.
        val prm = TabletServer.user("PRM01", "PROMOTOR", "rahasia", "phoneNumber" to "0812", "offDays" to JSONArray().put("Senin"))
        val stores = JSONArray().put(JSONObject().put("id", "ST1").put("name", "Toko Satu").put("address", "Jl. Satu"))
            .put(JSONObject().put("id", "ST2").put("name", "Toko Dua").put("address", "Jl. Dua"))
        start(users(admin, prm), "stores" to stores, login = "ADM01", menu = "Promotor")

        click("Daftar Promotor Baru")
        type("Nama Lengkap Promotor", "Sari")
        type("Email Masuk", "sari@lannotro.test")
        click("Toko Dua (Jl. Dua)")
        // The store row is chosen by its combined name and address label.
        click("Daftar Sekarang") // no password is prefilled, and a blank one is refused
        type("Password", "sari1234")
        click("Daftar Sekarang")
        waitForServer("users") { u -> u.any { it.getString("name") == "Sari" && it.getString("storeId") == "ST2" && it.getString("role") == "PROMOTOR" } }

        // The first Edit icon in the list is expected to be PRM01's, since the state checked
        // afterwards is PRM01's.
        clickIcon("Edit")
        type("Nama Lengkap Promotor", "Rina")
        click("Simpan Perubahan")
        waitForServer("users") { item("users", "PRM01")?.getString("name") == "Rina" }
        val edited = item("users", "PRM01")!!
        assertEquals("0812", edited.getString("phoneNumber"))
        assertEquals("Senin", edited.getJSONArray("offDays").getString(0))

        clickIcon("Cabut Akses")
        waitForServer("users") { item("users", "PRM01") == null }
    }

    @Test
    fun roleManagementAddsAndDeletesEmployeesVerifiesSalesAndDecidesLeave() {
        // Two pending leaves for the same staff member, so that the approve and reject buttons can
        // each be aimed at one of them.
        val leaves = JSONArray(listOf("LV1", "LV2").map {
            JSONObject().put("id", it).put("staffId", "STF01").put("staffName", "Nama STF01").put("department", "Toko")
                .put("type", "Cuti $it").put("dateRange", "1 Des").put("reason", "Acara").put("status", "MENUNGGU")
        })
        start(users(admin, TabletServer.user("STF01", "STAFF")), "leaves" to leaves, login = "ADM01", menu = "Manajemen Role")

        click("Simpan Penjualan")
        type("Jumlah Terjual", "2")
        type("Total Penjualan", "9.000.000")
        click("Simpan") // a blank product is refused and the dialog stays
        type("Nama Produk", "Kulkas")
        click("Simpan") // so is a total that is not a plain number
        type("Total Penjualan", "9000000")
        click("Simpan")
        // The stored total is the plain number as a long, after the dotted entry was refused.
        waitForServer("sales") { s -> s.any { it.getString("productName") == "Kulkas" && it.getInt("qtySold") == 2 && it.getLong("totalAmountRp") == 9_000_000L } }
        click("Verifikasi")
        // single() also asserts that the refused attempts saved nothing.
        waitForServer("sales") { s -> s.single().getBoolean("verifiedByHeadStore") }

        click("Tambah Karyawan")
        type("ID Karyawan", "STF09")
        type("Email", "andi@lannotro.test")
        click("Simpan") // a blank name is refused and the dialog stays
        type("Nama Lengkap", "Andi")
        click("Simpan") // no password is prefilled, and a blank one is refused
        type("Password", "andi1234")
        click("Simpan")
        waitForServer("users") { item("users", "STF09")?.getString("name") == "Andi" }
        // Admin, the seeded STF01 and the new STF09 make three.
        assertEquals(3, list("users").size)

        // click defaults to the last matching node, so this approves LV2, the lower card; LV1 is
        // then the only one left to reject.
        click("Setujui")
        waitForServer("leaves") { item("leaves", "LV2")?.getString("status") == "DISETUJUI" }
        click("Tolak")
        waitForServer("leaves") { item("leaves", "LV1")?.getString("status") == "DITOLAK" }

        // Scrolls the list until STF01's row is composed, so its Hapus button can be found.
        node("Nama STF01")
        click("Hapus", first = true)
        waitForServer("users") { item("users", "STF01") == null }
    }

    @Test
    fun staffRequestsLeaveFromRoleManagement() {
        start(users(TabletServer.user("STF01", "STAFF")), login = "STF01", menu = "Manajemen Role")
        click("Ajukan Izin")
        click("Cuti Tahunan")
        type("Alasan", "Pulang kampung")
        // A single space replaces the field's existing value with a blank one, which must be
        // refused before the real date is typed.
        type("Tanggal & Durasi", " ")
        click("Kirim") // a blank date is refused and the dialog stays
        type("Tanggal & Durasi", "5 Des 2026")
        click("Kirim")
        waitForServer("leaves") { l -> l.any { it.getString("staffId") == "STF01" && it.getString("type") == "Cuti Tahunan" && it.getString("status") == "MENUNGGU" } }
        // The refused submit must not have saved a second request.
        assertEquals(1, list("leaves").size)
    }

    @Test
    fun leaveIsAppliedThenApprovedAndAnotherRejected() {
        val pending = JSONObject().put("id", "LV1").put("staffId", "STF01").put("staffName", "Nama STF01").put("department", "Toko")
            .put("type", "Izin Sakit").put("dateRange", "1 Des").put("reason", "Demam").put("status", "MENUNGGU")
        start(users(admin), "leaves" to JSONArray().put(pending), login = "ADM01", menu = "Cuti & Izin")
        // The apply action is an icon, found by its content description.
        clickIcon("Ajukan Izin")
        type("Misal: 10 - 15 Mei 2026", "5 Des 2026")
        type("Jelaskan keperluan secara rinci", "Keluarga")
        click("Kirim Persetujuan")
        waitForServer("leaves") { l -> l.any { it.getString("staffId") == "ADM01" && it.getString("status") == "MENUNGGU" } }
        val id = list("leaves").first { it.getString("staffId") == "ADM01" }.getString("id")

        // The pending tab lists LV1 first; once it is decided, the new request is the only one left
        click("Menunggu Persetujuan (2)")
        // first = true picks LV1's button, the upper card in the pending tab.
        click("Setujui", first = true)
        waitForServer("leaves") { item("leaves", "LV1")?.getString("status") == "DISETUJUI" }
        click("Tolak")
        waitForServer("leaves") { item("leaves", id)?.getString("status") == "DITOLAK" }
        // Rejecting fills in approverFeedback, checked to be non-blank.
        assertTrue(item("leaves", id)!!.getString("approverFeedback").isNotBlank())
    }

    @Test
    fun staffSeesTheirOwnLeaveButNotANamesakes() {
        // Both leaves carry the same staffName, but only one has STF01's id, so the screen must
        // filter by id and not by name.
        val leaves = JSONArray(listOf("STF01" to "Acara", "STF02" to "Demam").map { (staffId, reason) ->
            JSONObject().put("id", "LV-$staffId").put("staffId", staffId).put("staffName", "Nama STF01").put("department", "Toko")
                .put("type", "Izin Sakit").put("dateRange", "1 Des").put("reason", reason).put("status", "MENUNGGU")
        })
        start(users(TabletServer.user("STF01", "STAFF")), "leaves" to leaves, login = "STF01", menu = "Cuti & Izin")
        // node fails if "Acara" cannot be found even after scrolling, which checks the user's own
        // leave is shown.
        node("Acara")
        assertTrue(compose.onAllNodes(hasText("Demam"), true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun storeHeadSchedulesOnlyTheirOwnStoresStaff() {
        val head = TabletServer.user("HS01", "HEADSTORE", "rahasia", "storeId" to "ST1")
        // mapIndexed makes STF01 at ST1, the head's store, and STF02 at ST2.
        val staff = listOf("ST1", "ST2").mapIndexed { i, store -> TabletServer.user("STF0${i + 1}", "STAFF", "rahasia", "storeId" to store) }
        start(users(head, *staff.toTypedArray()), login = "HS01", menu = "Jadwal Staf")
        node("Nama STF01")
        assertTrue(compose.onAllNodes(hasText("Nama STF02"), true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun scheduleKeepsMasterShiftsDaysOffAndDeletesStaff() {
        start(users(admin, TabletServer.user("STF01", "STAFF")), login = "ADM01", menu = "Jadwal Staf")
        click("Buat")
        type("Nama Shift", "Shift Malam")
        click("Simpan Shift Master")
        // Custom master shifts are saved with ids that begin with MS-CUSTOM-.
        waitForServer("masterShifts") { m -> m.any { it.getString("name") == "Shift Malam" && it.getString("id").startsWith("MS-CUSTOM-") } }
        click("Buat")
        clickIcon("Hapus Shift Malam")
        // Deleting the only shift must leave the server's list empty.
        waitForServer("masterShifts") { it.isEmpty() }
        click("Batal")

        click("Rabu")
        node("Pengaturan Shift Hari Rabu")
        // The grid's cells for STF01, Senin to Minggu: open Rabu's
        click(compose.onAllNodes(hasText("Shift Pagi"), true)[2])
        click("Libur")
        click("Simpan Shift")
        waitForServer("staffSchedules") { s -> s.any { it.getString("userId") == "STF01" && it.getString("dayOfWeek") == "Rabu" && it.getBoolean("isOffDay") } }
        // Marking a day off in the schedule also has to write that day into the user's offDays,
        // here as exactly one entry.
        waitForServer("users") { item("users", "STF01")?.getJSONArray("offDays")?.toString() == "[\"Rabu\"]" }

        clickIcon("Hapus Personil Staf")
        click("Ya, Hapus Personil Staf")
        waitForServer("users") { item("users", "STF01") == null }
        // Deleting the staff member also removes their schedule rows from the server.
        assertTrue(list("staffSchedules").isEmpty())
    }

    @Test
    fun headGivesAnAdPunishment() {
        // Only the admin and one promotor are seeded, so the picker holds a single subordinate.
        start(users(admin, TabletServer.user("PRM01", "PROMOTOR")), login = "ADM01", menu = "Hukuman Iklan")
        click("Hukum Baru")
        click("Pilih Akun Staf Bawahan")
        click("Nama PRM01 - Promotor & Sales Representative")
        type("Durasi Hukuman Iklan (Kali)", "2")
        type("Alasan Pelanggaran", "Terlambat")
        click("Tetapkan Sanksi")
        // The head id is the logged-in admin's, and the new punishment starts with status
        // BELUM_SELESAI.
        waitForServer("punishments") { p ->
            p.any { it.getString("promotorId") == "PRM01" && it.getInt("requiredAdCount") == 2 && it.getString("status") == "BELUM_SELESAI" && it.getString("headStoreId") == "ADM01" }
        }
    }

    @Test
    fun promotorClearsThePunishmentByOpeningTheAdLinks() {
        // Two ads are required and none have been watched, so two presses should finish the
        // punishment.
        val punishment = JSONObject().put("id", "PUN1").put("promotorId", "PRM01").put("promotorName", "Nama PRM01").put("headStoreId", "ADM01")
            .put("headStoreName", "Nama ADM01").put("violationReason", "Terlambat").put("requiredAdCount", 2).put("completedAdCount", 0)
            .put("status", "BELUM_SELESAI").put("createdAt", "1 Des 2026")
        start(users(TabletServer.user("PRM01", "PROMOTOR")), "punishments" to JSONArray().put(punishment), login = "PRM01", menu = "Hukuman Iklan")
        val watch = "Tonton Iklan Tayangan Sanksi (15 Dtk / Video)"
        click(watch)
        // Each press opens the ad link as an ACTION_VIEW intent and then adds one to
        // completedAdCount.
        assertEquals(Intent.ACTION_VIEW, shadowOf(compose.activity).nextStartedActivity.action)
        waitForServer("punishments") { it.single().getInt("completedAdCount") == 1 }
        // After one of two ads the punishment must stay unfinished.
        assertEquals("BELUM_SELESAI", item("punishments", "PUN1")!!.getString("status"))
        click(watch)
        // When completedAdCount reaches requiredAdCount, which is 2 here, the status becomes
        // SELESAI.
        waitForServer("punishments") { it.single().getInt("completedAdCount") == 2 && it.single().getString("status") == "SELESAI" }
    }
}
