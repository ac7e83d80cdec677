/*
 * Turns text into display nodes for the typing screens. DisplChar pairs a char with optional
 * furigana and flags. Its companion holds shared defaults (flags, keyboard type, dark background,
 * color map, space symbol, spacing, sizing) that updateDefaultsWith rebuilds from prefs and the
 * keyboard. String.toDisplChars builds the list, DisplChar.toNode renders a char and stacks any
 * furigana above it, and Char.toNode picks a surface per kind of char, then applies flags,
 * show-transition options and color through updateColorAsChar. Instances and nodes read the
 * defaults when they are created, so updateDefaultsWith must run before text is built for new
 * settings to apply. Char.toSpeech gives a per-language spoken form.
 */
package com.wellaren.animaltyping.text

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addKeyIcon
import com.wellaren.animaltyping.keyboard.CodedChar
import com.wellaren.animaltyping.keyboard.KGeneralType
import com.wellaren.animaltyping.keyboard.KeyboardStruct
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.animaltyping.user.Theme
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Color
import com.wellaren.coqlib.graph.toDark
import com.wellaren.coqlib.graph.toLight
import com.wellaren.coqlib.isNewLine
import com.wellaren.coqlib.maths.Digits
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.alignTheChildren
import com.wellaren.coqlib.toNormalized

/**
 * This data class is used to store the chars displayed in the application.
 *
 * @property char The displayed character.
 * @property furi Optional furigana.
 * @property flags Display flags, combined with the current default flags.
 */
data class DisplChar(val char: Char, val furi: String?, var flags: Long) {
	init {
		// defaultFlags is OR-ed in at construction, so a later updateDefaultsWith does not change
		// existing instances; copy() runs this again, which is harmless because OR is idempotent.
		this.flags = defaultFlags or flags
	}

	companion object {
		var defaultFlags: Long = Flag2.spacedString
			private set
		var keyboardType = KeyboardType.ANSI
			private set
		var darkBackground = false
			private set
		var codedCharOfChar: Map<Char, CodedChar>? = null
			private set
		var spaceSymb: Char? = null
			private set
		var spacing = 0f
			private set
		const val defaultSpacingFactor = 0.25f
		const val defaultSizingFactor = 0.7f
		var sizingFactor = defaultSizingFactor
		/**
		 * Linear in sizingFactor: the default 0.7 gives 0.82, 1 gives 1, 0 gives 0.4.
		 */
		val relativeStringHeight: Float
			get() = sizingFactor * 0.6f + 0.4f

		/**
		 * Example: a null factor gives 2 × (0.25 − 0.25 + 0.17) = 0.34, and 0.5 gives 0.84; with
		 * Arabic current it is 0 whatever the factor.
		 */
		fun setSpacing(factor: Float?) {
			spacing = if (Language.currentIs(Language.Arabic)) {
				0f
			} else {
				2f * ((factor ?: defaultSpacingFactor) - defaultSpacingFactor + .17f)
			}
		}

		fun updateDefaultsWith(prefs: Prefs, ks: KeyboardStruct, ctx: CoqActivity) {
			with(prefs.options) {
				// Reset to the base flag first, so flags chosen for earlier prefs do not carry
				// over.
				defaultFlags = Flag2.spacedString
				val l = Language.current
				// pinyinDown enlarges furigana only for Japanese and the two Chinese variants.
				if (l == Language.Japanese || l == Language.ChineseTrad || l == Language.ChineseSimpl) {
					if (containsFlag(Option.pinyinDown)) defaultFlags = defaultFlags or Flag2.bigFuri or Flag2.fullFuri
				}
				if (prefs.theme == Theme.Green) defaultFlags = defaultFlags or Flag2.backFuri
				if (containsFlag(Option.coloredLetters)) {
					defaultFlags = defaultFlags or Flag2.coloredString
				}
				if (!containsFlag(Option.lessDistractions)) {
					defaultFlags = defaultFlags or Flag2.popingString
				}
				if (prefs.visibleSpace != null) defaultFlags = defaultFlags or Flag2.visibleSpaceString
				// Read by updateColorAsChar to choose lightened or darkened char colors.
				darkBackground = prefs.theme.getIsDark(ctx)
				if (darkBackground) defaultFlags = defaultFlags or Flag2.initAsDarkThemeString
				keyboardType = ks.fullKeyboardType
				spaceSymb = prefs.visibleSpace
				setSpacing(prefs.charSpacingFactor)
				sizingFactor = prefs.charSizingFactor ?: defaultSizingFactor
				// Without Option.coloredLetters no coded-char map is kept.
				codedCharOfChar = if (containsFlag(Option.coloredLetters)) {
					ks.codedCharOfChar
				} else {
					null
				}
			}
		}
	}
}

/**
 * Letters are spoken as themselves, except 'y' in French; digits are spoken as themselves.
 * Anything else is normalized and looked up in the current language's punctuation table, giving
 * null for unlisted chars or for languages without a table.
 */
fun Char.toSpeech(): String? {
    if (isLetter()) {
        if (Language.currentIs(Language.French) && lowercaseChar() == 'y') return "i grec"
        return toString()
    }

    if (isDigit()) return toString()

    return toNormalized(false).let {
        when (Language.current) {
            Language.English  -> ponctuationToSpeechEn
            Language.French   -> ponctuationToSpeechFr
            Language.Japanese -> ponctuationToSpeechJa
            Language.Korean   -> ponctuationToSpeechKo
            Language.Spanish  -> ponctuationToSpeechEs
            else              -> null
        }?.get(it)
    }
}

private val ponctuationToSpeechEn = mapOf(
    '\r' to "enter",
    ' ' to "space",

    ',' to "comma",
    '.' to "period",
    ':' to "colon",
    ';' to "semicolon",
    '?' to "question mark",
    '!' to "exclamation mark",
    '(' to "left parenthesis",
    ')' to "right parenthesis",
    '"' to "quote",

    '\'' to "apostrophe",
    '-' to "hyphen",
    '/' to "slash",
)

private val ponctuationToSpeechFr = mapOf(
    '\r' to "entrée",
    ' ' to "espace",

    ',' to "virgule",
    '.' to "point",
    ':' to "deux-points",
    ';' to "point-virgule",
    '?' to "point d'interrogation",
    '!' to "point d'exclamation",
    '(' to "parenthèse gauche",
    ')' to "parenthèse droite",
    '"' to "guillemet",
    '\'' to "apostrophe",
    '-' to "trait d'union"
)

/**
 * The Spanish, Japanese and Korean tables hold fewer entries than the English one, so '?', '!' and
 * similar chars give null there.
 */
private val ponctuationToSpeechEs = mapOf(
    '\r' to "Intro",
    ' ' to "espacio",

    ',' to "coma",
    '.' to "punto",
    ':' to "dos puntos",
    ';' to "punto y coma"
)

private val ponctuationToSpeechJa = mapOf(
    '\r' to "エンター",
    ' ' to "スペース",

    ',' to "てん",
    '.' to "まる",
    ':' to "コロン",
    ';' to "セミコロン"
)

private val ponctuationToSpeechKo = mapOf(
    '\r' to "엔터",
    ' ' to "스페이스",

    ',' to "쉼표",
    '.' to "마침표",
    ':' to "콜론",
    ';' to "세미콜론"
)

/**
 * Sizes derive from margin = 0.4 × height; with height 1 the default newline node gets size
 * arguments 0.96 and 0.4.
 */
fun Char.toNode(height: Float, flags: Long): Node {
    val phoneKeyboard = DisplChar.keyboardType.generalType == KGeneralType.Phone
    val margin = 0.4f * height

    val newLine = isNewLine()

    // Set only for key-shaped chars (newline, backspace, alternate-form tab), so the keyNode steps
    // below do nothing for other chars.
    var keyNode: Surface? = null
    // The surface that receives the flags, transitions and color (may be the returned node itself).
    lateinit var surface: Surface

    val node = when {
        // ISO and JIS use their own return-key images on a node twice as tall (margin × 2), with
        // the icon raised by margin / 2; other layouts use the key20 tile.
        newLine -> when (DisplChar.keyboardType) {
            KeyboardType.ISO -> Node(null, 0f, 0f, margin * 1.5f, margin * 2).also {
                surface = TiledSurface(it, R.drawable.key_return_iso, 0f, 0f, margin * 2, 0f, 1, 1024L)
                keyNode = it.addKeyIcon(0f, margin / 2, margin * 0.92f, 28, false)
            }

            KeyboardType.JIS -> Node(null, 0f, 0f, margin * 1.8f, margin * 2).also {
                surface = TiledSurface(it, R.drawable.key_return_jis, 0f, 0f, margin * 2, 0f, 1, 1024L)
                keyNode = it.addKeyIcon(0f, margin / 2, margin * 0.92f, 28, false)
            }

            else -> Node(null, 0f, 0f, margin * 2.4f, margin).also {
                surface = TiledSurface(it, R.drawable.key20, 0f, 0f, margin, 0f, 3, 1024L)
                keyNode = it.addKeyIcon(0f, 0f, margin * 0.92f, 28, phoneKeyboard)
            }
        }

        this == '\b' -> Node(null, 0f, 0f, margin * 2.4f, margin).also {
            surface = TiledSurface(it, R.drawable.key20, 0f, 0f, margin, 0f, 2, 1024L)
            keyNode = it.addKeyIcon(0f, 0f, margin * 0.92f, 14, phoneKeyboard)
        }

        // A tab is drawn as a key only under alternateFormString; otherwise it becomes the arrival
        // tile, three margins in size.
        this == '\t' -> if (flags.containsFlag(Flag2.alternateFormString)) {
            Node(null, 0f, 0f, margin * 2.4f, margin).also {
                surface = TiledSurface(it, R.drawable.key20, 0f, 0f, margin, 0f, 3, 1024L)
                keyNode = it.addKeyIcon(0f, 0f, margin * 0.92f, 15, phoneKeyboard)
            }
        } else {
            TiledSurface(null, R.drawable.arrival, 0f, 0f, margin * 3, 0f).also { surface = it }
        }

        // The ideographic and ordinary spaces share a rule: key image under alternate form, then
        // the prefs symbol or U+23B5 under visibleSpaceString, else the space tile.
        this == '\u3000' || this == ' ' -> (if (flags.containsFlag(Flag2.alternateFormString))
            TiledSurface(null, R.drawable.key40, 0f, 0f, margin, 0f, 1)
        else if (flags.containsFlag(Flag2.visibleSpaceString))
            StringSurface(null, (DisplChar.spaceSymb ?: Char(0x23B5)).toString(), 0f, 0f, height)
        else
            TiledSurface(null, R.drawable.space, 0f, 0f, height * 0.8f, 0f, Digits.Space.ordinal)).also { surface = it }

        else -> StringSurface(null, toString(), 0f, 0f, height).also { surface = it }
    }

    // For plain chars and spaces the node and the surface are the same object, so it receives the
    // flags twice.
    node.addFlags(flags)

    surface.addFlags(flags)

    if (flags.containsFlag(Flag2.popingString)) {
        surface.addFlags(32L)
        surface.trShow.setOptions(false, true)
        keyNode?.addFlags(32L)
        keyNode?.trShow?.setOptions(false, true)
    } else {
        surface.trShow.setOptions(true, false)
        keyNode?.trShow?.setOptions(true, false)
    }

    if (flags.containsFlag(Flag2.spacedString)) {
        surface.setX_margin(DisplChar.spacing)
    }

    // Must come after addFlags, since updateColorAsChar reads the erroneous and transparent flags.
    surface.setWidth(true)

    surface.updateColorAsChar()

    return node
}

/**
 * Each char is built at the node's current height and moved in, then the children are aligned, so
 * the node's height must be set before the call.
 */
fun String.addCharsTo(node: Node, flags: Long) {
    for (char in this)
        char.toNode(node.height.realPos, flags).simpleMoveToParent(node, false)
    node.alignTheChildren(0)
}

/**
 * Example: a two-char word gets shiftedFuri on index 1; a three-char word puts furigana on index 1
 * without the shift; an empty string gives an empty list and drops the furigana.
 */
fun String.toDisplChars(furi: String?, flags: Long): MutableList<DisplChar> {
    val list = mutableListOf<DisplChar>()
    // Only the middle character, which carries the furigana, gets the extra flag, and only for
    // even-length words; in DisplChar.toNode it shifts the furigana left by half the frame, so the reading sits
    // between the two central characters.
    val flagsWithBack = flags or if (length % 2 == 0) Flag2.shiftedFuri else 0L

    // The furigana is attached to the middle character.
    forEachIndexed { i, c -> list.add(if (i == length / 2 && furi != null) DisplChar(c, furi, flagsWithBack) else DisplChar(c, null, flags)) }

    return list
}

/**
 * Erroneous chars turn red and emphasised. Other string surfaces take their coded color, lightened
 * on dark backgrounds and darkened otherwise, falling back to WhiteBeige or Black when there is no
 * entry or the conversion gives null. Non-string surfaces keep their color.
 */
fun Surface.updateColorAsChar() {
    if (containsAFlag(Flag2.erroneousString)) {
        piu.setEmph(1f)
        piu.color = Color.RedCoquelicot.color
        // Returning here also skips the reduced alpha applied below.
        return
    } else if (this is StringSurface) {
        val       darkB = DisplChar.darkBackground
        // The texture name is the char's own string, so its first char is the char to color.
        val       char  = tex.name.first()
        val       rgb   = DisplChar.codedCharOfChar?.get(char)?.color

        piu.color = if (rgb != null)
            (if (darkB) rgb.toLight(1f) else rgb.toDark(1.5f)) ?: (if (darkB) Color.WhiteBeige else Color.Black).color
        else
            (if (darkB) Color.WhiteBeige else Color.Black).color
    }

    if (containsAFlag(Flag2.transparentString)) piu.color[3] = 0.3f
}

/**
 * A char without furigana returns its plain node. Otherwise the node is wrapped in a frame of the
 * same size, and the furigana row is placed above it.
 */
fun DisplChar.toNode(height: Float): Node {
    val node = char.toNode(height, flags)

    val furi = furi ?: return node

    return Node(null, 0f, 0f, node.deltaX * 2, node.deltaY * 2).also { fNode ->
        node.simpleMoveToParent(fNode, true)

        // Example: with frame height and char height both 1, furigana sits at 0.75 and is 0.65
        // tall; bigFuri raises these to 0.9 and 0.78.
        var deltaY = fNode.height.realPos * 0.75f
        var furiHeight = 0.65f * height

        if (flags.containsFlag(Flag2.bigFuri)) { deltaY *= 1.2f; furiHeight *= 1.2f }

        val width  = if (flags.containsFlag(Flag2.smallFuri)) furiHeight / 1.1f else furiHeight
        val deltaX = if (!flags.containsFlag(Flag2.shiftedFuri)) 0f else -fNode.deltaX

        // Unless Flag2.fullFuri is set, Flag2.spacedString is cleared, so the furigana characters
        // do not get the spacing margin applied in Char.toNode.
        val newFlags  = if (flags.containsFlag(Flag2.fullFuri)) flags else flags and Flag2.spacedString.inv()
        // Parented to the char node, not to fNode, so it follows the char's own transforms.
        val furisNode = Node(node, deltaX, deltaY, 1f, width, 0f, 0L, false, true)

        furi.addCharsTo(furisNode, newFlags)

        // Shrink the furigana horizontally so it does not exceed the base character.
        if (!flags.containsFlag(Flag2.fullFuri) && furisNode.deltaX > fNode.deltaX)
            // Example: a base half-width of 0.5 against a furigana half-width of 1.0 gives scaleX
            // 0.5.
            furisNode.scaleX.set(fNode.deltaX / furisNode.deltaX)

        if (flags.containsFlag(Flag2.backFuri))
            // backFuri (set by the Green theme) adds a frame around the furigana row.
            Frame(furisNode, Framing.center, height * 0.1f, R.drawable.frame_s, 0f, 2048L).moveAsElderOrCadet(true)
    }
}
