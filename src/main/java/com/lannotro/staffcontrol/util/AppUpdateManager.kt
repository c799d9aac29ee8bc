/*
 * Finds, downloads, checks and installs a newer build of the running app. checkForUpdate first
 * asks the app server (or the local tablet endpoint) for a changelogs list. If that yields
 * nothing, it reads the GitHub release tagged install, and it always returns a successful Result,
 * with hasUpdate false when neither source offers a higher versionCode. downloadAndInstallApk
 * streams the chosen URL into a temp file in cacheDir/updates, runs it through isValidApkFile and
 * moves it to the fixed APK name that getDownloadedApkFile later looks up. installApk validates
 * again, checks the unknown-sources permission and hands a FileProvider URI to the system
 * installer, while openDownloadInBrowser stays available as a last resort.
 */
package com.lannotro.staffcontrol.util

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Memeriksa ketersediaan pembaruan dari daftar [changelogs] di server aplikasi
 * (atau layanan tablet lokal), dengan fallback ke GitHub Releases API (tag "install").
 * Mengunduh APK dengan validasi magic-bytes, menangani izin instalasi eksternal,
 * dan meluncurkan pemasang sistem melalui FileProvider atau membuka browser.
 */
object AppUpdateManager {

    /**
     * Memeriksa keberadaan versi baru:
     * 1. Mencoba mengambil daftar changelog dari server aplikasi (atau layanan tablet lokal).
     * 2. Jika gagal/tidak ada versi lebih baru di server, melakukan fallback ke GitHub Releases API (tag "install").
     */
    suspend fun checkForUpdate(context: Context, currentVersionCode: Int): Result<AppUpdateInfo> =
        withContext(Dispatchers.IO) {
            // Stays null unless the server step builds an update, and a null value here is what
            // triggers the GitHub fallback below.
            var info: AppUpdateInfo? = null

            // 1. Coba cek update dari server aplikasi (atau layanan tablet lokal)
            try {
                val storage = AppStorageManager(context)
                // When tablet server mode is on, the request goes to a fixed loopback address on
                // this device instead of the stored server URL.
                val baseUrl = if (storage.isTabletServerEnabled()) {
                    "http://127.0.0.1:8085/api/state"
                } else {
                    CloudSyncService(storage).normalizeEndpointUrl(storage.loadServerUrl())
                }

                val url = URL(baseUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                // Short 3 s timeouts keep a dead server from holding up the GitHub fallback for
                // long, because a timeout throws and lands in the empty catch.
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                conn.setRequestProperty("Accept", "application/json")
                // The stored key is sent in a custom header on every check.
                conn.setRequestProperty("x-lannotro-key", storage.loadSupabaseAnonKey())
                try {
                    val code = conn.responseCode
                    // A non-2xx status leaves info null without throwing, so the fallback still
                    // runs.
                    if (code in 200..299) {
                        val json = conn.inputStream.bufferedReader().use { it.readText() }
                        val root = JSONObject(json)
                        val changelogsArr = root.optJSONArray("changelogs")
                        if (changelogsArr != null && changelogsArr.length() > 0) {
                            var best: JSONObject? = null
                            // Starting from the installed code means only strictly newer entries
                            // can qualify.
                            var bestVc = currentVersionCode

                            for (i in 0 until changelogsArr.length()) {
                                val c = changelogsArr.getJSONObject(i)
                                val vc = c.optInt("versionCode", 0)
                                val downloadUrl = c.optString("downloadUrl", "")
                                // Keeps the highest versionCode that has a non-blank download URL,
                                // and a tie keeps the earlier entry. Example: with current 10 and
                                // entries 12, 15, 15, the first 15 wins. An entry with code 20 but
                                // a blank URL is skipped, and a missing versionCode reads as 0.
                                if (vc > bestVc && downloadUrl.isNotBlank()) {
                                    bestVc = vc
                                    best = c
                                }
                            }

                            if (best != null) {
                                val changesArr = best.optJSONArray("changes")
                                // Release notes are the title (or a default text) followed by one
                                // bullet line per item in changes, and the list part is left out
                                // when changes is absent or empty.
                                val body = buildString {
                                    append(best.optString("title", "Pembaruan Aplikasi"))
                                    if (changesArr != null && changesArr.length() > 0) {
                                        append("\n\nPerubahan:")
                                        for (i in 0 until changesArr.length()) {
                                            append("\n• ").append(changesArr.getString(i))
                                        }
                                    }
                                }
                                val rawDl = best.optString("downloadUrl", "")
                                // A URL ending in the debug APK name is rewritten to the release
                                // APK name at the same path, while every other URL passes through
                                // unchanged.
                                val fixedDl = if (rawDl.endsWith("/app-debug.apk")) {
                                    rawDl.replace("/app-debug.apk", "/ExampleStaffControl-Release.apk")
                                } else {
                                    rawDl
                                }
                                info = AppUpdateInfo(
                                    hasUpdate = true,
                                    latestVersionCode = bestVc,
                                    latestVersionName = best.optString("versionName", "1.0"),
                                    releaseNotes = body,
                                    downloadUrl = fixedDl,
                                    isMandatory = best.optBoolean("isMandatory", false)
                                )
                            }
                        }
                    }
                } finally {
                    // Disconnect runs even when JSON parsing throws, before the outer catch
                    // swallows the error.
                    conn.disconnect()
                }
            } catch (_: Throwable) { }

            // 2. Fallback: Cek update dari GitHub Releases
            if (info == null) {
                // Also reached when the server answered but listed no newer entry with a download
                // URL.
                info = fallbackToGithub(currentVersionCode)
            }

            // The Result is never a failure: with no update found, a placeholder with hasUpdate
            // false and the current code is returned.
            Result.success(info ?: AppUpdateInfo(false, currentVersionCode, "1.0", "", "", false))
        }

    /**
     * Reads the release tagged install and returns an update only when its body declares a
     * VERSION_CODE above the current one, and any HTTP or parsing error gives null.
     */
    private fun fallbackToGithub(currentVersionCode: Int): AppUpdateInfo? {
        return try {
            val url = URL("https://api.github.com/repos/example-owner/example-repo/releases/tags/install")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 6000
            conn.readTimeout = 6000
            conn.setRequestProperty("User-Agent", "ExampleStaffControl-Android")
            conn.setRequestProperty("Accept", "application/vnd.github.v3+json")
            try {
                val code = conn.responseCode
                // A non-2xx status, such as a missing tag, returns null, and the finally block
                // still disconnects.
                if (code !in 200..299) return null
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                val root = JSONObject(json)
                val body = root.optString("body", "")
                val name = root.optString("name", "Example Staff Control")
                
                // extract versionCode: regex "VERSION_CODE:(\\d+)"
                val regexVersionCode = Regex("VERSION_CODE:(\\d+)")
                val vcMatch = regexVersionCode.find(body)
                // A body without the VERSION_CODE marker yields 0, which the check further down
                // rejects for any non-negative current code.
                val latestVersionCode = vcMatch?.groupValues?.get(1)?.toIntOrNull() ?: 0
                
                // extract versionName: regex "VERSION_NAME:([^\\n]+)"
                val regexVersionName = Regex("VERSION_NAME:([^\\n]+)")
                val vnMatch = regexVersionName.find(body)
                // The name runs from the marker to the end of its line and is trimmed, so a
                // trailing carriage return is dropped; a fixed default applies when the marker is
                // absent.
                val latestVersionName = vnMatch?.groupValues?.get(1)?.trim() ?: "7.6"
                
                // extract download url
                val assets = root.optJSONArray("assets")
                var downloadUrl = ""
                if (assets != null) {
                    // 1. Prioritize "ExampleStaffControl-Release.apk" exact name match
                    for (i in 0 until assets.length()) {
                        val obj = assets.getJSONObject(i)
                        val fileName = obj.optString("name", "")
                        // Asset names are compared case-insensitively, so a differently cased
                        // release name still wins over any other APK.
                        if (fileName.equals("ExampleStaffControl-Release.apk", ignoreCase = true)) {
                            downloadUrl = obj.optString("browser_download_url", "")
                            break
                        }
                    }
                    // 2. Fallback to first APK in the list
                    if (downloadUrl.isBlank()) {
                        for (i in 0 until assets.length()) {
                            val obj = assets.getJSONObject(i)
                            val fileName = obj.optString("name", "")
                            // This second pass is case-sensitive on the .apk suffix and takes the
                            // first match in asset order.
                            if (fileName.endsWith(".apk")) {
                                downloadUrl = obj.optString("browser_download_url", "")
                                break
                            }
                        }
                    }
                }
                
                if (downloadUrl.isBlank()) {
                     // With no usable asset, the fixed download path under the install tag is
                     // used, and whether it exists only shows up when downloading.
                     downloadUrl = "https://github.com/example-owner/example-repo/releases/download/install/ExampleStaffControl-Release.apk"
                }
                
                // An equal version code counts as no update, so null is returned and the caller
                // gets the placeholder.
                if (latestVersionCode <= currentVersionCode) {
                     return null
                }
                
                // Updates from this source are always marked mandatory, whereas the server path
                // reads isMandatory from each entry.
                return AppUpdateInfo(
                    hasUpdate = true,
                    latestVersionCode = latestVersionCode,
                    latestVersionName = latestVersionName,
                    releaseNotes = body.ifBlank { name },
                    downloadUrl = downloadUrl,
                    isMandatory = true
                )
            } finally {
                conn.disconnect()
            }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Mengecek apakah pengguna memberikan izin untuk menginstal paket APK tidak dikenal.
     * Selalu bernilai true pada izin platform Android lama (< API 26).
     */
    fun canInstallPackages(context: Context): Boolean {
        // canRequestPackageInstalls reflects the per-app unknown-sources grant that exists from
        // API 26 on.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true // Bawaan menyala pada Android lama
        }
    }

    /**
     * Membuka layar pengaturan izin instalasi aplikasi tidak dikenal untuk aplikasi ini.
     * Diarahkan langsung ke "Unknown Sources / App Install Settings".
     */
    fun openInstallPermissionSettings(context: Context) {
        // Below API 26 this does nothing, which matches canInstallPackages returning true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    // NEW_TASK lets the screen start from a non-Activity context.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // If the per-app screen can't be opened, the general app details screen is tried,
                // and an exception there propagates to the caller.
                context.startActivity(intent)
            } catch (e: Exception) {
                // Fallback ke layar detail aplikasi bawaan Android
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Mendapatkan file APK pembaruan di dalam cache sistem secara aman (jika ada).
     */
    fun getDownloadedApkFile(context: Context): File? {
        // Uses the same directory and file name that downloadAndInstallApk writes its final file
        // to.
        val dir = File(context.cacheDir, "updates")
        val apkFile = File(dir, "ExampleStaffControl_update.apk")
        // The file is validated again on every lookup, so a file that fails the size, header,
        // parse or signer check returns null.
        return if (apkFile.exists() && isValidApkFile(context, apkFile)) {
            apkFile
        } else null
    }

    /**
     * Memeriksa apakah file membawa header ZIP biner APK yang aman "PK", dapat
     * dikenali sebagai APK Android yang valid oleh PackageManager, dan ditandatangani
     * dengan sertifikat yang sama dengan aplikasi yang sedang terpasang.
     */
    fun isValidApkFile(context: Context, file: File): Boolean {
        // Files under 512,000 bytes are rejected before any reading.
        if (!file.exists() || file.length() < 500 * 1024) return false // APK minimal 500 KB
        return try {
            // "PK" signature = 0x50 0x4B
            val header = ByteArray(4)
            // A single read fills the header, and fewer than 4 bytes returned counts as invalid.
            val readCount = file.inputStream().use { it.read(header) }
            if (readCount < 4) return false
            
            // Only the first two bytes are compared and any ZIP passes this step, so the
            // PackageManager parse follows.
            val isZip = header[0] == 0x50.toByte() && header[1] == 0x4B.toByte()
            if (!isZip) return false

            val pm = context.packageManager
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Parsing with no flags only confirms the platform can read the archive as a
                // package; null means it can't.
                pm.getPackageArchiveInfo(file.absolutePath, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(file.absolutePath, 0)
            }
            // The signer comparison runs last, only after the cheaper checks pass, and any
            // exception along the way yields false.
            packageInfo != null && hasSameSigner(context, file)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Compares the archive's signing certificates with those of the installed app, and an
     * installed app with no signers always fails.
     */
    private fun hasSameSigner(context: Context, file: File): Boolean {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val archive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(file.absolutePath, PackageManager.PackageInfoFlags.of(flags.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(file.absolutePath, flags)
            }
            val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(context.packageName, flags)
            }
            // An archive that can't be parsed or carries no signing info fails.
            val newInfo = archive?.signingInfo ?: return false
            val ownInfo = installed.signingInfo ?: return false
            val ownSigners = ownInfo.apkContentsSigners?.toSet().orEmpty()
            if (ownSigners.isEmpty()) return false
            // With multiple signers on either side, the two sets must match exactly. With a single
            // signer, the new APK passes if any certificate in its rotation history is one of the
            // installed app's signers, which admits a key rotated from the current one.
            return if (newInfo.hasMultipleSigners() || ownInfo.hasMultipleSigners()) {
                newInfo.apkContentsSigners?.toSet() == ownSigners
            } else {
                newInfo.signingCertificateHistory?.any { it in ownSigners } == true
            }
        } else {
            @Suppress("DEPRECATION")
            val flags = PackageManager.GET_SIGNATURES
            @Suppress("DEPRECATION")
            val archive = pm.getPackageArchiveInfo(file.absolutePath, flags)
            @Suppress("DEPRECATION")
            val installed = pm.getPackageInfo(context.packageName, flags)
            @Suppress("DEPRECATION")
            val newSigners = archive?.signatures?.toSet().orEmpty()
            @Suppress("DEPRECATION")
            val ownSigners = installed.signatures?.toSet().orEmpty()
            // Below API 28 the two signature sets must be equal and non-empty.
            return ownSigners.isNotEmpty() && newSigners == ownSigners
        }
    }

    /**
     * Mengunduh APK dari URL dengan mengikuti redirect 301/302/303/307/308 secara manual,
     * melaporkan kemajuan unduhan, dan memvalidasi file APK hasil unduhan.
     */
    suspend fun downloadAndInstallApk(
        context: Context,
        downloadUrl: String,
        onProgress: (Int) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        return@withContext try {
            // 1. Buat instance URL asli, ingat URL ini sebelum ada lompatan redirect terjadi
            val originalUrl = URL(downloadUrl.trim())
            var currentUrl: URL = originalUrl
            var urlConnection: HttpURLConnection? = null

            // 2. Tangani redirect secara manual, maksimal 10 kali
            var redirectCount = 0
            // Each pass opens a fresh connection, and a redirect nulls it, so leaving the loop
            // after 10 redirects leaves it null and triggers the error below.
            while (redirectCount < 10) {
                urlConnection = currentUrl.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = 20000
                urlConnection.readTimeout = 45000
                // Following redirects by hand also crosses http/https switches, which
                // HttpURLConnection does not follow on its own.
                urlConnection.instanceFollowRedirects = false // Redirect ditangani manual
                urlConnection.setRequestProperty("User-Agent", "ExampleStaffControl-Updater/7.6")
                urlConnection.setRequestProperty("Accept", "*/*")

                val code = urlConnection.responseCode
                if (code == HttpURLConnection.HTTP_MOVED_PERM ||
                    code == HttpURLConnection.HTTP_MOVED_TEMP ||
                    code == HttpURLConnection.HTTP_SEE_OTHER ||
                    code == 307 ||
                    code == 308
                ) {
                    val location = urlConnection.getHeaderField("Location")
                    urlConnection.disconnect()
                    // Tetap null bila batas redirect tercapai
                    urlConnection = null
                    if (location.isNullOrBlank()) {
                        throw IllegalStateException("Redirect gagal (Location kosong)")
                    }
                    // Lompat ke rute baru asli format absolut
                    currentUrl = URL(currentUrl, location)
                    redirectCount++
                } else {
                    break // Rute sudah final
                }
            }

            val urlConn = urlConnection ?: throw IllegalStateException("Terlalu banyak pengalihan (redirect) saat mengunduh APK")

            try {
                // Validasi kode eksekusi akhir
                val code = urlConn.responseCode
                if (code !in 200..299) {
                    throw IllegalStateException("Gagal mengunduh APK (HTTP $code)")
                }

                // This is -1 when the server sends no length, which selects the unknown-size
                // progress branch.
                val contentLength = urlConn.contentLengthLong

                val cacheDir = File(context.cacheDir, "updates").apply { mkdirs() }
                val tmpFile = File(cacheDir, "ExampleStaffControl_update.tmp")
                val finalFile = File(cacheDir, "ExampleStaffControl_update.apk")
                
                // Each download starts from an empty temp file rather than the leftovers of an
                // earlier attempt.
                if (tmpFile.exists()) tmpFile.delete()

                var downloaded = 0L
                var lastPercent = -1
                
                urlConn.inputStream.use { input ->
                    tmpFile.outputStream().use { output ->
                        val buffer = ByteArray(16384) // 16 KB buffered streaming
                        var bytesRead: Int
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            downloaded += bytesRead
                            output.write(buffer, 0, bytesRead)
                            
                            // Known size: 2,500,000 of 5,000,000 bytes gives 50, capped at 99 so
                            // that 100 is sent only after validation and the move. Unknown size:
                            // the value rises by one per 256,000 bytes, modulo 95, then is clamped
                            // to 5..95. For example, 1,280,000 bytes gives 5, and 25,600,000 gives
                            // 100 % 95 = 5.
                            val percent = if (contentLength > 0) {
                                ((downloaded * 100) / contentLength).toInt().coerceIn(0, 99)
                            } else {
                                // Ukuran tidak diketahui: progres berputar di rentang 5..95
                                ((downloaded / 256000) % 95).toInt().coerceIn(5, 95)
                            }
                            
                            // Only changed values are posted, and each post suspends the read loop
                            // until the main thread has run the callback.
                            if (percent != lastPercent) {
                                lastPercent = percent
                                withContext(Dispatchers.Main) {
                                    onProgress(percent)
                                }
                            }
                        }
                        output.flush()
                    }
                }

                // Validasi biner APK, misalnya agar halaman HTML error tidak dianggap APK
                if (!isValidApkFile(context, tmpFile)) {
                    // The rejected temp file is removed before throwing, so a later call can't
                    // pick it up.
                    tmpFile.delete()
                    throw IllegalStateException("File APK rusak atau tidak valid. Coba ulangi unduhan.")
                }

                // Pindahkan posisi
                if (finalFile.exists()) finalFile.delete()
                // If renameTo fails, copying and then deleting still leaves the checked bytes
                // under the final name.
                if (!tmpFile.renameTo(finalFile)) {
                    tmpFile.copyTo(finalFile, overwrite = true)
                    tmpFile.delete()
                }

                // This is the only place 100 is reported, after both validation and the move.
                withContext(Dispatchers.Main) { onProgress(100) }
                Result.success(finalFile)
            } finally {
                // Closes the final connection, since every redirect connection was already closed
                // inside the loop.
                urlConn.disconnect()
            }
        } catch (e: Throwable) {
            // Any error, including redirect, HTTP and validation failures, becomes a failure
            // Result instead of being thrown.
            Result.failure(e)
        }
    }

    /**
     * Menginisialisasi procedure pemasangan file APK.
     * Akan memeriksa validitas binner dan izin sistem sebelum meneruskan URI FileProvider
     * ke komponen pemasang standar sistem.
     */
    fun installApk(context: Context, apkFile: File): InstallLaunchResult {
        // Validation runs again before launching, signer check included.
        if (!isValidApkFile(context, apkFile)) {
            return InstallLaunchResult(InstallLaunchStatus.INVALID_APK, "File APK tidak valid atau korup. Silakan unduh ulang.")
        }
        // The settings screen opens as a side effect, and the caller gets NEED_PERMISSION and has
        // to call installApk again after the grant.
        if (!canInstallPackages(context)) {
            // Jika izin belum aktif, segera arahkan pengguna ke menu izin
            openInstallPermissionSettings(context)
            return InstallLaunchResult(
                InstallLaunchStatus.NEED_PERMISSION,
                "Aktifkan izin 'Instal aplikasi tidak dikenal', lalu kembali & tekan PASANG SEKARANG."
            )
        }

        return try {
            // The authority must match a FileProvider declared under this name that covers
            // cacheDir/updates; otherwise getUriForFile throws and ERROR is returned.
            val provider = "${context.packageName}.provider"
            val contentUri = FileProvider.getUriForFile(context, provider, apkFile)

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(contentUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // Wajib bagi proses instal
                // Setting clipData as well lets the read grant travel with the intent.
                clipData = ClipData.newRawUri("ExampleUpdateAPK", contentUri)
            }

            // Grant URI read permission to all activities that can handle the install intent.
            val pm = context.packageManager
            val resList = pm.queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // Explicit grants give read access to every resolving package, not only the one the
            // system picks.
            for (res in resList) {
                context.grantUriPermission(res.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            try {
                context.startActivity(installIntent)
                // LAUNCHED only means the installer activity started, not that installation
                // finished.
                InstallLaunchResult(InstallLaunchStatus.LAUNCHED)
            } catch (e: Exception) {
                // Secondary fallback: direct ACTION_INSTALL_PACKAGE intent with URI grant
                val fallbackIntent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                    data = contentUri
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // These extras ask the installer not to treat the source as unknown and not to
                    // return a result.
                    putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    putExtra(Intent.EXTRA_RETURN_RESULT, false)
                }
                // If this launch also throws, the outer catch reports ERROR with the exception
                // message.
                context.startActivity(fallbackIntent)
                InstallLaunchResult(InstallLaunchStatus.LAUNCHED)
            }
        } catch (e: Exception) {
            InstallLaunchResult(
                InstallLaunchStatus.ERROR,
                "Gagal membuka pemasang APK: ${e.localizedMessage ?: "Kesalahan sistem"}"
            )
        }
    }

    /**
     * Berfungsi sebagai alternatif fallback apabila proses auto-install aplikasi
     * melalui intent gagal. Membuka URL unduhan langsung di browser.
     */
    fun openDownloadInBrowser(context: Context, downloadUrl: String) {
        try {
            // A blank or unparseable URL, or a missing browser, ends quietly because every
            // exception here is swallowed.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Browser tidak ditemukan
        }
    }
}
