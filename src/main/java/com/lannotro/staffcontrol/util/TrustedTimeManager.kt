package com.lannotro.staffcontrol.util

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TrustedTimeManager {
    /**
     * Both fields are set together on a successful sync, and either being null means no sync has
     * happened yet.
     */
    private var trustedBaseUtcMillis: Long? = null
    private var baseElapsedRealtimeMillis: Long? = null
    private const val MAX_ALLOWED_DEVIATION_MILLIS = 3 * 60 * 1000L // Toleransi maksimal jika user memutar jam > 3 menit

    /**
     * Memeriksa apakah pengaturan waktu otomatis dari sistem sudah diaktifkan.
     */
    fun isAutoTimeEnabled(context: Context): Boolean {
        return try {
            // A missing setting defaults to 1, and both automatic time and automatic time zone
            // must be on.
            val autoTime = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 1)
            val autoTimeZone = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME_ZONE, 1)
            autoTime == 1 && autoTimeZone == 1
        } catch (e: Exception) {
            // If the settings cannot be read, auto time is assumed to be enabled.
            true
        }
    }

    /**
     * Mendapatkan waktu UTC yang dipercaya dari server atau else fallback ke perangkat.
     */
    fun getTrustedCurrentTimeMillis(): Long {
        val trustedBase = trustedBaseUtcMillis
        val baseElapsed = baseElapsedRealtimeMillis

        return if (trustedBase != null && baseElapsed != null) {
            // Hitung waktu real-time perangkat yang tidak mungkin dirubah manual di pengaturan setingan Android
            val currentElapsedRealtime = SystemClock.elapsedRealtime()
            val durationSinceSync = currentElapsedRealtime - baseElapsed
            // elapsedRealtime ignores manual clock changes. Example: a sync gave 1,000,000 ms at
            // elapsed 50,000; at elapsed 110,000 this returns 1,060,000.
            trustedBase + durationSinceSync
        } else {
            // Before any sync this is just the device clock.
            System.currentTimeMillis()
        }
    }

    /**
     * Menghasilkan objek Date dari waktu yang dapat dipercaya.
     */
    fun getTrustedCurrentDate(): Date {
        return Date(getTrustedCurrentTimeMillis())
    }

    /**
     * Mengecek apakah jam perangkat menyimpang dari waktu tepercaya melebihi batas toleransi.
     */
    fun isDeviceTimeManipulated(): Boolean {
        val trustedBase = trustedBaseUtcMillis
        val baseElapsed = baseElapsedRealtimeMillis
        
        return if (trustedBase != null && baseElapsed != null) {
            val trustedNow = getTrustedCurrentTimeMillis()
            val phoneTimeNow = System.currentTimeMillis()
            val diff = kotlin.math.abs(trustedNow - phoneTimeNow)
            // The limit is 180,000 ms. A gap of 200,000 ms returns true; before any sync this
            // always returns false.
            diff > MAX_ALLOWED_DEVIATION_MILLIS
        } else {
            false
        }
    }

    /**
     * Melakukan sinkronisasi waktu secara asinkron dengan mencoba berbagai Server NTP dan HTTP global.
     */
    suspend fun syncTrustedTimeAsync(): Boolean = withContext(Dispatchers.IO) {
        // Daftar server NTP universal
        val ntpServers = listOf(
            "time.google.com",
            "id.pool.ntp.org",
            "asia.pool.ntp.org",
            "pool.ntp.org"
        )

        for (server in ntpServers) {
            try {
                // Servers are tried in list order with a 3000 ms timeout each, and the first
                // positive result wins.
                val trustedTime = queryNtpTime(server, 3000)
                if (trustedTime > 0) {
                    trustedBaseUtcMillis = trustedTime
                    baseElapsedRealtimeMillis = SystemClock.elapsedRealtime()
                    return@withContext true
                }
            } catch (e: Exception) {
                // Lanjutkan ke server berikutnya jika gagal
            }
        }

        // Fallback HTTP jika protokol NTP UDP diblokir jaringan (memakai header Date dari respons)
        val httpUrls = listOf(
            "https://www.google.com",
            "https://1.1.1.1"
        )

        for (urlStr in httpUrls) {
            try {
                val url = URL(urlStr)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "HEAD"
                urlConnection.connectTimeout = 3000
                urlConnection.readTimeout = 3000
                // Redirects are not followed, so the Date header comes from the first response.
                urlConnection.instanceFollowRedirects = false
                try {
                    val serverTimeHeader = urlConnection.date
                    // date is 0 when the response has no Date header.
                    if (serverTimeHeader > 0) {
                        trustedBaseUtcMillis = serverTimeHeader
                        baseElapsedRealtimeMillis = SystemClock.elapsedRealtime()
                        return@withContext true
                    }
                } finally {
                    urlConnection.disconnect()
                }
            } catch (e: Exception) {
                // Ulangi dengan URL HTTP berikutnya
            }
        }
        
        false
    }

    private fun queryNtpTime(ntpHost: String, timeoutMs: Int): Long {
        val socket = DatagramSocket()
        try {
            socket.soTimeout = timeoutMs
            val address = InetAddress.getByName(ntpHost)
            val buffer = ByteArray(48)
            // The request is a 48-byte packet with only the first byte set and the rest zero.
            buffer[0] = 0x1B.toByte()

            val request = DatagramPacket(buffer, buffer.size, address, 123)
            socket.send(request)

            // The reply reuses the same buffer and overwrites the request bytes.
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)

            // Ekstraksi detik timestamp transmit (byte ke 40, 41, 42, 43)
            var seconds = (buffer[40].toLong() and 0xFF) shl 24
            seconds = seconds or ((buffer[41].toLong() and 0xFF) shl 16)
            seconds = seconds or ((buffer[42].toLong() and 0xFF) shl 8)
            seconds = seconds or (buffer[43].toLong() and 0xFF)

            // Ekstraksi fraction timestamp transmit (byte ke 44, 45, 46, 47)
            var fraction = (buffer[44].toLong() and 0xFF) shl 24
            fraction = fraction or ((buffer[45].toLong() and 0xFF) shl 16)
            fraction = fraction or ((buffer[46].toLong() and 0xFF) shl 8)
            fraction = fraction or (buffer[47].toLong() and 0xFF)

            // 2208988800L adalah epoch diff dari 1 Jan 1900 ke 1 Jan 1970
            val epochSeconds = seconds - 2208988800L
            // fraction counts units of 2^-32 s. Example: 0x80000000 × 1000 shr 32 = 500 ms, and
            // the product fits in a Long.
            return epochSeconds * 1000L + ((fraction * 1000L) shr 32)
        } finally {
            socket.close()
        }
    }

    /**
     * Memformat waktu tepercaya sebagai teks jam.
     */
    fun formatTrustedTime(pattern: String = "HH:mm:ss", timeZone: TimeZone = TimeZone.getDefault()): String {
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(getTrustedCurrentDate())
    }

    /**
     * Memformat waktu tepercaya sebagai teks tanggal.
     */
    fun formatTrustedDate(pattern: String = "dd MMMM yyyy", locale: Locale = Locale("id", "ID")): String {
        // No timeZone is set here, so the device default zone is used.
        val sdf = SimpleDateFormat(pattern, locale)
        return sdf.format(getTrustedCurrentDate())
    }
}
