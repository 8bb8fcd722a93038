/*
 * Keeps process-wide key/value settings read from a text file in external storage and gates
 * library logging on them. loadConfig must run before getConfigValue or getConfigBoolean can
 * return anything. Logging is enabled by a LOGOUT entry or by the ILibs debug flag.
 */
package com.quamevo.libs

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File

object LibConfig {
/**
 * A later line with the same key overwrites the earlier value.
 */
private val config = mutableMapOf<String, String>()

// Reads KEY=VALUE lines from DADDIES.txt on external storage into the config map.
private fun readConfigFile(context:Context): Unit? {
    var txt:File? = File(Environment.getExternalStorageDirectory(), "DADDIES.txt")
    // From Android 6.0 on, reading needs READ_EXTERNAL_STORAGE at runtime; without it the file is
    // skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        txt = null
    }
    txt = txt?.takeIf{ it.exists() && it.isFile }

    // Yields null when there is no readable file. Only the first two "="-separated parts are kept,
    // so "A=B=C" stores A→B and "A=" is skipped.
    return txt?.bufferedReader()?.use { reader ->
        reader.lineSequence().filter { line->
            val kv = line.split("=")
            kv.size > 1 && kv[0].isNotBlank() && kv[1].isNotBlank()
        }.forEach {
            val kv = it.split("=")
            config[kv[0]] = kv[1]
        }
    }
}

fun loadConfig(context: Context): Unit? {
    return readConfigFile(context)
}

fun getConfigValue(key: String): String? {
    return config[key]
}

fun getConfigBoolean(key: String): Boolean {
    // A missing key gives null, and null.toBoolean() is false; only "true", ignoring case, yields
    // true.
    return config[key].toBoolean()
}

fun logDebug(o: Any?) {
    if (getConfigBoolean("LOGOUT") || ILibs.isDebugEnabled()) {
        Log.d("_LIB_", o.toString())
    }
}

fun logError(o: Any?) {
    if (getConfigBoolean("LOGOUT") || ILibs.isDebugEnabled()) {
        Log.e("_LIB_", o.toString())
    }
}
}
