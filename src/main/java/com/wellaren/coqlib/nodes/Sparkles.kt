package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.R
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.scheduleGL
import java.util.Timer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * A one-shot firework in the front screen of the running app: sparks (random tiles of pngResId,
 * or of the sparkle stars if null) burst from a random point with the fireworks sound, fade out and
 * are removed.
 */
class Sparkles(pngResId: Int?) : Node(AppRootBase.current?.frontScreen,
	Random.nextFloat() - 0.5f, 0.6f * Random.nextFloat(), 1f, 1f) {

	init {
		val png = pngResId ?: R.drawable.sparkle_stars
		repeat(sparkCount) { k ->
			val spark = TiledSurface(this, png, 0f, 0f, sparkSize * (0.6f + 0.8f * Random.nextFloat()), sparkLambda)
			spark.updateTileI(Random.nextInt(spark.tex.m * spark.tex.n))
			val angle = 2f * PI.toFloat() * (k + Random.nextFloat()) / sparkCount
			val radius = burstRadius * (0.5f + 0.5f * Random.nextFloat())
			spark.x.set(radius * cos(angle), false)
			spark.y.set(radius * sin(angle), false)
		}
		if (parent != null) {
			openAndShowBranch()
			SoundManager.playWithResId(R.raw.fireworks)
		}
		Timer(true).scheduleGL(burstTime) { closeAndDisconnect() }
	}

	private companion object {
		const val sparkCount = 12
		const val sparkSize = 0.12f
		const val sparkLambda = 4f
		const val burstRadius = 0.4f
		const val burstTime = 1.2f     // s
	}
}
