package com.wellaren.coqlib.maths

import kotlin.math.sqrt

data class Vector2(val x: Float, val y: Float)

infix operator fun Vector2.plus(o: Vector2) = Vector2(x + o.x, y + o.y)
infix operator fun Vector2.minus(o: Vector2) = Vector2(x - o.x, y - o.y)
operator fun Vector2.times(s: Float) = Vector2(x * s, y * s)

fun normalize(v: Vector2): Vector2 = v * (1f / sqrt(v.x * v.x + v.y * v.y))

/** v × ẑ: v turned a quarter clockwise, e.g. up (0, 1) gives right (1, 0). */
fun crossProduct(v: Vector2) = Vector2(v.y, -v.x)
