package com.wellaren.coqlib.nodes

import android.os.Build
import android.text.Html
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import com.wellaren.coqlib.R

/**
 * An Android scrolling text view (layout scroll_text_view) showing htmlContent, laid over the GL
 * view on the node's rectangle while the node is shown.
 */
class TextViewWrapper(ref: Node?, private val root: AppRootBase, htmlContent: String,
					  x: Float, y: Float, width: Float, height: Float
) : Node(ref, x, y, width, height) {
	private val scrollView = root.ctx.layoutInflater.inflate(R.layout.scroll_text_view, null) as ScrollView

	init {
		@Suppress("DEPRECATION")
		scrollView.findViewById<TextView>(android.R.id.text1)!!.text =
			if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(htmlContent)
	}

	override fun open() = placeView()

	override fun reshape() {
		if (containsAFlag(1L)) placeView()
	}

	override fun close() {
		root.ctx.runOnUiThread { (scrollView.parent as? ViewGroup)?.removeView(scrollView) }
	}

	/** Puts the view on the node's rectangle: the frame is 2 units high, centred on the GL view. */
	private fun placeView() {
		val (pos, delta) = positionAndDeltaInParent(root)
		root.ctx.runOnUiThread {
			val glView = root.ctx.glView
			val pixelsPerUnit = glView.height / RootNode.frameHeight
			val params = FrameLayout.LayoutParams((2f * delta.x * pixelsPerUnit).toInt(), (2f * delta.y * pixelsPerUnit).toInt())
			params.leftMargin = (glView.width / 2f + (pos.x - delta.x) * pixelsPerUnit).toInt()
			params.topMargin = (glView.height / 2f - (pos.y + delta.y) * pixelsPerUnit).toInt()
			if (scrollView.parent == null) root.ctx.addContentView(scrollView, params)
			else scrollView.layoutParams = params
		}
	}
}
