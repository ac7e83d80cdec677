/*
 * Button that flips one AppRoot option per press and shows its state with an icon and a hover
 * popover text. Init stacks a colored disk tile and an icon tile, then picks the icon and the
 * localized popover string from whether the option is set. On action, the option is toggled in
 * AppRoot and setIcon refreshes both icon and text. The popover fields are the mutable state that
 * HoverableWithPopover needs.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.HoverableWithPopover
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer

class OptionToggler(ref: Node?, private val root: AppRoot,
                    private val option: Long,
                    private val iconOn: Icon, private val strIdOn: Int,
                    private val iconOff: Icon, private val strIdOff: Int,
                    x: Float, y: Float,
                    height: Float,
                    lambda: Float,
                    flags: Long = 524288L,
                    override val hideInTouchSreen: Boolean = true,
                    diskColor: DiskColor = DiskColor.Yellow,
                    override val inFrontScreen: Boolean = true)
    : Button(ref, x, y, height, lambda, flags), HoverableWithPopover {
    /**
     * Read once when the button is built, so a later change to Hoverable.inTouchScreen does not
     * affect this instance.
     */
    override val isStatic: Boolean = Hoverable.inTouchScreen
    override val popFrameTex: Texture = Texture.getPng(R.drawable.window_mini)
    override var popStringTex: Texture? = null
    override var popTimer: Timer? = null
    override var framedString: FramedString? = null
    val iconSurf: TiledSurface

    override fun action() {
        root.toggleOption(option)
        setIcon()
    }
    /**
     * Rereads the option from AppRoot instead of keeping a local flag, so the icon and text match
     * what toggleOption stored.
     */
    private fun setIcon() {
        val isOn = root.containsOption(option)
        iconSurf.updateTile((if (isOn) iconOn else iconOff).ordinal, 0)
        setPopString(Texture.getLocalizedString(if (isOn) strIdOn else strIdOff))
    }

    init {
        // The disk is added before the icon and is not kept in a field. diskColor's ordinal picks
        // its tile.
        TiledSurface(this, R.drawable.fings,
            0f, 0f, height, lambda,
            tileIndex = diskColor.ordinal)
        val isOn = root.containsOption(option)
        iconSurf = TiledSurface(this, R.drawable.icons,
            0f, 0f, height, lambda, tileIndex = (if (isOn) iconOn else iconOff).ordinal)
        setPopString(Texture.getLocalizedString(if (!isOn) strIdOff else strIdOn))
    }
}
