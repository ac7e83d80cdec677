package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.maths.Vector2
import java.util.Timer

/**
 * A button that must be held down holdTime seconds before its action runs (for destructive
 * actions): while held it shows the "hold down" message (holdStrTex in holdFrameTex) and a disk
 * (tile diskTile of diskPngResId) filling up; letting go earlier cancels. A tap does nothing.
 */
abstract class SecureButton(ref: Node?, private val holdTime: Float,
							private val diskPngResId: Int, private val diskTile: Int,
							private val holdStrTex: Texture, private val holdFrameTex: Texture,
							x: Float, y: Float, height: Float, lambda: Float, flags: Long
) : Button(ref, x, y, height, lambda, flags) {
	private var diskDown = false
	private var disk: ProgressDisk? = null
	private var holdMessage: FramedString? = null
	private var holdTimer: Timer? = null

	/** true: the disk grows under the button (a ring around it); false: over it. */
	fun setDiskDown(diskDown: Boolean) {
		this.diskDown = diskDown
	}

	override fun grab(posInit: Vector2) {
		super.grab(posInit)
		startHold()
	}

	override fun letGo(pos: Vector2?) {
		stopHold()
		super.letGo(pos)
	}

	override fun press() {}

	override fun close() = stopHold()

	private fun startHold() {
		stopHold()
		val h = height.realPos
		val d = ProgressDisk(this, diskPngResId, 0f, 0f, diskRatio * h, diskTile)
		if (diskDown) d.moveAsElderOrCadet(true)
		val message = FramedString(this, holdFrameTex, holdStrTex, 0f, 1.1f * h, messageMaxWidth * h, messageRatio * h)
		disk = d
		holdMessage = message
		if (containsAFlag(1L)) {
			d.openAndShowBranch()
			message.openAndShowBranch()
		}
		val start = System.nanoTime()
		val timer = Timer(true)
		holdTimer = timer
		timer.scheduleAtFixedRateGL(0L, tickMS) {
			if (holdTimer !== timer) return@scheduleAtFixedRateGL
			val ratio = (System.nanoTime() - start) / 1e9f / holdTime
			disk?.updateRatio(ratio)
			if (ratio >= 1f) {
				stopHold()
				action()
			}
		}
	}

	private fun stopHold() {
		holdTimer?.cancel()
		holdTimer = null
		disk?.disconnect()
		disk = null
		holdMessage?.disconnect()
		holdMessage = null
	}

	private companion object {
		const val tickMS = 30L
		const val diskRatio = 1.25f       // disk size / button height
		const val messageMaxWidth = 8f    // in button heights
		const val messageRatio = 0.45f    // message height / button height
	}
}
