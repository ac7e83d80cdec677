/*
 * Lays out one row with a framed text on the left and an existing button on the right, optionally
 * with a smaller second text line and an extra node just left of the button. The width defaults to
 * the parent's real width, or to ten times the button's deltaY when there is no parent, and the
 * height defaults to twice the button's deltaY. All layout happens once at construction: the texts
 * are created, the extra node and the button are moved into this row and placed, and the button is
 * made selectable last. The secondary constructor only turns a string resource id into a localized
 * texture.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.Cst
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.makeSelectable
import kotlin.math.max

class StringAndButton(
	ref: Node?,
	strTex: Texture,
	button: Node,
	extraStrId: Int? = null,
	extraNode: Node? = null,
	width: Float? = null,
	height: Float? = null,
	rightMinDX: Float? = null
	) : Node(ref,
	0f, 0f,
	width ?: ((ref?.width?.realPos) ?: (10f * button.deltaY)),
	height ?: (2f * button.deltaY)) {
	constructor(
		ref: Node?,
		strId: Int,
		button: Node,
		extraStrId: Int? = null,
		extraNode: Node? = null,
		width: Float? = null,
		height: Float? = null,
		rightMinDX: Float? = null)
		: this(
			ref, Texture.getLocalizedString(strId), button, extraStrId, extraNode, width, height, rightMinDX
		)

	init {
		val realWidth = this.width.realPos
		val realH = this.height.realPos

		// rightMinDX can only widen the right margin, so a deltaX of 0.5 with a rightMinDX of 1
		// gives 1.
		val rightDx = if (rightMinDX != null) max(button.deltaX, rightMinDX) else button.deltaX
		val rightExtraD = if (extraNode != null) extraNode.deltaX else 0f

		// The string fills the space left of the button (and of the extra node).
		val maxStringWidth = realWidth - button.deltaX - rightDx - 2 * rightExtraD
		if (extraStrId != null) {
			val extraTex = Texture.getLocalizedString(extraStrId)
			// With an extra string, the main text moves up by 0.2 of the height, and the extra
			// line below it is indented by 0.3 of the height and is 0.55 of the height tall.
			FramedString(this, Cst.textFrameId, strTex,
				-realWidth / 2, realH * 0.2f,
				maxStringWidth, realH, 2097152L)
			FramedString(this, Cst.textFrameId, extraTex,
				-realWidth / 2 + 0.3f * realH, -realH * 0.3f,
				maxStringWidth - 0.3f * realH, realH * 0.55f, 2097152L)
		} else {
			FramedString(this, Cst.textFrameId, strTex,
				-realWidth / 2, 0f,
				maxStringWidth, realH, 2097152L)
		}
		extraNode?.simpleMoveToParent(this, false)
		// With the numbers above, the extra node's x is 5 - 1 - 0.5 - 0.5 = 3.
		extraNode?.x?.set(realWidth / 2 - rightDx - button.deltaX - rightExtraD)
		// Button is reparented, its x is overwritten, and then it is made selectable.
		button.simpleMoveToParent(this, false)
		// With the same numbers, the button's x is 5 - 1 = 4.
		button.x.set(realWidth / 2 - rightDx)
		button.makeSelectable()
	}
}
