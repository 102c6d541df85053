/*
 * Computes MD5 digests as lowercase hex strings, either from a byte array or from a file read
 * fully into memory with commons-io, and holds private Base64 encode and decode helpers.
 */
package com.pelmeto.util

import android.util.Base64

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.experimental.and

import org.apache.commons.io.FileUtils

class DigestUtil {

    companion object {

        /**
         * encTarget is the byte array to hash, resulting in a 32 character hex string
         */
        fun getMd5Hex(encTarget: ByteArray): String? {
            // Stays null and is returned as null if the MD5 algorithm is not available.
            var hex: String? = null
            try {
                val mdEnc = MessageDigest.getInstance("MD5")
                val digest = mdEnc.digest(encTarget)
                // An MD5 digest is 16 bytes, so the builder is sized for 32 hex characters.
                val stringBuilder = StringBuilder(digest.size * 2)
                // Each byte becomes exactly two lowercase hex digits, for example 0x0a gives "0a",
                // so the order of the digest bytes is kept in the string.
                digest.map { String.format("%02x", (it and 0xFF.toByte())) }
                    .forEach { stringBuilder.append(it) }
                hex = stringBuilder.toString()

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return hex
        }

        /**
         * Read failures such as a missing file reach the caller as IOException; only a missing
         * algorithm gives null.
         */
        @Throws(IOException::class)
        fun getMd5FromFile(filename: String): String? = getMd5Hex(fileToBytes(filename))

        @Throws(IOException::class)
        private fun fileToBytes(filename: String): ByteArray {
            val file = File(filename)
            return FileUtils.readFileToByteArray(file)
        }

        /**
         * Encodes a byte array into base64 bytes
         */
        private fun enc64(bytez: ByteArray): ByteArray = Base64.encode(bytez, Base64.DEFAULT)

        /**
         * Decodes a base64 byte array into bytes
         */
        private fun dec64(bytez: ByteArray): ByteArray = Base64.decode(bytez, Base64.DEFAULT)
    }
}
