/*
 * Exposes device and OS details from Build as lazily cached top-level values, each computed once
 * on first access and then reused. Reads that can fail are wrapped in runCatching, which prints
 * the stack trace and falls back instead of throwing.
 */
package android.os

val brand by lazy { Build.BRAND }

val model by lazy { Build.MODEL }

// Name of the VERSION_CODES constant at the running API level
val codename by lazy {
    runCatching {
        // Uses reflection to take the public field at index SDK_INT + 1 of VERSION_CODES. An index
        // past the end, or any other failure, is printed and an empty name is returned.
        Build.VERSION_CODES::class.java
            .fields[1 + Build.VERSION.SDK_INT].name
    }.getOrElse { it.printStackTrace(); "" }
}

val release by lazy { Build.VERSION.RELEASE }

/**
 * Reads ro.serialno through SystemPropertyCache on each call, because this function has no lazy
 * cache of its own.
 */
fun serialNo() = SystemPropertyCache.getProperty("ro.serialno")

val androidVersionNames by lazy {
    // Indexed by API level minus one, and levels that share a name repeat it. API 26 maps to index
    // 25, Oreo, and API 34 maps to index 33, the last entry.
    arrayOf(
        "ANDROID BASE",
        "Petit Four",
        "Cupcake", "Donut",
        "Eclair", "Eclair", "Eclair",
        "Froyo",
        "Gingerbread", "Gingerbread",
        "Honeycomb", "Honeycomb", "Honeycomb",
        "Ice Cream Sandwich", "Ice Cream Sandwich",
        "JellyBean", "JellyBean", "JellyBean",
        "Kitkat", "Kitkat",
        "Lollipop", "Lollipop",
        "Marshmallow",
        "Nougat", "Nougat",
        "Oreo", "Oreo",
        "Pie",
        "Quince Tart",
        "Red Velvet Cake",
        "Snow Cone", "Snow Cone",
        "Tiramisu",
        "Upside Down Cake",
    )
}

/**
 * A level with no entry, such as API 35 (index 34), gets an empty name instead of throwing.
 */
private val versionName by lazy { androidVersionNames.getOrElse(Build.VERSION.SDK_INT - 1, { "" }) }

private val trueFlag1 by lazy { true }
private val trueDlFlag1 by lazy { true }
private val trueFlag2 by lazy { true }

private val trueFlag3 by lazy { true }
private val tagsFlag by lazy { Build.TAGS }
private val bootloaderFlag by lazy { Build.BOOTLOADER }
private val trueFlag4 by lazy { true }
private val trueFlag5 by lazy { true }
private val boardFlag by lazy { Build.BOARD }
private val trueFlag6 by lazy { true }
private val trueFlag7 by lazy { true }
private val trueFlag8 by lazy { true }

private val deviceFlag by lazy { Build.DEVICE }
private val displayFlag by lazy { Build.DISPLAY }
private val fingerprintFlag by lazy { Build.FINGERPRINT }
private val hardwareFlag by lazy { Build.HARDWARE }
private val manufacturerFlag by lazy { Build.MANUFACTURER }
private val productFlag by lazy { Build.PRODUCT }
private val radioVersionFlag by lazy { Build.getRadioVersion() }
private val cpuAbi by lazy { Build.CPU_ABI }
private val cpuAbi2 by lazy { Build.CPU_ABI2 }

private val serialFlag by lazy {
    runCatching {
        // Chooses the serial source by API level: getSerial() from P onward, the SERIAL field on
        // O, and the ro.serialno property below O. Any exception, such as a SecurityException from
        // getSerial() without phone-state permission, is printed and gives null.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Build.getSerial()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> Build.SERIAL
            else -> {
                serialNo()
            }
        }
    }.onFailure {
        it.printStackTrace()
    }.getOrNull()
}

private val supported32BitAbi by lazy { Build.SUPPORTED_32_BIT_ABIS }
private val supported64BitAbi by lazy { Build.SUPPORTED_64_BIT_ABIS }
private val supportedAbi by lazy { Build.SUPPORTED_ABIS }
