/*
 * Runs a foreground Android service that keeps a hand-written HTTP/1.1 server on TCP port 8085
 * alive on the tablet. The server offers a web page, installer downloads, a JSON database state,
 * live locations and voice chunks. onStartCommand takes a wake lock, shows the reachable URL in an
 * ongoing notification, binds the socket on an IO coroutine and registers a network watcher; the
 * watcher refreshes the URL and rebinds when the socket is gone. Each accepted connection runs
 * handleClient on a twelve-thread pool, which parses the request byte by byte, routes by path and
 * closes the socket after one reply. Pool threads share the voice slots under voiceLock, and
 * onDestroy undoes the start steps.
 */
package com.lannotro.staffcontrol.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.IBinder
import android.os.PowerManager
import android.text.format.Formatter
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lannotro.staffcontrol.util.AppStorageManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Layanan Dedicated Tablet Server Independen.
 * Menjalankan server HTTP lokal berbasis TCP Socket manual yang menyimpan database JSON
 * di tablet, serta menyajikan HTML offline dan file unduhan aplikasi.
 */
class LannotroTabletServerService : Service() {

    /**
     * Dispatchers.IO plus a SupervisorJob: the accept loop runs here, a failing child job does not
     * cancel the scope, and only onDestroy cancels it.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Null means no bound server: startInternalSocketServer and refreshServerIpAndNotification
     * both test it to decide whether to bind again.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Kept across repeated starts so the same lock is renewed, and released once in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    // Registrasi network callback agar IP/notifikasi ikut update otomatis saat jaringan berubah
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * At most 12 clients are served at once; further accepted sockets wait in the executor's queue
     * until a thread frees.
     */
    private val threadPool = Executors.newFixedThreadPool(12)

    // Voice signaling store (in-memory)
    private val voiceLock = Any()
    /**
     * Only the latest chunk per side is held: each POST overwrites it, so a chunk not fetched
     * before the next POST is gone. Its seq is stored alongside and returned unchanged on GET.
     */
    private var callerChunk: String = ""
    private var callerSeq: Long = 0
    private var receiverChunk: String = ""
    private var receiverSeq: Long = 0
    /**
     * Changed only by a POST whose channel_id differs, which also clears the four slots.
     */
    private var voiceChannel: String = ""

    companion object {
        private const val TAG = "LannotroTabletServer"
        const val SERVER_PORT = 8085
        private const val NOTIF_ID = 9988
        private const val CHANNEL_ID = "lannotro_server_channel"

        @Volatile
        var isServerRunning = false
            private set

        @Volatile
        var serverHostAddress = ""
            private set

        /**
         * On API 26+ this is a foreground-service start, so startForeground must follow soon;
         * onStartCommand calls it before binding the socket.
         */
        fun startServer(context: Context) {
            val intent = Intent(context, LannotroTabletServerService::class.java)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Stopping leads to onDestroy, which closes the socket and clears isServerRunning.
         */
        fun stopServer(context: Context) {
            val intent = Intent(context, LannotroTabletServerService::class.java)
            context.stopService(intent)
        }

        /**
         * Returns the first usable IPv4 text: the Wi-Fi address, otherwise the first non-loopback
         * address without a colon from any interface, otherwise 127.0.0.1. With several interfaces
         * up, the one picked is simply the first in the order the system lists them.
         */
        fun getDeviceIp(context: Context): String {
            // Method 1: WifiManager (reliable untuk Wi-Fi)
            try {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // A missing manager or missing connection info yields 0, which means no Wi-Fi
                // address and falls through to the interface scan.
                val ip = wm?.connectionInfo?.ipAddress ?: 0
                if (ip != 0) {
                    val addr = Formatter.formatIpAddress(ip)
                    if (addr != "0.0.0.0") return addr
                }
            } catch (e: Exception) {
                Log.w(TAG, "WifiManager IP error: ${e.message}")
            }

            // Method 2: Fallback ke NetworkInterface (Ethernet/USB Tethering/Hotspot)
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                for (intf in Collections.list(interfaces)) {
                    val addrs = intf.inetAddresses
                    for (addr in Collections.list(addrs)) {
                        if (!addr.isLoopbackAddress) {
                            val hostAddr = addr.hostAddress
                            if (hostAddr != null && !hostAddr.contains(':')) {
                                return hostAddr
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "NetworkInterface IP error: ${e.message}")
            }

            return "127.0.0.1"
        }
    }

    override fun onCreate() {
        super.onCreate()
        // On API 26+ the channel must exist before the foreground notification is posted, so it is
        // created here rather than at start.
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        acquireWakeLock()
        serverHostAddress = "http://${getDeviceIp(this)}:$SERVER_PORT"

        val notif = buildForegroundNotification("Server Tablet Aktif ($serverHostAddress)")
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // On API 29+ the type is passed explicitly; Android accepts it only if the service
            // declares that type in its manifest entry.
            startForeground(NOTIF_ID, notif, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIF_ID, notif)
        }

        // On a repeated start both calls return early once a socket or callback exists, so nothing
        // is bound or registered twice.
        startInternalSocketServer()
        registerNetworkChangeWatcher() // Pantau perubahan jaringan agar IP/notif selalu terkini
        // START_STICKY has the system recreate the service after it is killed and call this again,
        // possibly with a null intent, which this method never reads.
        return START_STICKY
    }

    /**
     * Mendaftarkan NetworkCallback agar service otomatis memperbarui tampilan IP
     * & notifikasi bila perangkat berganti Wi-Fi, masuk/keluar mode pesawat,
     * atau berpindah ke USB Tethering / Hotspot.
     */
    private fun registerNetworkChangeWatcher() {
        // One callback per service instance; onDestroy unregisters it and resets the field.
        if (networkCallback != null) return
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            // Only networks that offer the internet capability produce callbacks.
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    refreshServerIpAndNotification()
                }

                override fun onLost(network: Network) {
                    refreshServerIpAndNotification()
                }
            }
            cm.registerNetworkCallback(request, callback)
            networkCallback = callback
        } catch (e: Exception) {
            Log.w(TAG, "NetworkCallback registration failed: ${e.message}")
        }
    }

    /**
     * Recomputes the URL, posts the notification again under NOTIF_ID so it replaces the ongoing
     * one, and rebinds if the socket is missing or closed.
     */
    private fun refreshServerIpAndNotification() {
        try {
            val newUrl = "http://${getDeviceIp(this)}:$SERVER_PORT"
            serverHostAddress = newUrl
            val notif = buildForegroundNotification("Server Tablet Aktif ($newUrl)")
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            nm?.notify(NOTIF_ID, notif)
            // Pastikan socket server tetap hidup (tidak terbuang saat network flap)
            if (serverSocket == null || serverSocket?.isClosed == true) {
                // Clearing a closed socket is required because startInternalSocketServer returns
                // early on any non-null socket.
                serverSocket = null
                startInternalSocketServer()
            }
            Log.i(TAG, "Network changed -> Server Tablet aktif di $newUrl")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to refresh server IP: ${e.message}")
        }
    }

    private fun acquireWakeLock() {
        try {
            val pm = getSystemService(Context.POWER_SERVICE) as? PowerManager
            // A repeated start renews the lock it already holds instead of leaving it held unreleased.
            wakeLock = wakeLock ?: pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LannotroStaffControl:ServerWakeLock")
            // Not reference-counted, so the single release in onDestroy frees it however many
            // times acquire ran.
            wakeLock?.setReferenceCounted(false)
            // 24*60*60*1000 = 86,400,000 ms; once that passes the lock lapses on its own unless
            // another start acquires it again.
            wakeLock?.acquire(24 * 60 * 60 * 1000L) // Kunci CPU 24 jam penuh
        } catch (e: Exception) {
            Log.e(TAG, "WakeLock error: ${e.message}")
        }
    }

    /**
     * Binds port 8085 and accepts in a loop on an IO coroutine; each client goes to the pool so a
     * slow client never holds up accept.
     */
    private fun startInternalSocketServer() {
        if (serverSocket != null) return
        serviceScope.launch {
            try {
                val ss = ServerSocket()
                // reuseAddress must be set before bind so a restart can take the port while
                // earlier connections still linger in TIME_WAIT.
                ss.reuseAddress = true
                // An address with only a port binds the wildcard address, so the server answers on
                // every interface's IP.
                ss.bind(InetSocketAddress(SERVER_PORT))
                serverSocket = ss
                isServerRunning = true
                Log.i(TAG, "Internal Tablet Server STARTED on port $SERVER_PORT")

                // STORAGE MANAGER MANDIRI DI TABLET SERVER
                val storageManager = AppStorageManager(applicationContext)

                // Ends when the scope is cancelled or onDestroy closes the socket; closing makes a
                // blocked accept throw, and the catch then breaks out.
                while (isActive && !ss.isClosed) {
                    try {
                        val client = ss.accept()
                        threadPool.execute {
                            handleClient(client, storageManager)
                        }
                    } catch (e: Exception) {
                        // Any other accept error is swallowed and the loop accepts again.
                        if (ss.isClosed) break
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start Internal Tablet Server: ${e.message}", e)
                // A second start that lost the bind to a running server leaves it marked running.
                isServerRunning = serverSocket != null
            }
        }
    }

    /**
     * Menangani Request HTTP manual dari laptop, HP, atau perangkat tablet lain
     */
    private fun handleClient(socket: Socket, storageManager: AppStorageManager) {
        // Handles exactly one request per connection; every path ends by closing the socket, and
        // the finally block closes it again if an exception skipped that.
        try {
            // A client silent for 10 seconds during any read gets a SocketTimeoutException, which
            // the outer catch swallows before the socket is closed.
            socket.soTimeout = 10000 // Timeout 10 detik
            // Buffered so readLine's single-byte reads do not each hit the socket; the body must
            // be read from this same stream because the buffer may already hold body bytes read
            // ahead.
            val input = socket.getInputStream().buffered()
            val output = socket.getOutputStream().buffered()
            val headerLines = ArrayList<String>()

            // Baca Request Line / Method
            val firstLine = readLine(input)
            // Blank means the client sent nothing or closed at once.
            if (firstLine.isBlank()) {
                socket.close()
                return
            }

            // E.g. "POST /api/upload-file?name=a.apk HTTP/1.1" gives method POST, path
            // /api/upload-file and query name=a.apk.
            val parts = firstLine.split(" ")
            val method = if (parts.isNotEmpty()) parts[0].uppercase() else "GET"
            val urlInfo = if (parts.size > 1) parts[1] else "/"
            val path = urlInfo.substringBefore("?")
            val queryString = urlInfo.substringAfter("?", "")

            // Baca Headers untuk mencari Content-Length & Auth Token
            var contentLength = 0L
            var clientApiKey = ""
            var headerLine: String
            // Headers end at the first empty line; whatever follows is the body.
            while (true) {
                headerLine = readLine(input)
                if (headerLine.isBlank()) break
                headerLines.add(headerLine)
                val lineLower = headerLine.lowercase()
                if (lineLower.startsWith("content-length:")) {
                    // "content-length:" is 15 characters, so substring(15) leaves the value; a
                    // non-number becomes 0, which means no body is read.
                    contentLength = headerLine.substring(15).trim().toLongOrNull() ?: 0L
                } else if (lineLower.startsWith("x-lannotro-key:")) {
                    // "x-lannotro-key:" is also 15 characters; only the test is lowercased, so the
                    // key value keeps its case.
                    clientApiKey = headerLine.substring(15).trim()
                }
            }

            // CORS Options Preflight Support
            if (method == "OPTIONS") {
                // Preflight is answered before any key check, and the CORS headers come from
                // sendHttpRaw.
                sendHttpRaw(output, 204, "No Content", "text/plain", ByteArray(0))
                socket.close()
                return
            }

            // STREAMING UPLOAD ENDPOINT (Bypass Memory Heap) untuk APK & Installer Besar
            if (method == "POST" && path == "/api/upload-file") {
                // The upload key is the server key set in Settings; with none set, uploads are refused.
                if (clientApiKey.isBlank() || clientApiKey != storageManager.loadSupabaseAnonKey()) {
                    sendHttpJson(output, 403, "{\"success\":false,\"error\":\"Unauthorized\"}")
                    output.flush()
                    socket.close()
                    return
                }

                // The first name= pair wins; a pair holding a second "=" splits into three parts
                // and is skipped, and no URL decoding is done.
                var fileName = "uploaded.bin"
                val params = queryString.split("&")
                for (p in params) {
                    val pair = p.split("=")
                    if (pair.size == 2 && pair[0] == "name") {
                        fileName = pair[1]
                        break
                    }
                }
                // Sanitasi simpel nama file
                fileName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "")
                // E.g. name=../x.apk becomes ..x.apk after the filter; a file of the same name in
                // the external files dir is overwritten.
                val targetFile = File(getExternalFilesDir(null), fileName)

                var bytesRead: Int
                var totalRead = 0L
                // Streaming 64KB chunk langsung ke disk
                FileOutputStream(targetFile).use { fos ->
                    val streamBuffer = ByteArray(65536)
                    // With no Content-Length the count is 0, so an empty file is written and the
                    // reply reports 0 bytes.
                    var remaining = contentLength
                    // Copies exactly the declared length in 64 KB steps: 200,000 bytes is three
                    // full 65,536-byte reads plus 3,392. A client that stops early ends the loop,
                    // and the reply reports only totalRead.
                    while (remaining > 0) {
                        val toRead = minOf(streamBuffer.size.toLong(), remaining).toInt()
                        bytesRead = input.read(streamBuffer, 0, toRead)
                        if (bytesRead == -1) break
                        fos.write(streamBuffer, 0, bytesRead)
                        remaining -= bytesRead
                        totalRead += bytesRead
                    }
                }
                sendHttpJson(output, 200, "{\"success\":true,\"file\":\"$fileName\",\"bytes\":$totalRead}")
                output.flush()
                socket.close()
                return
            }

            // Muat Body POST jika ada (panjang hasil konversi ke Int yang negatif dianggap kosong)
            val bodyLength = contentLength.toInt().coerceAtLeast(0)
            // Loops because read may return fewer bytes than asked; on early end of stream the
            // unread tail of buf stays zero.
            val bodyBytes = if (bodyLength > 0) {
                val buf = ByteArray(bodyLength)
                var readCount = 0
                while (readCount < bodyLength) {
                    val r = input.read(buf, readCount, bodyLength - readCount)
                    if (r == -1) break
                    readCount += r
                }
                buf
            } else {
                ByteArray(0)
            }

            // Once a server key is set in Settings, the state and location routes serve only requests that send it.
            val keyRefused = storageManager.loadSupabaseAnonKey().let { it.isNotBlank() && it != clientApiKey }

            // ROUTING EKSEKUSI API
            when (path) {
                "/api/version" -> {
                    // Fixed literal reply; nothing here is read from the installed package.
                    val jsonObj = """{"versionCode":147,"versionName":"10.1","downloadUrl":"https://server.portal.example/download/android","isMandatory":false}"""
                    sendHttpJson(output, 200, jsonObj)
                }

                "/download/android" -> {
                    // Fallback order: app external dir, then the shared Download folder, then this
                    // app's own installed APK at sourceDir, so a file is sent even when no copy
                    // was placed.
                    var appFile = File(getExternalFilesDir(null), "LannotroStaffControl-Release.apk")
                    val prodFile = File("/sdcard/Download/LannotroStaffControl-Release.apk")
                    if (!appFile.exists() || !appFile.canRead()) {
                        if (prodFile.exists() && prodFile.canRead()) appFile = prodFile
                        else appFile = File(applicationInfo.sourceDir)
                    }
                    streamFileDownload(output, appFile, "LannotroStaffControl-Release.apk", "application/vnd.android.package-archive")
                }

                "/download/windows" -> {
                    var setupFile = File(getExternalFilesDir(null), "LannotroStaffControl-Setup.exe")
                    val prodSetupFile = File("/sdcard/Download/LannotroStaffControl-Setup.exe")
                    // No installed-app fallback here: if neither copy is readable,
                    // streamFileDownload answers 404.
                    if (!setupFile.exists() || !setupFile.canRead()) setupFile = prodSetupFile
                    streamFileDownload(output, setupFile, "LannotroStaffControl-Setup.exe", "application/octet-stream")
                }

                "/download/windows-portable" -> {
                    var portableFile = File(getExternalFilesDir(null), "LannotroStaffControl-Desktop.exe")
                    val prodPortableFile = File("/sdcard/Download/LannotroStaffControl-Desktop.exe")
                    if (!portableFile.exists() || !portableFile.canRead()) portableFile = prodPortableFile
                    streamFileDownload(output, portableFile, "LannotroStaffControl-Desktop.exe", "application/octet-stream")
                }

                "/logo.png" -> {
                    val logoFile = File("/sdcard/Download/logo_msc.png")
                    if (logoFile.exists() && logoFile.canRead()) {
                        // The logo is read whole into memory, unlike the installers, which are
                        // streamed.
                        sendHttpRaw(output, 200, "OK", "image/png", logoFile.readBytes())
                    } else {
                        sendHttpRaw(output, 404, "Not Found", "text/plain", "Logo not found".toByteArray())
                    }
                }

                "/", "/index.html" -> {
                    // Memuat HTML PWA index unified langsung dari penyimpanan eksternal mandiri tablet
                    val webUnifiedFile = File(getExternalFilesDir(null), "lannotro_web_index.html")
                    // An HTML file placed in the external files dir overrides the bundled asset,
                    // and the generated portal page is used only when the asset cannot be opened.
                    val htmlContent = if (webUnifiedFile.exists() && webUnifiedFile.canRead()) {
                        webUnifiedFile.readBytes()
                    } else {
                        // Fallback ke asset bawaan di dalam APK tablet
                        try {
                            assets.open("lannotro_web_index.html").use { it.readBytes() }
                        } catch (e: Exception) {
                            // Render tampilan HTML statis bawaan portal unduh resmi modern
                            buildDownloadPortalHtml().toByteArray(Charsets.UTF_8)
                        }
                    }
                    sendHttpRaw(output, 200, "OK", "text/html; charset=utf-8", htmlContent)
                }

                "/api/state" -> {
                    // The key is checked before the method, so an unauthorized request gets 403
                    // even for a method the route would refuse with 405.
                    if (keyRefused) {
                        sendHttpJson(output, 403, "{\"success\":false,\"error\":\"Unauthorized\"}")
                    } else if (method == "GET") {
                        val jsonState = storageManager.exportDatabaseStateJson()
                        sendHttpJson(output, 200, jsonState)
                    } else if (method == "POST") {
                        val jsonInput = String(bodyBytes, Charsets.UTF_8)
                        if (jsonInput.isNotBlank()) {
                            // Storage import comes first, then the same text is written to disk; a
                            // blank body skips both yet still answers success.
                            storageManager.importDatabaseStateJson(jsonInput)
                            // Tulis backup ke folder LannotroDatabase
                            saveDatabaseToFolder(jsonInput)
                        }
                        sendHttpJson(output, 200, "{\"success\":true,\"message\":\"Data saved to Tablet Database\"}")
                    } else {
                        sendHttpRaw(output, 405, "Method Not Allowed", "text/plain", "Method Not Allowed".toByteArray(Charsets.UTF_8))
                    }
                }

                "/api/location" -> {
                    if (keyRefused) {
                        sendHttpJson(output, 403, "{\"success\":false,\"error\":\"Unauthorized\"}")
                    } else if (method == "POST") {
                        val jsonLoc = String(bodyBytes, Charsets.UTF_8)
                        // The body is passed on as it is, even when empty.
                        storageManager.updateLiveLocationFromJson(jsonLoc)
                        sendHttpJson(output, 200, "{\"success\":true}")
                    } else {
                        sendHttpRaw(output, 405, "Method Not Allowed", "text/plain", "Method Not Allowed".toByteArray(Charsets.UTF_8))
                    }
                }

                // Voice signaling endpoints: simpan/ambil chunk suara droid-to-droid
                "/api/voice" -> {
                    if (method == "POST") {
                        try {
                            // JSONObject throws on malformed text before the lock is taken, so the
                            // catch answers 400 and the slots stay as they were.
                            val bodyText = String(bodyBytes, Charsets.UTF_8)
                            val obj = JSONObject(bodyText)
                            synchronized(voiceLock) {
                                // A new call's channel starts from empty slots: nothing of an earlier call carries over.
                                val channel = obj.optString("channel_id", voiceChannel)
                                if (channel != voiceChannel) {
                                    voiceChannel = channel
                                    callerChunk = ""
                                    callerSeq = 0
                                    receiverChunk = ""
                                    receiverSeq = 0
                                }
                                // Each side changes only when its chunk key is present, so caller
                                // and receiver post independently; e.g. {"caller_chunk":"x"} keeps
                                // the previous callerSeq.
                                if (obj.has("caller_chunk")) {
                                    callerChunk = obj.optString("caller_chunk", "")
                                    callerSeq = obj.optLong("caller_seq", callerSeq)
                                }
                                if (obj.has("receiver_chunk")) {
                                    receiverChunk = obj.optString("receiver_chunk", "")
                                    receiverSeq = obj.optLong("receiver_seq", receiverSeq)
                                }
                            }
                            sendHttpJson(output, 200, "{\"status\":\"ok\"}")
                        } catch (e: Exception) {
                            sendHttpJson(output, 400, "{\"error\":\"invalid voice json\"}")
                        }
                    } else if (method == "GET") {
                        // Query values are taken raw, without URL decoding.
                        val channel = parseQueryParams(queryString)["channel_id"]
                        // Without channel_id any poller gets the current slots; with another
                        // channel id the reply is an empty {} with status 200.
                        val jsonOut = synchronized(voiceLock) {
                            val o = JSONObject()
                            // Another channel's chunks are not handed out.
                            if (channel == null || channel == voiceChannel) {
                                o.put("caller_chunk", callerChunk)
                                o.put("caller_seq", callerSeq)
                                o.put("receiver_chunk", receiverChunk)
                                o.put("receiver_seq", receiverSeq)
                            }
                            o.toString()
                        }
                        sendHttpJson(output, 200, jsonOut)
                    } else {
                        sendHttpRaw(output, 405, "Method Not Allowed", "text/plain", "Method Not Allowed".toByteArray(Charsets.UTF_8))
                    }
                }

                else -> {
                    // Unknown paths get 404 with a JSON status body.
                    val portalJsonResp = """{"server":"Lannotro Tablet Dedicated Server","status":"ONLINE","port":8085,"portal":"https://portal.example"}"""
                    sendHttpJson(output, 404, portalJsonResp)
                }
            }

            // This flush pushes out the buffered tail of streamed downloads, which
            // streamFileDownload does not flush itself.
            output.flush()
            socket.close()
        } catch (e: Exception) {
            // Cek Koneksi terputus silent
        } catch (e: OutOfMemoryError) {
            // A declared body too large to hold: the connection is dropped, the server goes on.
        } finally {
            try {
                socket.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads bytes until LF (10) or end of stream and drops CR (13); each byte becomes one char, so
     * only single-byte text survives intact. Immediate end of stream returns "", the same as an
     * empty line.
     */
    private fun readLine(input: InputStream): String {
        val sb = StringBuilder()
        var c = input.read()
        while (c != -1 && c != 10) {
            if (c != 13) sb.append(c.toChar())
            c = input.read()
        }
        return sb.toString()
    }

    /**
     * Every status other than 200 gets the reason phrase "Error", e.g. "HTTP/1.1 404 Error".
     */
    private fun sendHttpJson(output: OutputStream, status: Int, json: String) {
        val bodyBytes = json.toByteArray(Charsets.UTF_8)
        sendHttpRaw(output, status, if (status == 200) "OK" else "Error", "application/json; charset=utf-8", bodyBytes)
    }

    /**
     * Menyimpan salinan database ke folder LannotroDatabase di penyimpanan eksternal aplikasi
     */
    private fun saveDatabaseToFolder(jsonStr: String) {
        // Writes the same JSON twice: database_live.json is always replaced, and
        // backup_yyyy-MM-dd.json is replaced by each later post that day, so each day's file holds
        // that day's last state.
        try {
            val dataDir = File(getExternalFilesDir(null), "LannotroDatabase")
            if (!dataDir.exists()) dataDir.mkdirs()
            val liveFile = File(dataDir, "database_live.json")
            liveFile.writeText(jsonStr, Charsets.UTF_8)

            // Simpan backup harian (1 file per hari)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Locale.US keeps the digits ASCII so the file name does not depend on the device
            // language; the date follows the device time zone.
            val todayStr = sdf.format(Date())
            val backupFile = File(dataDir, "backup_$todayStr.json")
            backupFile.writeText(jsonStr, Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "Gagal menulis backup LannotroDatabase: ${e.message}")
        }
    }

    /**
     * Streaming File APK/EXE secara langsung tanpa memuat seluruh file ke memori tablet
     */
    private fun streamFileDownload(output: OutputStream, file: File, downloadName: String, contentType: String) {
        // Headers are written here instead of through sendHttpRaw so the length can come from
        // file.length() while the body streams in 64 KB chunks without loading the whole file.
        if (file.exists() && file.canRead()) {
            val headers = "HTTP/1.1 200 OK\r\n" +
                    "Content-Type: $contentType\r\n" +
                    "Content-Length: ${file.length()}\r\n" +
                    "Content-Disposition: attachment; filename=\"$downloadName\"\r\n" +
                    "Access-Control-Allow-Origin: *\r\n" +
                    "Connection: close\r\n\r\n"
            output.write(headers.toByteArray(Charsets.UTF_8))
            FileInputStream(file).use { fis ->
                val chunkBuf = ByteArray(65536)
                var bytesRead: Int
                while (fis.read(chunkBuf).also { bytesRead = it } != -1) {
                    output.write(chunkBuf, 0, bytesRead)
                }
            }
        } else {
            val msg = "File $downloadName belum tersedia di server tablet."
            sendHttpRaw(output, 404, "Not Found", "text/plain; charset=utf-8", msg.toByteArray(Charsets.UTF_8))
        }
    }

    private fun buildDownloadPortalHtml(): String {
        // Only the two Windows files are checked; a missing one renders a disabled "Segera
        // Tersedia" button, while the Android button stays active to match that route's
        // installed-APK fallback.
        val setupExists = File("/sdcard/Download/LannotroStaffControl-Setup.exe").exists()
        val portableExists = File("/sdcard/Download/LannotroStaffControl-Desktop.exe").exists()

        return """<!DOCTYPE html>
<html lang="id">
<head>
  <meta charset="UTF-8" />
  <meta name="viewport" content="width=device-width, initial-scale=1.0" />
  <title>Lannotro Staff Control — Portal Download Resmi</title>
  <style>
    * { box-sizing: border-box; margin: 0; padding: 0; font-family: 'Segoe UI', system-ui, -apple-system, sans-serif; }
    body { background: linear-gradient(135deg, #0f172a 0%, #1e3a8a 100%); color: #0f172a; min-height: 100vh; display: flex; align-items: center; justify-content: center; padding: 24px; }
    .wrap { max-width: 780px; width: 100%; background: #ffffff; border-radius: 24px; box-shadow: 0 25px 60px rgba(0,0,0,0.35); overflow: hidden; }
    .hero { background: linear-gradient(135deg, #1e3a8a, #2563eb); color: #fff; padding: 36px 28px; text-align: center; }
    .badge { display: inline-flex; align-items: center; gap: 8px; background: rgba(16,185,129,0.2); border: 1px solid rgba(16,185,129,0.6); color: #a7f3d0; padding: 6px 14px; border-radius: 999px; font-size: 12px; font-weight: 700; margin-bottom: 14px; }
    .dot { width: 8px; height: 8px; border-radius: 50%; background: #10b981; display: inline-block; }
    h1 { font-size: 28px; font-weight: 800; margin-bottom: 6px; }
    .sub { font-size: 14px; color: #dbeafe; }
    .grid { display: grid; grid-template-columns: repeat(auto-fit, minmax(220px, 1fr)); gap: 16px; padding: 28px; }
    .card { border: 1px solid #e2e8f0; border-radius: 16px; padding: 20px; background: #f8fafc; display: flex; flex-direction: column; justify-content: space-between; }
    .card h2 { font-size: 17px; color: #0f172a; margin-bottom: 6px; }
    .card p { font-size: 13px; color: #475569; line-height: 1.5; margin-bottom: 16px; }
    .btn { display: block; text-align: center; text-decoration: none; padding: 12px 16px; border-radius: 12px; font-weight: 700; font-size: 13px; color: #fff; background: #1e3a8a; transition: background 0.15s; }
    .btn:hover { background: #1d4ed8; }
    .btn-green { background: #059669; }
    .btn-green:hover { background: #047857; }
    .btn-disabled { background: #94a3b8; pointer-events: none; }
    .foot { text-align: center; padding: 16px 24px 24px; font-size: 12px; color: #64748b; border-top: 1px solid #f1f5f9; }
  </style>
</head>
<body>
  <div class="wrap">
    <div class="hero">
      <div class="badge"><span class="dot"></span> SERVER ONLINE • portal.example</div>
      <h1>Lannotro Staff Control</h1>
      <div class="sub">Portal Download Aplikasi Resmi PT Contoh Sejahtera • Versi v10.1</div>
    </div>
    <div class="grid">
      <div class="card">
        <div>
          <h2>Android (HP &amp; Tablet)</h2>
          <p>Aplikasi resmi untuk absensi GPS + kamera, jadwal shift, tugas, live lokasi, dan rekap bulanan.</p>
        </div>
        <a class="btn btn-green" href="/download/android">Download APK (v10.1)</a>
      </div>
      <div class="card">
        <div>
          <h2>Windows Setup Installer</h2>
          <p>Installer lengkap untuk Laptop/PC Windows (otomatis masuk Desktop &amp; Start Menu).</p>
        </div>
        <a class="btn ${if (setupExists) "" else "btn-disabled"}" href="/download/windows">${if (setupExists) "Download Setup (.exe)" else "Segera Tersedia"}</a>
      </div>
      <div class="card">
        <div>
          <h2>Windows Portabel</h2>
          <p>Versi 1 file langsung buka tanpa instalasi, jendela aplikasi native Windows.</p>
        </div>
        <a class="btn ${if (portableExists) "" else "btn-disabled"}" href="/download/windows-portable">${if (portableExists) "Download Portabel (.exe)" else "Segera Tersedia"}</a>
      </div>
    </div>
    <div class="foot">PT Contoh Sejahtera • Hosted Mandiri di Server Tablet Lannotro (https://portal.example)</div>
  </div>
</body>
</html>"""
    }

    /**
     * Content-Length counts body bytes, not characters, so UTF-8 text is measured correctly;
     * "Connection: close" matches closing each socket after one reply, and every reply carries the
     * CORS headers.
     */
    private fun sendHttpRaw(output: OutputStream, statusCode: Int, statusText: String, contentType: String, body: ByteArray) {
        val headers = "HTTP/1.1 $statusCode $statusText\r\n" +
                "Content-Type: $contentType\r\n" +
                "Content-Length: ${body.size}\r\n" +
                "Access-Control-Allow-Origin: *\r\n" +
                "Access-Control-Allow-Methods: GET, POST, OPTIONS\r\n" +
                "Access-Control-Allow-Headers: Content-Type, Authorization, x-device-id\r\n" +
                "Connection: close\r\n\r\n"
        output.write(headers.toByteArray(Charsets.UTF_8))
        if (body.isNotEmpty()) {
            output.write(body)
        }
        output.flush()
    }

    private fun parseQueryParams(query: String): Map<String, String> {
        // Splits on "&" and then on the first "=": e.g. "channel_id=abc&x=1=2" gives channel_id to
        // abc and x to "1=2". A pair with nothing before "=" is dropped, and a repeated key keeps
        // its last value.
        val map = mutableMapOf<String, String>()
        val pairs = query.split("&")
        for (p in pairs) {
            val eq = p.indexOf("=")
            if (eq > 0) {
                val key = p.substring(0, eq)
                val value = p.substring(eq + 1)
                map[key] = value
            }
        }
        return map
    }

    private fun createNotificationChannel() {
        // Channels exist only on API 26+; IMPORTANCE_LOW shows the server notification without
        // sound.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Server Tablet Lannotro",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notifikasi status server lokal Lannotro di tablet"
                setShowBadge(false)
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }

    private fun buildForegroundNotification(contentText: String): Notification {
        // Ongoing, so it cannot be swiped away; refreshServerIpAndNotification reuses this builder
        // to replace the text under NOTIF_ID.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Lannotro Pusat Database Tablet")
            .setContentText(contentText)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    /**
     * Start-only service: binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the network watcher before closing the socket, so a late callback cannot
        // bind a new server; it then releases the lock, interrupts pool threads and cancels the
        // scope.
        try {
            networkCallback?.let { cb ->
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                cm?.unregisterNetworkCallback(cb)
            }
            networkCallback = null
            serverSocket?.close()
            serverSocket = null
            isServerRunning = false
            wakeLock?.release()
            threadPool.shutdownNow()
            serviceScope.cancel()
            Log.i(TAG, "Internal Tablet Server STOPPED")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping server: ${e.message}")
        }
    }
}
