package com.lannotro.staffcontrol.util

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * User.password as stored and synced: "pbkdf2$<salt>$<key>", a salted PBKDF2-HMAC-SHA256 hash.
 * A value without the prefix is a password from before hashing; it is hashed when next saved.
 */
object PasswordHash {
    private const val PREFIX = "pbkdf2$"

    fun isHashed(value: String) = value.startsWith(PREFIX)

    fun hash(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
        val encoder = Base64.getEncoder()
        return PREFIX + encoder.encodeToString(salt) + "$" + encoder.encodeToString(key)
    }

    fun matches(stored: String, password: String): Boolean {
        if (!isHashed(stored)) return stored == password
        val salt = Base64.getDecoder().decode(stored.removePrefix(PREFIX).substringBefore("$"))
        return MessageDigest.isEqual(hash(password, salt).toByteArray(), stored.toByteArray())
    }
}
