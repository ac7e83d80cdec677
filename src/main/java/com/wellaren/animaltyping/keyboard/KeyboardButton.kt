/*
 * An on-screen keyboard key that builds its background and label surfaces from a key description,
 * sends taps to a key responder and presents itself as virtual keyboard input whose scancode comes
 * from its key code. The constructor picks one of three layouts: codes 0..51 get a sized back
 * texture with a text label, code 53 gets the Enter pair, and every other code gets an icon. After
 * that, callers restyle the key through modifier updates, emphasis, hiding the front and a dotted
 * overlay. The top-level extensions choose back textures by aspect ratio and build the Enter key
 * for each keyboard type.
 */
package com.wellaren.animaltyping.keyboard

import android.view.KeyEvent
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addKeyIcon
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Scancode
import com.wellaren.coqlib.graph.Color
import com.wellaren.coqlib.graph.toGray
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.TiledSurface

@Suppress("PropertyName")
class KeyboardButton(refNode: Node, keyResp: KeyResponder?, keyDescr: KeyDescr, ks: KeyStrings?, height: Float): Button(refNode,keyDescr.x,0f,height), KeyboardInput
{
    override val _keycode: Int = 0
    override val scancode: Int
    override val keymod: Int = 0
    override val isVirtual: Boolean = true

    val mykeycode: Int

    var fingerId: Int = 6

    var color: FloatArray = Color.White.color
        set(value) {
            // The array is copied so later edits to the caller's array do not recolor the key;
            // unemph restores this stored color.
            field = value.copyOf()
            backSurf.piu.setColor(field)}

    private val keyResponder: KeyResponder?

    private val backSurf: TiledSurface
    private val frontSurf: Surface
    private var backSurf2: TiledSurface? = null

    private val char: Char?
    private val shift: Char?
    private val alt: Char?
    private val altShift: Char?

    companion object {
        private val voyelles = charArrayOf('a', 'e', 'i', 'o', 'u','y','w')
    }

    init
    {
        keyResponder = keyResp
        // A key code with no scancode mapping gets scancode 0.
        scancode = Scancode.ofMKC[keyDescr.mykeycode] ?: 0
        char = ks?.bare
        shift = ks?.shifted
        alt = ks?.alted
        altShift = ks?.shiftAlted

        mykeycode = keyDescr.mykeycode

        // Width follows the ratio, e.g. ratio 1.5 at height 40 gives width 60, before addKeyBack
        // reads it.
        width.set(keyDescr.ratio * height)

        if(mykeycode in 0..51) // letters
        {
            backSurf = addKeyBack()
            // Codes 27 and 30 switch to tile column 1 and grow the back by 4% in both directions.
            if(mykeycode==27 || mykeycode==30)
            {
                backSurf.updateTileI(1)
                backSurf.width.set(backSurf.width.realPos * 1.04f)
                backSurf.height.set(backSurf.height.realPos * 1.04f)
            }
            frontSurf = StringSurface(this, "${char ?: '?'}", 0f, 0f, height * 0.65f)
        }
        else if(mykeycode == 53) // Enter
        {
            val pair = addEnterBackAndFront(keyDescr.kbt)
            backSurf = pair.first
            frontSurf = pair.second
        }
        else
        {
            backSurf = addKeyBack()
            frontSurf = addKeyIcon(0f,0f,height * 0.92f, scancode, keyDescr.kbt.generalType == KGeneralType.Phone)
        }
        backSurf.addFlags(Flag2.extraAsEmph)
    }

    override fun action()
    {
        keyResponder?.keyDown(this)
    }

    fun updateWithModifiers(modifiers: Int)
    {
        // Only text labels follow modifiers; icon keys keep their icon.
        if(frontSurf !is StringSurface) return

        // The low two bits pick the label: 0 bare, 1 shifted, 2 alted, 3 shift-alted.
        // KeyEvent.META_CAPS_LOCK_ON then title-cases it. A null variant leaves the current label
        // unchanged.
        var c = when(modifiers and 3)
        {
            0 -> char
            1 -> shift
            2 -> alt
            3 -> altShift
            else -> null
        }
        if(c!=null)
        {
            if((modifiers and KeyEvent.META_CAPS_LOCK_ON)!=0) c = c.titlecaseChar()
            frontSurf.updateTextureToConstantString(("$c"))
            frontSurf.setWidth(true)
        }
    }

    fun emph()
    {
        // Code 52 is tinted from red, other keys from their own color; unemph undoes the color,
        // tile row and trExtra but not the reordering below.
        backSurf.piu.setColor(if(mykeycode == 52) toGray(Color.Red.color,1f,0.3f) else toGray(color,1f,0.25f))
        backSurf.updateTileJ(1)
        backSurf.trExtra.set(true)
        moveAsElderOrCadet(false)
    }

    fun unemph()
    {
        backSurf.piu.setColor(color)
        backSurf.updateTileJ(0)
        backSurf.trExtra.set(false)
    }

    fun hideFront()
    {
        // unhideFront reverses this by clearing flag 2 and re-adding flag 1 only when the key node
        // itself carries it.
        frontSurf.addRemoveFlags(2L, 1L)
    }

    fun unhideFront()
    {
        frontSurf.removeFlags(2L)
        if(containsAFlag(1L)) frontSurf.addFlags(1L)
    }


    fun setDotted(dotted: Boolean)
    {
        // The overlay is made once, only for letters in voyelles, and reused; any other call
        // removes it.
        if(dotted && char!=null && char in voyelles)
        {
            if(backSurf2 == null)
            {
                // The new overlay copies flag 1 from the key so it matches the key's state at
                // creation.
                backSurf2 = TiledSurface(backSurf, R.drawable.key10, 0f, 0f, height.realPos * 0.92f, 0f, 2,
                    asParent = false, asElderBigbro = false)
                if (containsAFlag(1L)) backSurf2?.addFlags(1L)
            }
            // 'y' and 'w' use tile row 1, the other vowels row 0.
            backSurf2?.updateTileJ(if(char=='y' || char=='w') 1 else 0)
        }
        else
        {
            backSurf2?.disconnect()
            backSurf2 = null
        }
    }
}

/* The back texture is chosen from the width/height ratio of the key. */
fun Node.addKeyBack(): TiledSurface
{
    // Example: height 40 and width 60 give h 36.8, w 56.8 and wR about 1.54, which selects key15.
    val h = height.realPos * 0.92f
    val w = width.realPos - height.realPos * 0.08f
    val wR = w/h
    val backResId = when
    {
        wR < 0.87f -> R.drawable.key07
        wR < 1.2f -> R.drawable.key10
        wR < 1.7f -> R.drawable.key15
        wR < 2.5f -> R.drawable.key20
        wR < 3.5f -> R.drawable.key30
        else -> R.drawable.key40
    }

    // The width is set after construction, replacing the 0 passed in.
    return TiledSurface(this, backResId, 0f, 0f, h, 0f, flags = 128L).apply { width.set(w) }
}

fun Node.addEnterBackAndFront(keyboardType: KeyboardType): Pair<TiledSurface, TiledSurface>
{
    val h0 = height.realPos
    val phone = keyboardType.generalType == KGeneralType.Phone

    // JIS and ISO use their own full-height return textures, with a smaller icon moved down by a
    // quarter of the height; other types reuse addKeyBack with a full-size icon.
    return if(keyboardType == KeyboardType.JIS)
    {
        val backSurf = TiledSurface(this, R.drawable.key_return_jis, 0f, 0f, h0, 0f)
        val frontSurf = addKeyIcon(0f, h0 * 0.25f, h0 * 0.45f, 28, phone)
        Pair(backSurf, frontSurf)
    }
    else if(keyboardType == KeyboardType.ISO)
    {
        val backSurf = TiledSurface(this, R.drawable.key_return_iso, 0f, 0f, h0, 0f)
        val frontSurf = addKeyIcon(0f, h0 * 0.25f, h0 * 0.46f, 28, phone)
        Pair(backSurf, frontSurf)
    }
    else
    {
        val backSurf = addKeyBack()
        val frontSurf = addKeyIcon(0f, h0 * 0.0f, h0 * 0.92f, 28, phone)
        Pair(backSurf, frontSurf)
    }
}
