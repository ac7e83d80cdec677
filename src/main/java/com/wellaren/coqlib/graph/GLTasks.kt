package com.wellaren.coqlib.graph

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Work queued from any thread, run on the drawing thread between frames by the Renderer.
 */
object GLTasks {
	private val queue = ConcurrentLinkedQueue<() -> Unit>()
	/** Asks for a frame, so that tasks also run while rendering sleeps (set by the Renderer). */
	internal var onPost: (() -> Unit)? = null

	fun post(task: () -> Unit) {
		queue.add(task)
		onPost?.invoke()
	}

	/** Runs the tasks queued so far; those they queue wait for the next frame. */
	fun runPending() {
		repeat(queue.size) { queue.poll()?.invoke() }
	}
}

private fun glTimerTask(task: () -> Unit) = object : TimerTask() {
	override fun run() = GLTasks.post(task)
}

fun Timer.scheduleGL(delay: Long, task: () -> Unit) = schedule(glTimerTask(task), delay)

fun Timer.scheduleGL(delaySec: Float, task: () -> Unit) = scheduleGL((delaySec * 1000f).toLong(), task)

fun Timer.scheduleAtFixedRateGL(delay: Long, period: Long, task: () -> Unit) =
	scheduleAtFixedRate(glTimerTask(task), delay, period)

/** Delay and period in seconds. */
fun Timer.scheduleAtFixedRateGL(delayRelative: Float, periodRelative: Float, task: () -> Unit) =
	scheduleAtFixedRateGL((delayRelative * 1000f).toLong(), (periodRelative * 1000f).toLong(), task)
