/*
 * Keeps the app's whole shared database in step with a remote state server by sending and
 * receiving one JSON document over HttpURLConnection. Reads and writes try an ordered list of
 * endpoints built from settings in AppStorageManager and stop at the first one that succeeds, so
 * the same data may come from the local tablet server, the permanent server or a saved address.
 * Every network method moves to the IO dispatcher and reports failure through Result instead of
 * throwing. The per-user edit methods change the local user list first, rebuild a full state from
 * local storage and then push that entire state, so a single edit always rewrites everything on
 * the server.
 */
package com.lannotro.staffcontrol.util

import com.lannotro.staffcontrol.model.User

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * All settings are read from and written to storage on each access, so changes made elsewhere
 * through the same storage are seen by the next request.
 */
class CloudSyncService(private val storage: AppStorageManager) {

    companion object {
        const val PERMANENT_SERVER_URL = "https://sync-server.example/api/state"
        private const val DISCOVERY_COOLDOWN_MS = 30000L // 30 seconds cooldown
        
        @Volatile
        private var lastDiscoveryAttemptMillis = 0L
    }

    /**
     * Backed directly by storage with no cached copy; assigning it persists at once, and reading
     * it may return a raw address that still needs normalizeEndpointUrl.
     */
    var serverUrl: String
        get() = storage.loadServerUrl()
        set(url) = storage.saveServerUrl(url)

    fun resetDiscoveryCooldown() {
        lastDiscoveryAttemptMillis = 0L
    }

    /**
     * Sent as a custom request header on every GET and POST in this class, including the location
     * update.
     */
    var supabaseAnonKey: String
        get() = storage.loadSupabaseAnonKey()
        set(key) = storage.saveSupabaseAnonKey(key)

    internal fun normalizeEndpointUrl(rawUrl: String): String {
        val url = rawUrl.trim().trimEnd('/')
        return if (url.endsWith("/api/state")) {
            url
        } else if (url.startsWith("http")) {
            "$url/api/state"
        } else {
            "http://$url/api/state"
        }
    }

    /**
     * Writes the permanent URL into storage only when no PC address has been saved, and always
     * returns the permanent URL; the force flag does not change the result.
     */
    private fun discoverPublicServerUrl(force: Boolean = false): String {
        // An address saved by hand is kept; only the default gives way to the public server.
        if (!storage.hasPcAddress()) serverUrl = PERMANENT_SERVER_URL
        return PERMANENT_SERVER_URL
    }

    /**
     * Order decides which server answers first. With the tablet server on, the loopback endpoint
     * leads; otherwise the permanent server leads and loopback comes last. distinct() drops
     * repeats, so a saved URL equal to the permanent one leaves two entries.
     */
    private fun buildCandidateEndpoints(): List<String> {
        val savedUrl = normalizeEndpointUrl(serverUrl)
        return if (storage.isTabletServerEnabled()) {
            listOf(
                "http://127.0.0.1:8085/api/state",
                PERMANENT_SERVER_URL,
                savedUrl
            ).distinct()
        } else {
            listOf(
                PERMANENT_SERVER_URL,
                savedUrl,
                "http://127.0.0.1:8085/api/state"
            ).distinct()
        }
    }

    /**
     * Returns the first state that an endpoint serves with a 2xx status and that parses. A non-2xx
     * reply moves on without recording an error, while a thrown exception, such as a timeout or
     * bad JSON, is kept in lastError. If every candidate fails, the last recorded exception is
     * thrown, or a generic IllegalStateException when every failure was only a bad status.
     */
    suspend fun fetchFromServer(): Result<CloudDatabaseState> = withContext(Dispatchers.IO) {
        runCatching {
            // Mutable so the discovery step can append one more endpoint while the loop is still
            // running.
            val candidateEndpoints = buildCandidateEndpoints().toMutableList()
            var discoveredFallback = false
            var lastError: Throwable? = null
            var index = 0
            while (index < candidateEndpoints.size) {
                val endpoint = candidateEndpoints[index]
                // Inner failures are caught here so one bad endpoint cannot end the loop.
                val response = runCatching {
                    val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 5000
                        readTimeout = 6000
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("User-Agent", "StaffControl-Android/Public")
                        setRequestProperty("x-lannotro-key", supabaseAnonKey)
                    }
                    // Disconnects on both paths: the getOrElse branch closes the connection before
                    // rethrowing to the outer catch, and the success path closes it just below.
                    val body = runCatching {
                        if (connection.responseCode !in 200..299) {
                            // Returns null from the inner block only, which the loop treats as
                            // "try the next endpoint".
                            return@runCatching null
                        }
                        val text = connection.inputStream.bufferedReader().use { it.readText() }
                        parseCloudState(JSONObject(text))
                    }.getOrElse {
                        connection.disconnect()
                        throw it
                    }
                    connection.disconnect()
                    body
                }.getOrElse { error ->
                    lastError = error
                    null
                }
                // Leaves the outer runCatching at once with the parsed state, skipping the
                // remaining candidates.
                if (response != null) return@runCatching response
                // Runs at most once, and only after the last candidate fails with the tablet
                // server off. It may rewrite the saved serverUrl as a side effect. The list built
                // in that mode already holds the permanent URL, so the returned value is appended
                // only if it is missing.
                if (index == candidateEndpoints.lastIndex && !discoveredFallback && !storage.isTabletServerEnabled()) {
                    discoveredFallback = true
                    val discovered = discoverPublicServerUrl()
                    if (discovered.isNotBlank() && discovered !in candidateEndpoints) {
                        candidateEndpoints += discovered
                    }
                }
                index++
            }
            // serverUrl is read here, after discovery may have changed it, so the message shows
            // the current setting.
            throw lastError ?: IllegalStateException("Tidak dapat terhubung ke server tablet (${serverUrl})")
        }
    }

    /**
     * Follows the same candidate and fallback rules as fetchFromServer, but sends the serialized
     * state and returns the time of the push (HH:mm:ss in the device locale) on success. The
     * payload and timestamp are built once, before any attempt, so every endpoint receives
     * identical bytes.
     */
    suspend fun pushToServer(state: CloudDatabaseState): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val json = serializeCloudState(state)
            val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            val payload = json.toString()
            val candidateEndpoints = buildCandidateEndpoints().toMutableList()
            var discoveredFallback = false
            var lastError: Throwable? = null
            var index = 0
            while (index < candidateEndpoints.size) {
                val endpoint = candidateEndpoints[index]
                val saved = runCatching {
                    val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        doOutput = true
                        connectTimeout = 5000
                        readTimeout = 6000
                        setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("x-lannotro-key", supabaseAnonKey)
                    }
                    runCatching {
                        // Closing the writer closes the request body; the response code is read
                        // only after that, which is when the POST is actually sent.
                        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                            writer.write(payload)
                            writer.flush()
                        }
                        if (connection.responseCode !in 200..299) {
                            // A non-2xx status gives false without an exception, so lastError
                            // keeps whatever an earlier endpoint threw.
                            return@runCatching false
                        }
                        true
                    }.getOrElse {
                        connection.disconnect()
                        throw it
                    }.also {
                        connection.disconnect()
                    }
                }.getOrElse { error ->
                    lastError = error
                    false
                }
                if (saved) return@runCatching timestamp
                // Same one-time discovery step as in fetchFromServer, with the same effect on the
                // saved serverUrl.
                if (index == candidateEndpoints.lastIndex && !discoveredFallback && !storage.isTabletServerEnabled()) {
                    discoveredFallback = true
                    val discovered = discoverPublicServerUrl()
                    if (discovered.isNotBlank() && discovered !in candidateEndpoints) {
                        candidateEndpoints += discovered
                    }
                }
                index++
            }
            throw lastError ?: IllegalStateException("Gagal menyimpan data ke server tablet")
        }
    }

    /**
     * The key names must match the ones parseCloudState reads, or that data is silently lost on
     * the next fetch. updatedAt is stamped at serialization time in the empty root locale, not the
     * device locale.
     */
    fun serializeCloudState(state: CloudDatabaseState): JSONObject {
        val timestamp = SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale("", "")).format(Date())
        return JSONObject().apply {
            put("updatedAt", timestamp)
            put("users", storage.usersToJsonArray(state.users))
            put("tasks", storage.tasksToJsonArray(state.tasks))
            put("attendance", storage.attendanceToJsonArray(state.attendance))
            put("leaves", storage.leavesToJsonArray(state.leaves))
            put("sales", storage.salesToJsonArray(state.sales))
            put("followUpLeads", storage.leadsToJsonArray(state.followUpLeads))
            put("stores", storage.storesToJsonArray(state.stores))
            put("punishments", storage.punishmentsToJsonArray(state.punishments))
            put("changelogs", storage.changelogToJsonArray(state.changelogs))
            put("internLogbooks", storage.internLogbooksToJsonArray(state.internLogbooks))
            put("customerEntries", storage.customerEntriesToJsonArray(state.customerEntries))
            put("chatMessages", storage.chatMessagesToJsonArray(state.chatMessages))
            put("masterShifts", storage.masterShiftsToJsonArray(state.masterShifts))
            put("staffSchedules", storage.staffSchedulesToJsonArray(state.staffSchedules))
            put("storeStocks", storage.storeStocksToJsonArray(state.storeStocks))
            // Writing JSONObject.NULL keeps the key present, so a reader sees an explicit "no
            // session" rather than a missing field.
            if (state.activeCallSession != null) {
                put("activeCallSession", storage.callSessionToJsonObject(state.activeCallSession))
            } else {
                put("activeCallSession", JSONObject.NULL)
            }
        }
    }

    /**
     * Tolerates partial documents: a missing or non-array key becomes an empty list, a missing or
     * null call session becomes null, and a missing updatedAt becomes an empty string.
     */
    private fun parseCloudState(root: JSONObject): CloudDatabaseState {
        val usersArray = root.optJSONArray("users") ?: JSONArray()
        val tasksArray = root.optJSONArray("tasks") ?: JSONArray()
        val attendanceArray = root.optJSONArray("attendance") ?: JSONArray()
        val leavesArray = root.optJSONArray("leaves") ?: JSONArray()
        val salesArray = root.optJSONArray("sales") ?: JSONArray()
        val leadsArray = root.optJSONArray("followUpLeads") ?: JSONArray()
        val storesArray = root.optJSONArray("stores") ?: JSONArray()
        val punishmentsArray = root.optJSONArray("punishments") ?: JSONArray()
        val changelogArray = root.optJSONArray("changelogs") ?: JSONArray()
        val logbooksArray = root.optJSONArray("internLogbooks") ?: JSONArray()
        val customerEntriesArray = root.optJSONArray("customerEntries") ?: JSONArray()
        val chatMessagesArray = root.optJSONArray("chatMessages") ?: JSONArray()
        val masterShiftsArray = root.optJSONArray("masterShifts") ?: JSONArray()
        val staffSchedulesArray = root.optJSONArray("staffSchedules") ?: JSONArray()
        val storeStocksArray = root.optJSONArray("storeStocks") ?: JSONArray()
        val callSessionObj = root.optJSONObject("activeCallSession")

        return CloudDatabaseState(
            users = storage.parseUsersJsonArray(usersArray),
            tasks = storage.parseTasksJsonArray(tasksArray),
            attendance = storage.parseAttendanceJsonArray(attendanceArray),
            leaves = storage.parseLeavesJsonArray(leavesArray),
            sales = storage.parseSalesJsonArray(salesArray),
            followUpLeads = storage.parseLeadsJsonArray(leadsArray),
            stores = storage.parseStoresJsonArray(storesArray),
            punishments = storage.parsePunishmentsJsonArray(punishmentsArray),
            changelogs = storage.parseChangelogJsonArray(changelogArray),
            internLogbooks = storage.parseInternLogbooksJsonArray(logbooksArray),
            customerEntries = storage.parseCustomerEntriesJsonArray(customerEntriesArray),
            chatMessages = storage.parseChatMessagesJsonArray(chatMessagesArray),
            masterShifts = storage.parseMasterShiftsJsonArray(masterShiftsArray),
            staffSchedules = storage.parseStaffSchedulesJsonArray(staffSchedulesArray),
            storeStocks = storage.parseStoreStocksJsonArray(storeStocksArray),
            activeCallSession = callSessionObj?.let { storage.parseCallSessionJsonObject(it) },
            updatedAt = root.optString("updatedAt", "")
        )
    }

    /**
     * Only the user list comes from the caller; every other collection is whatever local storage
     * holds now, with an empty list used when nothing is stored.
     */
    private fun buildFullStateWithUsers(users: List<User>): CloudDatabaseState {
        return CloudDatabaseState(
            users = users,
            tasks = storage.loadTasks(emptyList()),
            attendance = storage.loadAttendance(emptyList()),
            leaves = storage.loadLeaveRequests(emptyList()),
            sales = storage.loadSalesReports(emptyList()),
            followUpLeads = storage.loadFollowUpLeads(emptyList()),
            stores = storage.loadStores(emptyList()),
            punishments = storage.loadPunishments(emptyList()),
            changelogs = storage.loadChangelog(emptyList()),
            internLogbooks = storage.loadInternLogbooks(emptyList()),
            customerEntries = storage.loadCustomerEntries(emptyList()),
            chatMessages = storage.loadChatMessages(emptyList()),
            masterShifts = storage.loadMasterShifts(emptyList()),
            staffSchedules = storage.loadStaffSchedules(emptyList()),
            storeStocks = storage.loadStoreStocks(),
            activeCallSession = storage.loadActiveCallSession()
        )
    }

    /**
     * The new password is saved locally before the push, so a failed push still leaves the local
     * change in place while the Result reports the failure. An unknown userId changes no user, but
     * the unchanged state is still saved and pushed.
     */
    suspend fun updatePasswordInSupabase(userId: String, newPassword: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val currentUsers = storage.loadUsers(emptyList())
            val updatedUsers = currentUsers.map {
                if (it.id == userId) it.copy(password = newPassword) else it
            }
            storage.saveUsers(updatedUsers)
            val fullState = buildFullStateWithUsers(updatedUsers)
            pushToServer(fullState).getOrThrow()
            "Kata sandi berhasil diperbarui di server tablet"
        }
    }

    /**
     * Only the five keys checked below are applied; other keys are ignored. A null value leaves
     * its field as it was, and any other value is stored as its toString() text, so a number
     * becomes its decimal string.
     */
    suspend fun updateUserProfileInSupabase(userId: String, updates: Map<String, Any?>): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val currentUsers = storage.loadUsers(emptyList())
            val updatedUsers = currentUsers.map { user ->
                if (user.id == userId) {
                    var newUser = user
                    updates["name"]?.toString()?.let { newUser = newUser.copy(name = it) }
                    updates["email"]?.toString()?.let { newUser = newUser.copy(email = it) }
                    updates["department"]?.toString()?.let { newUser = newUser.copy(department = it) }
                    updates["shift"]?.toString()?.let { newUser = newUser.copy(shift = it) }
                    updates["phoneNumber"]?.toString()?.let { newUser = newUser.copy(phoneNumber = it) }
                    newUser
                } else user
            }
            storage.saveUsers(updatedUsers)
            val fullState = buildFullStateWithUsers(updatedUsers)
            pushToServer(fullState).getOrThrow()
            "Profil berhasil diperbarui di server tablet"
        }
    }

    /**
     * Deleting an id that does not exist leaves the list unchanged, yet it is still saved and
     * pushed in full.
     */
    suspend fun deleteUserFromSupabase(userId: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val currentUsers = storage.loadUsers(emptyList())
            val filteredUsers = currentUsers.filter { it.id != userId }
            storage.saveUsers(filteredUsers)
            val fullState = buildFullStateWithUsers(filteredUsers)
            pushToServer(fullState).getOrThrow()
            "Pengguna berhasil dihapus dari server tablet"
        }
    }

    /**
     * Makes a single POST to one endpoint, with no candidate list and no discovery fallback, and
     * uses shorter 4-second timeouts than the state sync.
     */
    suspend fun updateUserLocationInSupabase(
        userId: String,
        latitude: Double,
        longitude: Double,
        locationName: String,
        locationTime: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val baseUrl = if (storage.isTabletServerEnabled()) "http://127.0.0.1:8085" else normalizeEndpointUrl(serverUrl)
            val serverRootUrl = if (baseUrl.contains("/api/")) baseUrl.substringBefore("/api/") else baseUrl
            val postUrl = "$serverRootUrl/api/location"
            val payload = JSONObject().apply {
                put("userId", userId)
                put("latitude", latitude)
                put("longitude", longitude)
                put("locationName", locationName)
                put("locationTime", locationTime)
            }

            // Nullable so that the finally block can still run when openConnection throws before a
            // connection exists.
            var connection: HttpURLConnection? = null
            try {
                connection = (URL(postUrl).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 4000
                    readTimeout = 4000
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("x-lannotro-key", supabaseAnonKey)
                }
                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                    it.write(payload.toString())
                    it.flush()
                }
                if (connection.responseCode in 200..299) {
                    "Lokasi diperbarui di server tablet"
                } else {
                    // Unlike the state push, a bad status throws here, and runCatching turns it
                    // into a failed Result that carries the code.
                    throw IllegalStateException("Server returned ${connection.responseCode}")
                }
            } finally {
                // Runs on every path, whether the request succeeded or threw.
                connection?.disconnect()
            }
        }
    }
}
