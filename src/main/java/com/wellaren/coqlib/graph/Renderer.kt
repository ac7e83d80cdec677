/*
 * Draws the activity's node tree with one shader program. onSurfaceCreated builds the program,
 * looks up its attribute and uniform locations and drops the GL texture names from any earlier
 * context. onSurfaceChanged sets the viewport and reshapes the tree. Each frame updates rendering
 * time, runs queued GL tasks, clears to the root's colour and walks the tree parents first without
 * recursion. It drops to on-demand rendering when rendering time says it may sleep.
 */
package com.wellaren.coqlib.graph

import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.R
import com.wellaren.coqlib.RenderingChrono
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.setFrame
import com.wellaren.coqlib.printerror
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.roundToInt

/**
 * Draws the activity's node tree each frame: every node, parents first, goes through
 * setNodeForDrawing, and each Surface it returns is drawn with its texture tile, mesh and uniforms.
 */
class Renderer(private val activity: CoqActivity, private val setNodeForDrawing: (Node) -> Surface?) :
	GLSurfaceView.Renderer {
	private var positionAttrib = 0
	private var uvAttrib = 0
	private var modelUniform = 0
	private var colorUniform = 0
	private var showUniform = 0
	private var emphUniform = 0
	private var tileUniform = 0
	private var asleep = false

	init {
		RenderingChrono.reset()
		// In RENDERMODE_WHEN_DIRTY, a task posted from another thread requests a frame, so the
		// task still runs.
		GLTasks.onPost = { activity.glView.requestRender() }
	}

	override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
		val program = glCreateProgram()
		glAttachShader(program, compile(GL_VERTEX_SHADER, R.raw.shadervert))
		glAttachShader(program, compile(GL_FRAGMENT_SHADER, R.raw.shaderfrag))
		glLinkProgram(program)
		val status = IntArray(1)
		glGetProgramiv(program, GL_LINK_STATUS, status, 0)
		// A failed link or compile is only logged, and the program is still used.
		if (status[0] == 0) printerror("Shader program: ${glGetProgramInfoLog(program)}")
		glUseProgram(program)
		positionAttrib = glGetAttribLocation(program, "position")
		uvAttrib = glGetAttribLocation(program, "uv")
		glEnableVertexAttribArray(positionAttrib)
		glEnableVertexAttribArray(uvAttrib)
		modelUniform = glGetUniformLocation(program, "model")
		colorUniform = glGetUniformLocation(program, "color")
		showUniform = glGetUniformLocation(program, "show")
		emphUniform = glGetUniformLocation(program, "emph")
		tileUniform = glGetUniformLocation(program, "tile")
		// The sampler reads texture unit 0, the default unit where Texture.bind binds.
		glUniform1i(glGetUniformLocation(program, "tex"), 0)
		glDisable(GL_DEPTH_TEST)
		glEnable(GL_BLEND)
		// Bitmaps upload with premultiplied alpha.
		glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
		// A new context makes the old texture names invalid; each texture gets a new name and
		// uploads again on its next bind.
		Texture.forgetGLTextures()
	}

	private fun compile(type: Int, resId: Int): Int {
		val shader = glCreateShader(type)
		glShaderSource(shader, activity.resources.openRawResource(resId).bufferedReader().use { it.readText() })
		glCompileShader(shader)
		val status = IntArray(1)
		glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0)
		if (status[0] == 0) printerror("Shader: ${glGetShaderInfoLog(shader)}")
		return shader
	}

	override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
		glViewport(0, 0, width, height)
		// Sizes of zero or less are ignored by setFrame.
		activity.root.setFrame(width, height)
	}

	override fun onDrawFrame(gl: GL10?) {
		RenderingChrono.update()
		// Tasks run before willDrawFrame and the walk, so their changes show in this frame.
		GLTasks.runPending()
		val root = activity.root
		root.willDrawFrame()
		glClearColor(root.smR.pos, root.smG.pos, root.smB.pos, 1f)
		glClear(GL_COLOR_BUFFER_BIT)
		var node: Node? = root
		while (node != null) {
			setNodeForDrawing(node)?.let { draw(it) }
			// Pre-order walk. With root → A(A1), B: after A1, which has no child or brother, the
			// walk climbs to A and continues at B. After B it reaches root and stops.
			node = node.firstChild ?: nextOutOfBranch(node, root)
		}
		if (!RenderingChrono.shouldSleep) asleep = false
		else if (!asleep) {
			asleep = true
			root.willSleep()
			activity.glView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
		}
	}

	/** The next node after the branch of n, in a walk of the tree under root. */
	private fun nextOutOfBranch(n: Node, root: Node): Node? {
		var p: Node? = n
		while (p != null && p !== root) {
			p.littleBro?.let { return it }
			p = p.parent
		}
		return null
	}

	private fun draw(s: Surface) {
		val tex = s.tex
		val piu = s.piu
		tex.bind()
		val (column, row) = tex.tileColumnAndRow(piu.i.roundToInt(), piu.j.roundToInt())
		// Offset and size of the tile in texture coordinates. With a 4 × 4 sheet and i = 5, j = 0,
		// the index 5 gives column 1, row 1, so the uniform is (0.25, 0.25, 0.25, 0.25).
		glUniform4f(tileUniform, column.toFloat() / tex.m, row.toFloat() / tex.n, 1f / tex.m, 1f / tex.n)
		// The model matrix is already column-major, so it is not transposed.
		glUniformMatrix4fv(modelUniform, 1, false, piu.model, 0)
		glUniform4fv(colorUniform, 1, piu.color, 0)
		glUniform1f(showUniform, piu.show)
		glUniform1f(emphUniform, piu.emph)
		(s.mesh ?: Mesh.defaultMesh).draw(positionAttrib, uvAttrib)
	}
}
