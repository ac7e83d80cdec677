/*
 * Reads asset files as text and wraps JSONObject getters so that a missing or mistyped key gives
 * null instead of throwing a JSONException. All typed getters share one catching helper, which
 * logs only when asked.
 */
package com.wellaren.coqlib

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** The UTF-8 text of an asset, null when it is missing or unreadable. */
fun readAssetsString(ctx: Context, filename: String, printerror: Boolean = true): String? = try {
	ctx.assets.open(filename).bufferedReader().use { it.readText() }
} catch (e: IOException) {
	if (printerror) printerror("Cannot read asset $filename", e)
	null
}

/**
 * The extension compiles to the same JVM signature as the function above, so it needs its own JVM
 * name to avoid a clash.
 */
@JvmName("readAssetsStringOf")
fun Context.readAssetsString(filename: String, printError: Boolean = true): String? = readAssetsString(this, filename, printError)

// The value at key, or null when it is missing or of another type.
private inline fun <T> JSONObject.orNull(key: String, log: Boolean, read: JSONObject.(String) -> T): T? = try {
	// The getX calls throw JSONException on a missing key or an unconvertible value, and that is
	// what turns into null here.
	read(key)
} catch (e: JSONException) {
	if (log) printerror("Json: ${e.message}")
	null
}

/**
 * Logging is off by default, and the double and boolean-array getters never log.
 */
fun JSONObject.getIntOrNull(key: String, printerror: Boolean = false) = orNull(key, printerror) { getInt(it) }
fun JSONObject.getDoubleOrNull(key: String) = orNull(key, false) { getDouble(it) }
fun JSONObject.getStringOrNull(key: String, printerror: Boolean = false) = orNull(key, printerror) { getString(it) }
fun JSONObject.getBooleanOrNull(key: String, printerror: Boolean = false) = orNull(key, printerror) { getBoolean(it) }
/**
 * A single element that fails to convert makes the whole array null, not just that element.
 */
fun JSONObject.getIntArrayOrNull(key: String, printerror: Boolean = false) =
	orNull(key, printerror) { getJSONArray(it).let { a -> IntArray(a.length()) { i -> a.getInt(i) } } }
fun JSONObject.getStringArrayOrNull(key: String, printerror: Boolean = false) =
	orNull(key, printerror) { getJSONArray(it).let { a -> Array(a.length()) { i -> a.getString(i) } } }
fun JSONObject.getBooleanArrayOrNull(key: String) =
	orNull(key, false) { getJSONArray(it).let { a -> BooleanArray(a.length()) { i -> a.getBoolean(i) } } }
