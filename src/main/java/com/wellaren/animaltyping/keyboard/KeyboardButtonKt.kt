@file:JvmName("KeyboardButtonKt")

package com.wellaren.animaltyping.keyboard

import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addKeyIcon
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface

/* The back texture is chosen from the width/height ratio of the key. */
fun Node.addKeyBack(): TiledSurface
{
    // The back keeps an equal 8%-of-height margin on both axes. For height 50 and width 100: h=46,
    // w=96, ratio ≈2.09, so key20 is used.
    val h = height.realPos * 0.92f
    val w = width.realPos - height.realPos * 0.08f
    val wR = w/h
    // Thresholds sit between the texture ratios, so the closest-shaped back is picked.
    val dzRes = when
    {
        wR < 0.87f -> R.drawable.key07
        wR < 1.2f -> R.drawable.key10
        wR < 1.7f -> R.drawable.key15
        wR < 2.5f -> R.drawable.key20
        wR < 3.5f -> R.drawable.key30
        else -> R.drawable.key40
    }

    return TiledSurface(this, dzRes, 0f, 0f, h, 0f, flags = 128L).apply { width.set(w) }
}

fun Node.addEnterBackAndFront(keyboardType: KeyboardType): Pair<TiledSurface, TiledSurface>
{
    val h0 = height.realPos
    val phone = keyboardType.generalType == KGeneralType.Phone

    // JIS and ISO use their own return shapes with the icon raised a quarter height; other layouts
    // use a normal back and a full-size icon.
    return if(keyboardType == KeyboardType.JIS)
    {
        val backSurf: TiledSurface = TiledSurface(this, R.drawable.key_return_jis, 0f, 0f, h0, 0f)
        val frontSurf: TiledSurface = addKeyIcon(0f, h0 * 0.25f, h0 * 0.45f, 28, phone)
        Pair(backSurf, frontSurf)
    }
    else if(keyboardType == KeyboardType.ISO)
    {
        val backSurf: TiledSurface = TiledSurface(this, R.drawable.key_return_iso, 0f, 0f, h0, 0f)
        val frontSurf: TiledSurface = addKeyIcon(0f, h0 * 0.25f, h0 * 0.46f, 28, phone)
        Pair(backSurf, frontSurf)
    }
    else
    {
        val backSurf: TiledSurface = addKeyBack()
        val frontSurf: TiledSurface = addKeyIcon(0f, h0 * 0.0f, h0 * 0.92f, 28, phone)
        Pair(backSurf, frontSurf)
    }
}
