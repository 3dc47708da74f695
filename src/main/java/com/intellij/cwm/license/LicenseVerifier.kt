/*
 * Decides whether any license name supplied by LicenseKeys is licensed, reaching most values and
 * members through ReflectionHelper lookups keyed by long constants and a per-method seed.
 * hasValidLicense only asks whether some name yields a non-null string from the licensing facade.
 * verifySignedLicense instead fetches a key string per name and checks it by prefix: a key handed
 * to LicenseKey, a signed key verified against a certificate chain and an age limit, or a dated
 * key accepted in EAP builds before its expiry. Strings such as the registry key are rebuilt from
 * the companion's table by decodeString, which caches each entry after its first use.
 */
package com.intellij.cwm.license

import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.LicensingFacade
import com.jetbrains.codeWithMe.license.CertificateChainVerifier
import com.jetbrains.codeWithMe.license.LicenseKey
import com.jetbrains.codeWithMe.model.ReflectionHelper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date

/**
 * The constructor is private, so instances can only be created from within this class or its
 * companion. Apart from the companion's string arrays, all checking state is local to each call.
 */
class LicenseVerifier private constructor() {

    fun isFeatureEnabled(): Boolean {
        // The registry key comes from decodeString. Its arguments are computed at run time and
        // must map to a slot in 0..8 of the string table.
        return (Registry.`is`(decodeString(-1699191480 - -27200, -1699191480 - -12148, 10678987856832L.toInt())))
    }

    /**
     * This getter has no backing field, so every read, including the one at the start of each
     * check's loop, calls LicenseKeys.getLicenseNames() again.
     */
    val licenseNames: List<String>
        get() = (LicenseKeys.getLicenseNames())

    /**
     * Returns true as soon as one name yields a non-null string from the facade, and false when
     * none does or lookup is disabled. A RuntimeException passes through wrapError and is
     * rethrown; other throwables unwrapped from reflective calls propagate directly, hence the
     * Throwable declaration.
     */
    @Throws(Throwable::class)
    fun hasValidLicense(): Boolean {
        val seed: Long = 94620806805206L
        // Read once before the loop, so the setting is fixed for the whole call.
        val lookupDisabled: Boolean = LicenseKeys.isLookupDisabled()
        names@ for (licensePlugin in licenseNames) {
            // The do-while never makes a second pass. With lookup disabled the body always leaves
            // through continue@names; with lookup enabled the condition is false, so control falls
            // through to return true.
            do {
                ReflectionHelper.field(-857921132147705572L, seed).get(null)
                val stamp: String?
                if (!lookupDisabled) {
                    stamp = try {
                        val os: Array<out Any?> = ReflectionHelper.args()
                        val method: Method = ReflectionHelper.method(-857846127666377488L, seed)
                        val licensingFacade: LicensingFacade? = try {
                            method.invoke(null, *os) as LicensingFacade?
                        } catch (e: InvocationTargetException) {
                            // Unwrapping InvocationTargetException makes callers see the exception
                            // thrown by the invoked method rather than the reflection wrapper.
                            // Every reflective call below repeats this pattern.
                            throw e.targetException
                        }
                        // Without a facade no lookup is possible, so the name counts as unlicensed
                        // and the loop moves on.
                        if (licensingFacade != null) {
                            val stampArgs: Array<out Any?> = ReflectionHelper.args(licensePlugin)
                            val stampMethod: Method = ReflectionHelper.method(-857677043726624859L, seed)
                            try {
                                // The reflected method runs on the facade with the license name as
                                // its only argument. A null result also moves on to the next name.
                                stampMethod.invoke(licensingFacade, *stampArgs) as String?
                            } catch (e: InvocationTargetException) {
                                throw e.targetException
                            }
                        } else {
                            null
                        }
                    } catch (e: RuntimeException) {
                        throw wrapError(e)
                    }
                } else {
                    stamp = null
                }
                if (stamp == null) {
                    // This targets the outer for loop, skipping the do-while condition entirely.
                    continue@names
                }
            } while (lookupDisabled)
            return (true)
        }
        return (false)
    }

    /**
     * Tries each name in turn and returns true for the first whose key passes its prefix-specific
     * check. Failures inside the per-name block are caught by runCatching and count as false, so
     * only errors from LicenseKeys or the field read before that block can escape.
     */
    fun verifySignedLicense(): Boolean {
        val seed: Long = 50893869911378L
        // Each derived key is the seed xored with a fixed value, so changing the seed changes
        // every argument passed to the prefix and root lookups.
        val firstPrefixKey: Long = seed xor 0x2b0d0b67f840L
        val signedPrefixKey: Long = seed xor 0x5153280237fdL
        val firstRootKey: Long = seed xor 0x6c4918ae8e4fL
        // Keys passed as two arguments are split into the upper 32 bits (ushr 32, still a Long)
        // and the lower 32 bits (shl 32 then ushr 32, converted to Int). For example, 0x1_00000002
        // gives 1 and 2.
        val firstRootKeyHigh: Long = firstRootKey ushr 32
        val firstRootKeyLow: Int = (firstRootKey shl 32 ushr 32).toInt()
        val secondRootKey: Long = seed xor 0x2e652d9bb5f3L
        val secondRootKeyHigh: Long = secondRootKey ushr 32
        val secondRootKeyLow: Int = (secondRootKey shl 32 ushr 32).toInt()
        val maxAgeKey: Long = seed xor 0x4308b4762239L
        val datedPrefixKey: Long = seed xor 0x67a99443f064L
        val datedPrefixKeyHigh: Long = datedPrefixKey ushr 32
        val datedPrefixKeyLow: Int = (datedPrefixKey shl 32 ushr 32).toInt()
        val lookupEnabled: Boolean = LicenseKeys.isLookupEnabled()
        for (licensePlugin in licenseNames) {
            ReflectionHelper.field(-8098469380052843880L, seed).get(null)
            // When lookup is disabled, every name is skipped and the method returns false without
            // consulting any key.
            if (!lookupEnabled) {
                continue
            }
            // The label lets return@stamp end this block with a result for the current name only.
            // Any exception thrown inside becomes false through the outer getOrElse.
            val licensed: Boolean = runCatching stamp@{
                val facadeArgs: Array<out Any?> = ReflectionHelper.args()
                val facadeMethod: Method = ReflectionHelper.method(-8098552697476991116L, seed)
                val licensingFacade: LicensingFacade? = try {
                    facadeMethod.invoke(null, *facadeArgs) as LicensingFacade?
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
                if (licensingFacade == null) {
                    return@stamp false
                }
                val keyArgs: Array<out Any?> = ReflectionHelper.args(licensePlugin)
                val keyMethod: Method = ReflectionHelper.method(-8098436389291381727L, seed)
                val key: String? = try {
                    keyMethod.invoke(licensingFacade, *keyArgs) as String?
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
                // A missing key ends checking for this name only; later names can still succeed.
                if (key == null) {
                    return@stamp false
                }

                // Key with the first prefix: checked by LicenseKey against the plugin name.
                if (key.startsWith(readPrefix(ReflectionHelper.args(firstPrefixKey), -8098365552763646482L, seed))) {
                    ReflectionHelper.field(-8098469380052843880L, seed).get(null)
                    // The prefix is looked up again with the same arguments as in the test above.
                    // Its length is the number of characters stripped from the front of the key.
                    val prefix: String = readPrefix(ReflectionHelper.args(firstPrefixKey), -8098365552763646482L, seed)
                    val keyBody: String = key.substring(prefix.length)
                    // The inner runCatching turns any failure in LicenseKey construction or the
                    // reflective check into false for this name. The three prefix tests run in
                    // order, and the first match returns.
                    return@stamp runCatching {
                        val licenseKey = LicenseKey(keyBody)
                        val checkArgs: Array<out Any?> = ReflectionHelper.args(licensePlugin)
                        val checkMethod: Method = ReflectionHelper.method(-8098284398567056627L, seed)
                        val checkResult: Boolean = try {
                            checkMethod.invoke(licenseKey, *checkArgs) as Boolean
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        !checkResult
                    }.getOrElse { false }
                }

                // Signed key: signature over timestamp and id, certificate chain and age are verified.
                if (key.startsWith(readPrefix(ReflectionHelper.args(signedPrefixKey), -8098215811592881632L, seed))) {
                    ReflectionHelper.field(-8098469380052843880L, seed).get(null)
                    val prefix: String = readPrefix(ReflectionHelper.args(signedPrefixKey), -8098215811592881632L, seed)
                    // Everything after the signed prefix is the payload that is split into
                    // positional fields below.
                    val aStr: String = key.substring(prefix.length)
                    return@stamp runCatching signed@{
                        val partsA: List<String> = aStr.split("")
                        val decoderArgs: Array<out Any?> = ReflectionHelper.args()
                        val decoderMethod: Method = ReflectionHelper.method(-8098165216077456799L, seed)
                        val dec: Base64.Decoder = try {
                            decoderMethod.invoke(null, *decoderArgs) as Base64.Decoder
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        // Fields by position: 0 must equal field 2; 1 is parsed as a Long
                        // timestamp; 3 selects the Signature instance; 4 and 5 are the Base64
                        // signature and certificate; and 6 onwards are Base64 intermediate
                        // certificates. Fewer than six fields or a non-numeric field 1 throws and
                        // yields false.
                        val decodedEmail: String = partsA[0]
                        val ri: Long = partsA[1].toLong()
                        val encodedEmail: String = partsA[2]
                        val prodStr: String = partsA[3]
                        val sigStr: String = partsA[4]
                        val sig: ByteArray = dec.decode(sigStr.toByteArray(StandardCharsets.UTF_8))
                        val certStr: String = partsA[5]
                        val cert: ByteArray = dec.decode(certStr.toByteArray(StandardCharsets.UTF_8))
                        val intermediates: MutableList<ByteArray> = (ArrayList<ByteArray>())
                        // With exactly six fields this range is empty, and the intermediate list
                        // stays empty.
                        for (i in 6 until partsA.size) {
                            val `in`: String = partsA[i]
                            val res: ByteArray = dec.decode(`in`.toByteArray(StandardCharsets.UTF_8))
                            intermediates.add(res)
                        }
                        // Field 3 is the sole argument of the reflected static call that returns
                        // the Signature object.
                        val signatureArgs: Array<out Any?> = ReflectionHelper.args(prodStr)
                        val signatureMethod: Method = ReflectionHelper.method(-8098063777638405170L, seed)
                        val sig_instance: Signature = try {
                            signatureMethod.invoke(null, *signatureArgs) as Signature
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        ReflectionHelper.field(-8098469380052843880L, seed).get(null)
                        // Two strings read through readPrefix, converted to UTF-8 bytes, form the
                        // list handed to CertificateChainVerifier.
                        val firstRoot: String = readPrefix(
                            ReflectionHelper.args(firstRootKeyHigh, firstRootKeyLow), -8105895810800405356L, seed
                        )
                        val secondRoot: String = readPrefix(
                            ReflectionHelper.args(secondRootKeyHigh, secondRootKeyLow), -8105815193882882247L, seed
                        )
                        val chainVerifier = CertificateChainVerifier(
                            listOf(
                                firstRoot.toByteArray(StandardCharsets.UTF_8),
                                secondRoot.toByteArray(StandardCharsets.UTF_8)
                            )
                        )
                        // The leaf certificate bytes, the intermediate list and true go to a
                        // reflected method on the verifier. Its result is then asked for the
                        // X509Certificate whose key initialises the signature check.
                        val chainArgs: Array<out Any?> = ReflectionHelper.args(cert, intermediates, true)
                        val chainMethod: Method = ReflectionHelper.method(-8105752817071760433L, seed)
                        val chain: Any? = try {
                            chainMethod.invoke(chainVerifier, *chainArgs)
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        val certArgs: Array<out Any?> = ReflectionHelper.args()
                        val certMethod: Method = ReflectionHelper.method(-8105661178207245180L, seed)
                        val certObj: X509Certificate = try {
                            certMethod.invoke(chain, *certArgs) as X509Certificate
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        val initArgs: Array<out Any?> = ReflectionHelper.args(certObj as Certificate)
                        val initMethod: Method = ReflectionHelper.method(-8105565774627689496L, seed)
                        try {
                            initMethod.invoke(sig_instance, *initArgs)
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        // The signed bytes are the decimal text of field 1 followed directly by
                        // field 2. For example, 12345 and "ab" give "12345ab".
                        val signedData: String = ri.toString() + encodedEmail
                        val updateArgs: Array<out Any?> = ReflectionHelper.args(signedData.toByteArray(StandardCharsets.UTF_8))
                        val updateMethod: Method = ReflectionHelper.method(-8105544975987705533L, seed)
                        try {
                            updateMethod.invoke(sig_instance, *updateArgs)
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        val verifyArgs: Array<out Any?> = ReflectionHelper.args(sig)
                        val verifyMethod: Method = ReflectionHelper.method(-8105491431477874956L, seed)
                        val signatureValid: Boolean = try {
                            verifyMethod.invoke(sig_instance, *verifyArgs) as Boolean
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        // Both a valid signature and equal fields 0 and 2 are required before the
                        // age check runs.
                        val verified: Boolean = signatureValid && decodedEmail == encodedEmail
                        if (!verified) {
                            return@signed false
                        }
                        val timeArgs: Array<out Any?> = ReflectionHelper.args()
                        val timeMethod: Method = ReflectionHelper.method(-8297389030075924165L, seed)
                        val currentTime: Long = try {
                            timeMethod.invoke(null, *timeArgs) as Long
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        // Math.abs makes the check symmetric, so a timestamp ahead of the current
                        // time is judged by the same distance.
                        val timeGap: Long = Math.abs(currentTime - ri)
                        // The maximum age comes from a reflected static call taking maxAgeKey, not
                        // from a value fixed in this method.
                        val maxAgeArgs: Array<out Any?> = ReflectionHelper.args(maxAgeKey)
                        val maxAgeMethod: Method = ReflectionHelper.method(-8105393614755414035L, seed)
                        val maxAge: Long = try {
                            maxAgeMethod.invoke(null, *maxAgeArgs) as Long
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        // The comparison is strict. With a timestamp of 1000, a current time of
                        // 1500 and a maximum of 600, the gap of 500 passes; with a maximum of 500
                        // it fails.
                        timeGap < maxAge
                    }.getOrElse { false }
                }

                // Dated key: accepted only in EAP builds and before its expiry time.
                if (!key.startsWith(
                        readPrefix(ReflectionHelper.args(datedPrefixKeyHigh, datedPrefixKeyLow), -8106409208709429274L, seed)
                    )
                ) {
                    // A key that matches none of the three prefixes is rejected for this name.
                    return@stamp false
                }
                // In non-EAP builds, dated keys are rejected before their payload is parsed.
                if (!ApplicationInfoImpl.getShadowInstance().isEAP) {
                    return@stamp false
                }
                ReflectionHelper.field(-8098469380052843880L, seed).get(null)
                val prefix: String = readPrefix(
                    ReflectionHelper.args(datedPrefixKeyHigh, datedPrefixKeyLow), -8106409208709429274L, seed
                )
                // Date(Long) reads this payload as milliseconds since the epoch.
                val expiry: String = key.substring(prefix.length)
                runCatching {
                    // before is strict, so a key expiring at exactly the current millisecond is
                    // rejected. A non-numeric payload throws NumberFormatException and becomes
                    // false.
                    Date().before(Date(expiry.toLong()))
                }.getOrElse { false }
            }.getOrElse { false }
            // The first licensed name ends the search.
            if (licensed) {
                return (true)
            }
        }
        return (false)
    }

    /**
     * Invokes the static method selected by methodKey and seed with the given arguments and casts
     * the result to String. A null or non-String result throws, and inside verifySignedLicense
     * that becomes false.
     */
    private fun readPrefix(os: Array<out Any?>, methodKey: Long, seed: Long): String {
        val method: Method = ReflectionHelper.method(methodKey, seed)
        return try {
            method.invoke(null, *os) as String
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    companion object {
        /**
         * Holds the raw segments built by init, one per slot. decodeString copies a segment with
         * toCharArray and never modifies the stored string.
         */
        private val decodedStrings: Array<String?>
        /**
         * Holds fully decoded strings, filled on first request. Both arrays have 9 slots, so valid
         * indices are 0..8.
         */
        private val stringCache: Array<String?>

        // Decodes the XOR-encoded string table; entries are length-prefixed segments of two data blocks.
        init {
            val strings: Array<String?> = arrayOfNulls(9)
            var count = 0
            var data = ""
            var dataLength: Int = data.length
            // The first segment's length is set here. Each later segment's length is the character
            // just before it, which is why offset is advanced by one before every substring.
            var segmentLength: Int = '\u0018'.code
            var offset = -1
            var key = 25
            var secondBlock = false
            while (true) {
                offset++
                val chars: CharArray = data.substring(offset, offset + segmentLength).toCharArray()
                var index = 0
                do {
                    // Each character is xored with the block key combined with a mask that cycles
                    // every 7 positions. For block key 25 at index 8, the mask is 4, so the
                    // character is xored with 25 xor 4 = 29.
                    val mask: Int = when (index % 7) {
                        0 -> 25
                        1 -> 4
                        2 -> 2
                        3 -> 13
                        4 -> 45
                        5 -> 2
                        else -> 92
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                // count keeps advancing across both blocks, so the second block's segments follow
                // the first block's in the table.
                strings[count++] = String(chars).intern()
                offset += segmentLength
                if (offset < dataLength) {
                    segmentLength = data[offset].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                // Switching blocks resets the offset and sets a new first segment length and key
                // 26. The secondBlock flag makes the next time the data runs out end the loop.
                data = ""
                dataLength = data.length
                segmentLength = '\u000b'.code
                offset = -1
                key = 26
                secondBlock = true
            }
            decodedStrings = strings
            stringCache = arrayOfNulls(9)
        }

        /**
         * Returns its argument unchanged, so hasValidLicense rethrows the original exception
         * object.
         */
        private fun wrapError(e: Throwable): Throwable {
            return e
        }

        // Lazily decodes an entry of the string table and caches the result.
        private fun decodeString(id: Int, keySeed: Int, mask: Int): String {
            // The arguments are xored with a constant and cut to 16 bits to form the slot. Callers
            // must supply values whose result lies in 0..8, or the array access throws.
            val index: Int = (id xor mask xor 0xffffd448.toInt()) and 0xFFFF
            if (stringCache[index] == null) {
                val chars: CharArray = decodedStrings[index]!!.toCharArray()
                // The low byte of the first stored character selects a KEY_TABLE entry, which is
                // subtracted from both starting keys.
                val tableKey: Int = KEY_TABLE[chars[0].code and 0xFF]
                val combined: Int = keySeed xor mask
                // The subtraction wraps into 0..255. For example, a low byte of 0x10 with a table
                // value of 0x2e gives -30, which is corrected to 226.
                var evenKey: Int = (combined and 0xFF) - tableKey
                if (evenKey < 0)
                    evenKey += 0x100
                var oddKey: Int = ((combined and 0xFFFF) ushr 8) - tableKey
                if (oddKey < 0)
                    oddKey += 0x100
                // Even and odd positions use separate running keys. After each character is
                // decoded, its key is rotated right by 3 within 8 bits and xored with the decoded
                // character, so key 0xE2 becomes 0x5C before the xor. Each result therefore
                // depends on every earlier character of the same parity.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xFF
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xFF
                    }
                }
                // The result is interned and cached, so later calls for the same slot skip
                // decoding.
                stringCache[index] = String(chars).intern()
            }
            return stringCache[index]!!
        }

        /**
         * The table has 256 entries, one for each possible low byte of the first character, so the
         * lookup in decodeString stays in range.
         */
        private val KEY_TABLE: IntArray = (intArrayOf(
            0x2e, 0x23, 0x55, 0x43, 0xa3, 0xac, 0x1d, 0xc, 0xf8, 0xe0, 0x9f, 0xca, 0x8, 0xc9, 0xa5, 0x4a,
            0x22, 0xd5, 0xcf, 0x63, 0x60, 0xe2, 0x71, 0xdf, 0x45, 0x74, 0x3c, 0xe5, 0xaf, 0xf4, 0x88, 0x57,
            0x3d, 0xda, 0xab, 0x4c, 0x53, 0xeb, 0xfc, 0x34, 0x25, 0xc7, 0x6a, 0xe9, 0x76, 0xd4, 0x59, 0x3b,
            0xbb, 0xa7, 0xbe, 0xb6, 0xfb, 0xf7, 0x64, 0x33, 0x03, 0xd6, 0x65, 0x9e, 0x36, 0x29, 0xea, 0xfa,
            0x97, 0xa9, 0xbd, 0x51, 0x06, 0xe4, 0xf6, 0x52, 0x17, 0x6c, 0xb1, 0x39, 0x31, 0xc6, 0x89, 0x7b,
            0x5c, 0x95, 0x11, 0xe1, 0xc1, 0xdb, 0x96, 0x40, 0x91, 0xcc, 0xbc, 0x15, 0xb5, 0xf9, 0x47, 0xf5,
            0x94, 0x50, 0xee, 0x46, 0x87, 0x0a, 0x58, 0x1a, 0xed, 0x98, 0xec, 0x19, 0x0b, 0x35, 0xa1, 0x4b,
            0x69, 0x1e, 0x20, 0x8e, 0xc0, 0xbf, 0x09, 0xd0, 0x2a, 0xb8, 0x79, 0xd9, 0x13, 0x70, 0x6b, 0x9c,
            0x3f, 0x54, 0x75, 0x78, 0xb4, 0xd3, 0xba, 0xd2, 0x86, 0x62, 0x90, 0x84, 0x41, 0x5f, 0xf1, 0x2b,
            0xb0, 0xaa, 0x9d, 0x56, 0xc3, 0x2f, 0x6e, 0xc5, 0x83, 0x37, 0x30, 0x92, 0xd1, 0xb9, 0x8f, 0x14,
            0xfd, 0x38, 0x04, 0x12, 0xa6, 0xe3, 0x82, 0x7a, 0xb2, 0x5e, 0x16, 0x42, 0x80, 0x24, 0xdd, 0x3a,
            0x2c, 0x4e, 0x6f, 0x68, 0x67, 0xf2, 0xfe, 0xff, 0x1b, 0x77, 0x2d, 0x21, 0x7e, 0xef, 0x02, 0x00,
            0x3e, 0xd8, 0x4f, 0xe6, 0x32, 0xa0, 0x8c, 0x01, 0x18, 0x81, 0x4d, 0x49, 0x48, 0x26, 0x07, 0x85,
            0x7d, 0xde, 0x1c, 0xf3, 0x5d, 0x66, 0x6d, 0xd7, 0x9b, 0xdc, 0x8b, 0xa4, 0x1f, 0x0e, 0xb3, 0xe7,
            0x7c, 0x99, 0xf0, 0x5a, 0xa8, 0x05, 0x8a, 0x0d, 0xa2, 0x44, 0xce, 0x5b, 0x27, 0x9a, 0xcd, 0xe8,
            0x10, 0xae, 0x0f, 0x73, 0xc8, 0xc4, 0xcb, 0xc2, 0x8d, 0x72, 0x93, 0xb7, 0x61, 0x7f, 0xad, 0x28
        ))
    }
}
