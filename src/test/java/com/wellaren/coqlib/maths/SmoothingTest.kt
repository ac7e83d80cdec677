/*
 * Advances RenderingChrono in real time to drive the smoothed values. It checks that a value read
 * back only moves toward its target as frames are drawn, that fixed sets and defaults jump, and
 * that a spring curve overshoots. It also checks that angles wrap and that the drift follows a
 * moving target.
 */
package com.wellaren.coqlib.maths

import com.wellaren.coqlib.RenderingChrono
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlin.math.PI
import kotlin.math.abs

class SmoothingTest {
	@Before fun render() { RenderingChrono.isPaused = false }

	// Draws n frames of about 16 ms of rendering time.
	private fun frames(n: Int, each: () -> Unit = {}) = repeat(n) {
		Thread.sleep(16)
		RenderingChrono.update()
		each()
	}

	@Test fun smoothPosGlidesToItsTargetOnlyAsFramesAreDrawn() {
		val p = SmoothPos(0f, 30f)
		p.pos = 1f
		assertEquals(0f, p.pos, 1e-4f)
		assertEquals(1f, p.realPos, 0f)
		frames(1)
		assertTrue(p.pos > 0f && p.pos < 1f)
		var last = p.pos
		frames(25) {
			assertTrue(p.pos >= last)
			last = p.pos
		}
		assertEquals(1f, p.pos, 1e-3f)
	}

	@Test fun fixJumpsDefaultsAnchorRelativeMovesAndFadeInComesBack() {
		val p = SmoothPos(2f, 30f)
		p.set(5f, true, true)
		assertEquals(5f, p.pos, 0f)
		// setRelToDef puts the target one above the default 5, and move then adds one more, giving
		// 7, while defPos stays 5.
		p.setRelToDef(1f, hasOrigin = true)
		p.move(1f, true, false)
		assertEquals(7f, p.pos, 0f)
		assertEquals(5f, p.defPos, 0f)
		// fadeIn shows the value 4 below its target, at 3, and the frames below glide it back to
		// 7.
		p.fadeIn(-4f)
		assertEquals(3f, p.pos, 1e-4f)
		frames(25)
		assertEquals(7f, p.pos, 1e-3f)
		assertEquals(9f, SmoothPos(7f, 0f).apply { pos = 9f }.pos, 0f)
	}

	@Test fun springCurvePopsPastTheTargetThenSettles() {
		val p = SmoothDimension(1f, 0f)
		p.updateCurve(15f, 100f)
		p.fadeIn(1f)
		var min = 2f
		// min starts above every value the curve can take from here, so the first frame lowers it;
		// any drop below 1 is the overshoot.
		frames(70) { min = minOf(min, p.pos) }
		assertTrue(min < 1f)
		assertEquals(1f, p.pos, 1e-2f)
	}

	@Test fun anglesTakeTheShortestArcAndTheDriftFollowsAMovingTarget() {
		assertEquals(0.1f, toNormalizedAngle(0.1f + 4 * PI.toFloat()), 1e-4f)
		// −π comes out as π.
		assertEquals(PI.toFloat(), (-PI).toFloat().toNormalizedAngle(), 1e-4f)
		val a = SmoothAngle(3f, 30f)
		a.pos = -3f
		// Going from 3 to −3, the short way crosses ±π, so the magnitude never drops below 3 on
		// the way.
		frames(5) { assertTrue(abs(a.pos) >= 3f - 1e-4f) }

		val interpolated = InterpolatedAngle(20, 0f)
		val follower = SmoothAngleWithDrift(0f, 5f)
		val t0 = RenderingChrono.elapsedMS
		fun target() = (RenderingChrono.elapsedMS - t0) / 1000f
		frames(30) {
			interpolated.push(target())
			// The follower is fed the interpolated position and speed. The target grows by 1 per
			// second, so vit settles at 1 and the follower ends on the target.
			follower.set(interpolated.pos, interpolated.vit)
		}
		assertEquals(1f, interpolated.vit, 1e-3f)
		frames(1)
		assertEquals(target(), follower.pos, 1e-2f)
	}
}
