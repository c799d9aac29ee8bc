/*
 * Runs a two-party voice call over plain HTTP. Microphone audio (8 kHz, 16-bit mono) is cut into
 * chunks, gzipped, Base64-encoded and posted to a voice endpoint, while the other party's latest
 * chunk is polled from the same endpoint and played. Three coroutines share one IO scope: the
 * recorder posts numbered chunks, the fetcher queues only chunks whose sequence number beats the
 * last one taken, and the player drains that queue into the AudioTrack. The isCallAudioActive flag
 * gates every loop, so startCallAudio must run first and stopCallAudio ends the loops and releases
 * the audio objects. The caller or receiver role decides which JSON keys each side writes and
 * reads.
 */
package com.lannotro.staffcontrol.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.util.Base64
import android.util.Log

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

object InAppCallAudioManager {
    private const val TAG = "SmoothVoiceEngine"

    // 8KHz / 16-bit Mono
    private const val SAMPLE_RATE = 8000
    private const val CHANNEL_CONFIG_IN = AudioFormat.CHANNEL_IN_MONO
    private const val CHANNEL_CONFIG_OUT = AudioFormat.CHANNEL_OUT_MONO
    private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

    // Kích thước tối đa (byte PCM) của một gói âm thanh
    private const val MAX_CHUNK_BYTES = 4000

    private var audioRecord: AudioRecord? = null
    private var audioTrack: AudioTrack? = null
    private var echoCanceler: AcousticEchoCanceler? = null
    private var noiseSuppressor: NoiseSuppressor? = null
    /**
     * Set by startCallAudio before any setup and cleared by stopCallAudio; every loop checks it,
     * so clearing it ends them.
     */
    var isCallAudioActive = false
        private set
    /**
     * Read by the recording loop on each pass; while true, nothing is read or sent, but the
     * recorder itself keeps running.
     */
    var isMuted = false
    var isSpeakerOn = true

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others, and the scope itself
     * is never cancelled, so a later start can launch new loops after a stop.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var recordingJob: Job? = null
    private var fetchingJob: Job? = null
    private var playbackJob: Job? = null

    /**
     * Highest sequence number taken from the other party, so a repeated poll of the same chunk
     * plays only once. It resets to 0 on start, so a chunk numbered 0 is never played.
     */
    private var lastPlayedSeq: Long = 0
    /**
     * Counts chunks sent since the last start, so the first chunk goes out as 1.
     */
    private var mySentSeq: Long = 0

    // Hàng đợi đệm âm thanh nhận về từ đối phương để phát ra loa, nối liên tục
    private val audioPlaybackQueue = ConcurrentLinkedQueue<ByteArray>()

    fun startCallAudio(
        context: Context,
        channelId: String,
        isCaller: Boolean,
        serverBase: String = "http://127.0.0.1:8085",
        anonKey: String = ""
    ) {
        // A second start during a call is ignored. The flag is set before setup so that the
        // stopCallAudio call in the catch passes its guard and releases whatever was already
        // created.
        if (isCallAudioActive) return
        isCallAudioActive = true
        isMuted = false
        isSpeakerOn = true
        lastPlayedSeq = 0
        mySentSeq = 0
        audioPlaybackQueue.clear()

        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true

            val minBufferSizeIn = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG_IN, AUDIO_FORMAT)
            val minBufferSizeOut = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG_OUT, AUDIO_FORMAT)

            val track = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(AUDIO_FORMAT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(CHANNEL_CONFIG_OUT)
                        .build()
                )
                .setBufferSizeInBytes(minBufferSizeOut * 4)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
            track.play()
            audioTrack = track

            val record = AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                SAMPLE_RATE,
                CHANNEL_CONFIG_IN,
                AUDIO_FORMAT,
                minBufferSizeIn * 4
            )

            // Both effects attach to the recorder's session id; if either fails to create, the
            // error is ignored and the call runs without it.
            if (AcousticEchoCanceler.isAvailable()) {
                try {
                    echoCanceler = AcousticEchoCanceler.create(record.audioSessionId)
                    echoCanceler?.enabled = true
                } catch (ignored: Exception) {}
            }
            if (NoiseSuppressor.isAvailable()) {
                try {
                    noiseSuppressor = NoiseSuppressor.create(record.audioSessionId)
                    noiseSuppressor?.enabled = true
                } catch (ignored: Exception) {}
            }

            audioRecord = record
            record.startRecording()

            // TẦNG THU ÂM: Ghi âm và ném lên Server liên tục không chờ phản hồi
            recordingJob = scope.launch {
                val buffer = ByteArray(MAX_CHUNK_BYTES) // ~0.25 giây âm thanh mỗi gói tin
                while (isActive && isCallAudioActive) {
                    if (isMuted) {
                        delay(100)
                        continue
                    }
                    
                    // After stop has released and nulled the recorder, this yields -1 and the pass
                    // sends nothing.
                    val bytesRead = audioRecord?.read(buffer, 0, buffer.size) ?: -1
                    if (bytesRead > 0) {
                        // Only the bytes actually read are compressed, so a short read sends a
                        // shorter chunk.
                        val compressed = compressBytes(buffer, 0, bytesRead)
                        val b64 = Base64.encodeToString(compressed, Base64.NO_WRAP)
                        
                        // Each POST runs in its own child coroutine, so a slow request (timeouts
                        // of 1.5 s) does not hold up the next read.
                        mySentSeq++
                        launch {
                            sendVoiceChunkToServer(serverBase, channelId, isCaller, mySentSeq, b64)
                        }
                    }
                    // Kiểm soát tốc độ đẩy lên server (khoảng 4 - 5 chunk/giây)
                    delay(200) 
                }
            }

            // TẦNG TẢI VỀ: Poll liên tục âm thanh từ đối tác
            fetchingJob = scope.launch {
                while (isActive && isCallAudioActive) {
                    try {
                        val res = fetchOppositeVoiceChunk(serverBase, channelId, isCaller)
                        if (res != null) {
                            val seq = res.first
                            val b64 = res.second
                            // With lastPlayedSeq at 7, a poll returning 7 again is skipped and 8
                            // is queued. The number is stored before decoding, so a chunk that
                            // fails to decode or exceeds the size cap is still marked as taken and
                            // never retried.
                            if (seq > lastPlayedSeq) {
                                lastPlayedSeq = seq
                                val compressed = Base64.decode(b64, Base64.NO_WRAP)
                                val pcmBytes = decompressBytes(compressed)
                                if (pcmBytes.isNotEmpty()) {
                                    audioPlaybackQueue.offer(pcmBytes)
                                }
                            }
                        }
                    } catch (e: Exception) {}
                    // Nghỉ 120ms giữa các lần lấy chunk của đối phương
                    delay(120)
                }
            }

            // TẦNG PHÁT LOA: Lấy dữ liệu từ hàng đợi phát ra loa liên tục
            playbackJob = scope.launch {
                while (isActive && isCallAudioActive) {
                    // Chunks play in arrival order; in stream mode the AudioTrack write waits
                    // until the bytes fit its buffer, which paces this loop.
                    val pcm = audioPlaybackQueue.poll()
                    if (pcm != null && pcm.isNotEmpty()) {
                        audioTrack?.write(pcm, 0, pcm.size)
                    } else {
                        // Nếu hàng đợi trống, ngủ ngắn
                        delay(20)
                    }
                }
            }

            Log.d(TAG, "Continuous smooth VoIP call started (isCaller=$isCaller)")

        } catch (e: Exception) {
            Log.e(TAG, "Error starting voice call audio: ${e.message}", e)
            // Release what was set up, so that a later start begins afresh.
            stopCallAudio(context)
        }
    }

    /**
     * Only flips the flag; the recording loop sees the change on its next pass.
     */
    fun toggleMute(): Boolean {
        isMuted = !isMuted
        return isMuted
    }

    /**
     * The flag and the returned value change whether or not the AudioManager call succeeds.
     */
    fun toggleSpeaker(context: Context): Boolean {
        isSpeakerOn = !isSpeakerOn
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.isSpeakerphoneOn = isSpeakerOn
        } catch (ignored: Exception) {}
        return isSpeakerOn
    }

    /**
     * The flag guard makes repeated calls do nothing. Loops are cancelled and the queue is emptied
     * before the recorder and track are released.
     */
    fun stopCallAudio(context: Context) {
        if (!isCallAudioActive) return
        isCallAudioActive = false
        
        recordingJob?.cancel()
        fetchingJob?.cancel()
        playbackJob?.cancel()
        recordingJob = null
        fetchingJob = null
        playbackJob = null
        audioPlaybackQueue.clear()

        try {
            audioRecord?.let {
                // stop is called only on an initialized object, while release runs in either case.
                if (it.state == AudioRecord.STATE_INITIALIZED) it.stop()
                it.release()
            }
            audioRecord = null
            echoCanceler?.release()
            echoCanceler = null
            noiseSuppressor?.release()
            noiseSuppressor = null

            audioTrack?.let {
                if (it.state == AudioTrack.STATE_INITIALIZED) {
                    it.stop()
                    it.flush()
                }
                it.release()
            }
            audioTrack = null

            // Returns the audio system to normal mode with the speaker off, undoing the settings
            // made at start.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = false

            Log.d(TAG, "Smooth VoIP call stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping voice call audio: ${e.message}", e)
        }
    }

    /**
     * Posts a JSON body with the channel id plus this role's chunk and sequence under its own
     * keys; every error is swallowed, so a lost chunk is simply skipped.
     */
    private fun sendVoiceChunkToServer(serverBase: String, channelId: String, isCaller: Boolean, seq: Long, audioBase64: String) {
        try {
            val key = if (isCaller) "caller_chunk" else "receiver_chunk"
            val seqKey = if (isCaller) "caller_seq" else "receiver_seq"
            val cleanBase = serverBase.trimEnd('/')
            val endpointBase = if (cleanBase.contains("/api/")) cleanBase.substringBefore("/api/") else cleanBase
            val url = URL("$endpointBase/api/voice")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = 1500
            conn.readTimeout = 1500
            conn.doOutput = true

            val payload = JSONObject().apply {
                put("channel_id", channelId)
                put(key, audioBase64)
                put(seqKey, seq)
            }.toString()

            conn.outputStream.use { os ->
                os.write(payload.toByteArray(Charsets.UTF_8))
            }
            // Reading responseCode makes the request complete; the response body is never read.
            conn.responseCode
            conn.disconnect()
        } catch (ignored: Exception) {}
    }

    /**
     * Returns the other role's sequence and chunk, or null when the status is not 200, either key
     * is missing, the chunk is blank, or any error occurs.
     */
    private fun fetchOppositeVoiceChunk(serverBase: String, channelId: String, isCaller: Boolean): Pair<Long, String>? {
        try {
            val seqKey = if (isCaller) "receiver_seq" else "caller_seq"
            val key = if (isCaller) "receiver_chunk" else "caller_chunk"

            val cleanBase = serverBase.trimEnd('/')
            val endpointBase = if (cleanBase.contains("/api/")) cleanBase.substringBefore("/api/") else cleanBase
            val url = URL("$endpointBase/api/voice?channel_id=$channelId")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 1500
            conn.readTimeout = 1500

            if (conn.responseCode == 200) {
                val text = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                conn.disconnect()
                val json = JSONObject(text)
                if (json.has(seqKey) && json.has(key)) {
                    // A sequence that cannot be read as a number becomes 0, which the fetch loop
                    // never plays.
                    val seq = json.optLong(seqKey, 0L)
                    val chunkStr = json.optString(key, "")
                    if (chunkStr.isNotBlank()) {
                        return Pair(seq, chunkStr)
                    }
                }
            } else {
                conn.disconnect()
            }
        } catch (ignored: Exception) {}
        return null
    }

    private fun compressBytes(data: ByteArray, offset: Int, length: Int): ByteArray {
        val bos = ByteArrayOutputStream()
        // The gzip trailer is written when use closes the stream, so bos is read only after this
        // block.
        GZIPOutputStream(bos).use { gzip ->
            gzip.write(data, offset, length)
        }
        return bos.toByteArray()
    }

    private fun decompressBytes(compressed: ByteArray): ByteArray {
        GZIPInputStream(ByteArrayInputStream(compressed)).use { gzip ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var total = 0
            // A chunk that inflates to 4500 bytes throws once the running total passes 4000, and
            // the fetch loop's catch drops it.
            while (true) {
                val n = gzip.read(buf)
                if (n < 0) break
                total += n
                if (total > MAX_CHUNK_BYTES) {
                    throw IOException("Voice chunk exceeds $MAX_CHUNK_BYTES bytes")
                }
                out.write(buf, 0, n)
            }
            return out.toByteArray()
        }
    }
}
