package com.wellaren.coqlib

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import kotlin.math.pow

/**
 * Plays the raw sounds registered at init through a SoundPool, each at the volume of its volume id
 * (0 animal, 1 error, 2 typing, 3 misc, 4 speech), unless muted.
 */
object SoundManager {
	private const val volumeCount = 5
	/** The application context, kept for the coqlib parts called without one (Language). */
	lateinit var ctx: Context
		private set
	internal var pool: SoundPool? = null
		private set
	// Res id -> (SoundPool id, volume id).
	private val sounds = mutableMapOf<Int, Pair<Int, Int>>()
	private val volumes = FloatArray(volumeCount) { 1f }
	private var isMuted = false
	/** Speech rate (slider value). */
	var rate = 0.5f

	fun init(ctx: Context, extraSoundIdsWithVolumeIds: Array<Pair<Int, Int>>) {
		this.ctx = ctx.applicationContext
		pool?.release()
		val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
		val newPool = SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build()
		sounds.clear()
		for ((resId, volumeId) in extraSoundIdsWithVolumeIds)
			sounds[resId] = newPool.load(this.ctx, resId, 1) to volumeId
		pool = newPool
	}

	/** pitch in semitones (-12..12); volume is a gain on the channel volume. */
	fun playWithResId(resId: Int, pitch: Int = 0, volume: Float = 1f) {
		if (isMuted) return
		val (soundId, volumeId) = sounds[resId] ?: run { printerror("Sound $resId not loaded."); return }
		val v = volume * volumes[volumeId]
		pool?.play(soundId, v, v, 1, 0, 2f.pow(pitch / 12f))
	}

	fun setMute(mute: Boolean) { isMuted = mute }
	fun getVolume(volumeId: Int) = volumes[volumeId]
	fun setVolume(volume: Float, volumeId: Int) { volumes[volumeId] = volume }
	fun getAllVolumes(): FloatArray = volumes.copyOf()
	fun setAllVolumes(volumes: FloatArray) { volumes.copyInto(this.volumes, 0, 0, minOf(volumes.size, volumeCount)) }
	fun setAllVolumesToDefault() = volumes.fill(1f)
}
