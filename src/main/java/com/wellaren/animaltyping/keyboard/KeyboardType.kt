/*
 * Lists the keyboard kinds, each tagged with a general category (External, Phone or Tablet) and a
 * tile number. loadKbArrangmt reads a JSON asset named after the constant and builds a KbArrangmt:
 * overall size and centre, then rows whose keys come from parallel arrays.
 */
package com.wellaren.animaltyping.keyboard

import android.content.Context
import com.wellaren.coqlib.readAssetsString
import org.json.JSONObject

enum class KeyboardType(val generalType: KGeneralType, val tile: Int) {

    // External :
    ISO(KGeneralType.External,1),
    ANSI(KGeneralType.External,0),
    JIS(KGeneralType.External,2),
    Ortho(KGeneralType.External,3),
    // Phone :
    PhoneUS(KGeneralType.Phone,5),
    PhoneEur(KGeneralType.Phone,5),
    PhoneEur2(KGeneralType.Phone,5),
    PhoneJap(KGeneralType.Phone,5),
    // Tablet :
    TabletUS(KGeneralType.Tablet,4),
    TabletEur(KGeneralType.Tablet,4),
    TabletEur2(KGeneralType.Tablet,4),
    TabledBepo(KGeneralType.Tablet,4),
    TabletJap(KGeneralType.Tablet,4);

    fun loadKbArrangmt(ctx: Context): KbArrangmt? {
        // The constant's name is lowercased, so ANSI reads "kb_types/ansi.json".
        val path = name.lowercase() +".json"

        // A missing asset returns null, while malformed JSON or a missing field throws
        // JSONException.
        val str = readAssetsString(ctx, "kb_types/$path") ?: return null
        val json = JSONObject(str)

        val width = json.getDouble("width").toFloat()
        val height = json.getDouble("height").toFloat()
        val centerX = json.getDouble("centerX").toFloat()
        val centerY = json.getDouble("centerY").toFloat()

        val rowsJson = json.getJSONArray("rows")

        val rowDescrs = mutableListOf<RowDescr>()
        for(i in 0 until rowsJson.length()) {
            val rowJson = rowsJson.getJSONObject(i)
            val x = rowJson.getDouble("x").toFloat()
            val y = rowJson.getDouble("y").toFloat()
            val rowWidth = rowJson.getDouble("width").toFloat()
            val rowHeight = rowJson.getDouble("height").toFloat()

            // xs and ratios are read at the same index as mkcs, so they must be at least as long.
            val mkcsJson = rowJson.getJSONArray("mkcs")
            val xsJson = rowJson.getJSONArray("xs")
            val ratiosJson = rowJson.getJSONArray("ratios")

            // Each key refers back to this keyboard type.
            val keyDescrs = Array(mkcsJson.length()) {
                KeyDescr(
                    mkcsJson.getInt(it),
                    xsJson.getDouble(it).toFloat(),
                    ratiosJson.getDouble(it).toFloat(),
                    this@KeyboardType
                )
            }

            rowDescrs.add(
                RowDescr(
                    x,
                    y,
                    rowWidth,
                    rowHeight,
                    keyDescrs
                )
            )
        }

        return KbArrangmt(width, height, centerX, centerY, rowDescrs.toTypedArray())
    }
}
