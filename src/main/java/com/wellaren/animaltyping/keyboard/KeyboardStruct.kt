/*
 * Keeps the keyboard state that comes from the user preferences: the finger given to each MKC, the
 * colour of each finger, the layout's key strings and the physical arrangement. From these it
 * builds the map from each typed char to the key, modifiers and colour that produce it. The
 * constructor applies zone, colour, layout and type in that order, because the layout rebuild
 * reads the finger and colour tables and the default type is taken from the layout. The sync
 * methods reapply changed preferences, then redo the Ortho finger overrides and the coded chars,
 * while charAndModOfKey turns key events into chars through a scancode index built with the
 * layout.
 */
package com.wellaren.animaltyping.keyboard

import android.content.Context
import android.view.KeyEvent
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.MKC
import com.wellaren.coqlib.Scancode
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning
import com.wellaren.coqlib.readAssetsString

/**
 * Contient les données qui représentent le clavier en tenant compte des préférences.
 *
 * Résultats :
 * - [layout],
 * - [keyboardType],
 * - [fingerZone],
 * - [fingerIdOfMKC],
 * - [fingerColor],
 * - [colorIdOfFingerId],
 * - [colorOfFingerId],
 * - [keyStringsOfMKC],
 * - [kbArrangmt],
 * - [codedCharOfChar].
 * - [useFullKeyboard].
 */
class KeyboardStruct(prefs: Prefs, ctx: CoqActivity) {
    /**
     * Only a starting value: init calls setLayout with force, which always replaces it.
     */
    var layout: Layout = Layout.QwertyUS
        private set

    var useFullKeyboard: Boolean = false

    private var keyboardType: KeyboardType = KeyboardType.ANSI

    var keyStringsOfMKC: Map<Int,KeyStrings> = emptyMap()
        private set

    /**
     * Holds the same KeyStrings as keyStringsOfMKC, keyed by scancode so that charAndModOfKey can
     * look up raw key events; when two keys share a scancode, the one met later wins.
     */
    private var keyStringsOfScancode: Map<Int,KeyStrings> = emptyMap()

    var codedCharOfChar: Map<Char,CodedChar> = emptyMap()
        private set

    /**
     * Stays the dummy until setKeyboardType loads an arrangement, and is kept when loading fails.
     */
    private var kbArrangmt: KbArrangmt = KbArrangmt.dummyKbArrangmt

    var fingerZone: FingerZone = FingerZone.Default
        private set

    /** fingerIdOfMKC[mkc] donne le numéro de doigt associé à mkc. */
    var fingerIdOfMKC: IntArray = intArrayOf()
        private set

    var fingerColor: FingerColor = FingerColor.Default
        private set

    /** colorIdOfFingerId[fingerId] donne le numéro du color associé à fingerId. */
    private var colorIdOfFingerId: IntArray = intArrayOf()

    /** colorOfFingerId[fingerId] donne la couleur associé à fingerId. */
    var colorOfFingerId: Array<FloatArray> = emptyArray()
        private set

    /**
     * Returns a copy, so callers cannot change the colour stored for the finger.
     */
    fun getFingerColor  (fingerId: Int): FloatArray  {  return colorOfFingerId[fingerId].clone()   }

    fun setFingerZone(newFingerZone: FingerZone?, newFingerIdOfMKC: IntArray?, force: Boolean = false) {
        val zone = newFingerZone ?: FingerZone.Default
        // Custom is never skipped, because its table comes from the caller and may differ even
        // when the zone is unchanged; force lets init apply a zone equal to the field's starting
        // value.
        if(zone == fingerZone && zone != FingerZone.Custom && !force)  return

        fingerZone = zone
        fingerIdOfMKC = if(zone != FingerZone.Custom) {
            fingerZone.mkcToFingerId
        } else {
            val ids = newFingerIdOfMKC ?: FingerZone.Default.mkcToFingerId
            // A short table is padded with zeros (finger 0) to one more than 75 entries: 70
            // entries give missing 5 and six zeros, 76 entries in all; a table of 75 or more is
            // kept as given.
            val missing = 75 - ids.size
            if(missing > 0) {
                printerror("Missing $missing elements in fingerIdOfMKC.")
                ids + IntArray(missing + 1)
            } else ids
        }
    }

    fun setFingerColor(newFingerColor: FingerColor?, newColorIdOfFingerId: IntArray?, force: Boolean = false) {
        val color = newFingerColor ?: FingerColor.Default
        if(color == fingerColor && color != FingerColor.Custom && !force)  return

        fingerColor = color
        // A colour that has its own table is copied from it; otherwise the caller's table is used,
        // or a copy of the Default one when none is given, padded with zeros up to 10 fingers (8
        // entries get 2 zeros).
        colorIdOfFingerId = color.colorIdOfFingerId?.clone() ?: run {
            val ids = newColorIdOfFingerId ?: FingerColor.Default.colorIdOfFingerId!!.clone()
            val missing = 10 - ids.size
            if(missing > 0) {
                printwarning("Missing $missing elements in colorIdOfFingerId.")
                ids + IntArray(missing)
            } else ids
        }
        // Each colour id indexes FingerColor.colorList, so ids must stay below its size.
        colorOfFingerId = colorIdOfFingerId.map {  FingerColor.colorList[it].color  }.toTypedArray()
    }

    private fun setLayout(newLayout: Layout?, ctx: Context, force: Boolean = false) {
        val allowed = Layout.allowedsForCurrentLanguage
        // A null or disallowed layout falls back to the first layout allowed for the current
        // language.
        var l = newLayout ?: allowed[0]
        if(l !in allowed) {
            l = allowed[0]
        }
        if(l == layout && !force) return
        layout = l

        // A layout change rebuilds the key strings, the scancode index and the coded chars; the
        // coded chars read fingerIdOfMKC and colorOfFingerId, so zone and colour must be set
        // before this.
        keyStringsOfMKC = loadMKCtoKeyStrings(l.assetsPath, ctx)
        keyStringsOfScancode = keyStringsOfMKC.values.associateBy { it.scancode }

        codedCharOfChar = generateCodedCharOfChar(keyStringsOfMKC, fingerIdOfMKC, colorOfFingerId)
    }

    fun setKeyboardType(newType: KeyboardType?, ctx: CoqActivity, force: Boolean) {
        // A null type takes the layout's default, which is why init sets the layout before the
        // type.
        val type = newType ?: layout.getDefaultType(ctx)
        if(type == keyboardType && !force) return
        keyboardType = type

        // loadKbArrangmt returns null when the asset is missing, and the dummy keeps the struct
        // usable.
        kbArrangmt = keyboardType.loadKbArrangmt(ctx) ?: run {
            printerror("Cannot load arrangement for keyboard type ${keyboardType}, taking "
                    + "dummy Keyboard Arrangement...")

            KbArrangmt.dummyKbArrangmt
        }

        // Runs after every type change because the Ortho type reassigns the fingers of some keys.
        checkIfKeyboardTypeIsOrtho()
    }

    //==========>  Functions de synchronisations

    val typingKeyboardType  get() =
        if(useFullKeyboard && keyboardType.generalType != KGeneralType.External) layout.externalKeyboardType
        else keyboardType

    /** Renvoie un KeyboardType qui renferme toutes les touches. */
    val fullKeyboardType  get() =
        if(keyboardType.generalType == KGeneralType.External) keyboardType
        else layout.externalKeyboardType

    /**
     * force makes each setter run even when the preference equals the field's starting value, so
     * every table gets built.
     */
    init {
        setFingerZone (prefs.fingerZone, prefs.fingerIdOfMKC, true)
        setFingerColor (prefs.fingerColor, prefs.colorIdOfFingerId, true)
        setLayout (prefs.layout, ctx, true)
        setKeyboardType (prefs.keyboardType, ctx, true)
    }

    fun syncAllWith(prefs: Prefs, ctx: CoqActivity) {
        setFingerZone (prefs.fingerZone, prefs.fingerIdOfMKC)
        setFingerColor (prefs.fingerColor, prefs.colorIdOfFingerId)
        setLayout (prefs.layout, ctx)
        setKeyboardType (prefs.keyboardType, ctx, false)
        // A new zone or colour may come while the layout and type stay, so the Ortho overrides and
        // the coloured chars are redone.
        checkIfKeyboardTypeIsOrtho()
        codedCharOfChar = generateCodedCharOfChar(keyStringsOfMKC, fingerIdOfMKC, colorOfFingerId)
    }

    /**
     * Reapplies only fingers and colours; the layout and its key strings stay as loaded.
     */
    fun syncFingerWith(prefs: Prefs) {
        setFingerZone (prefs.fingerZone, prefs.fingerIdOfMKC)
        setFingerColor (prefs.fingerColor, prefs.colorIdOfFingerId)

        checkIfKeyboardTypeIsOrtho()
        codedCharOfChar = generateCodedCharOfChar(keyStringsOfMKC, fingerIdOfMKC, colorOfFingerId)
    }

    fun saveFingerZoneAndColorToPrefs(prefs: Prefs) {
        // Default choices are stored as null, and the per-key or per-finger tables are stored only
        // for Custom; presets are rebuilt from their own tables by setFingerZone and
        // setFingerColor.
        prefs.fingerZone = if(fingerZone != FingerZone.Default) fingerZone else null
        prefs.fingerIdOfMKC = if(fingerZone == FingerZone.Custom) fingerIdOfMKC else null
        prefs.fingerColor = if(fingerColor != FingerColor.Default) fingerColor else null
        prefs.colorIdOfFingerId = if(fingerColor == FingerColor.Custom) colorIdOfFingerId else null
        // Coloured letters follow the saved fingers from the next lesson on.
        codedCharOfChar = generateCodedCharOfChar(keyStringsOfMKC, fingerIdOfMKC, colorOfFingerId)
    }

    //========================================//
    //==========>  Autres functions
    //========================================//

    private var virtualModifiers = 0

    /**
     * Output : [Pair]<Il y a un caractère associé à la touche OU null sinon,
     * Le modifier ET virtualModifier>
     */
    fun charAndModOfKey(key: KeyboardInput, keyboard: Keyboard?): Pair<Char?, Int> {

        // Virtual Shift, Alt and Ctrl keys only add their flag to virtualModifiers and return no
        // char, and the next non-modifier key uses them. For example, virtual Shift (42) returns
        // null to META_SHIFT_ON, then a virtual letter key gets its shifted char and
        // virtualModifiers goes back to 0.
        if(key.isVirtual) {
            val scancode = key.scancode
            val mod = when(scancode) {
                // Shift gauche et droit
                42, 54  ->  KeyEvent.META_SHIFT_ON

                // Alt gauche et droit
                56, 100  ->  KeyEvent.META_ALT_ON

                // Ctrl
                29  ->  KeyEvent.META_CTRL_ON

                else  ->  0
            }
            if(mod != 0) {
                virtualModifiers = virtualModifiers or mod
                keyboard?.setToModifier(virtualModifiers)
                return null to virtualModifiers
            }
        }

        val modifiers = key.keymod or virtualModifiers
        // The keyboard view goes back to showing the event's own modifiers, and the stored virtual
        // ones are cleared even when the scancode has no key strings.
        keyboard?.setToModifier(key.keymod)
        virtualModifiers = 0

        // A scancode that the layout lacks yields null with no modifiers.
        val charStrings = keyStringsOfScancode[key.scancode] ?: return (null to 0)

        // With Ctrl held, the bare char is returned and every other modifier is dropped, so
        // Ctrl+Shift on a letter key reports its bare char with META_CTRL_ON only.
        if (containsFlag(modifiers, KeyEvent.META_CTRL_ON)) {
            return charStrings.bare to KeyEvent.META_CTRL_ON
        }

        // Only the Shift and Alt bits choose which of the key's four chars is used.
        val char = when(modifiers and (KeyEvent.META_SHIFT_ON or KeyEvent.META_ALT_ON)) {
            0  -> charStrings.bare

            KeyEvent.META_SHIFT_ON  -> charStrings.shifted

            KeyEvent.META_ALT_ON  -> charStrings.alted

            (KeyEvent.META_SHIFT_ON or KeyEvent.META_ALT_ON)
                -> charStrings.shiftAlted

            else  -> return null to 0
        }

        // Caps Lock titlecases the chosen char, whichever modifier picked it.
        if(containsFlag(modifiers, KeyEvent.META_CAPS_LOCK_ON)) {
            return char.titlecaseChar() to modifiers
        }

        return char to modifiers
    }

    fun editMKCtoFingerId(mkc: Int, fingerId: Int) {
        // Only MKCs below 51 can be reassigned. The zone becomes Custom so that saving keeps the
        // edited table, and the coded chars are not rebuilt here.
        if(mkc >= 51) return

        fingerZone = FingerZone.Custom
        fingerIdOfMKC[mkc] = fingerId
    }

    fun editFingerIdToNextColor(fingerId: Int) {
        // Colour ids cycle through colorList: with a list of 8 entries, id 7 moves to 0.
        val i = (colorIdOfFingerId[fingerId] + 1) % FingerColor.colorList.size

        fingerColor = FingerColor.Custom
        colorIdOfFingerId[fingerId] = i
        colorOfFingerId[fingerId] = FingerColor.colorList[i].color
    }

    private fun checkIfKeyboardTypeIsOrtho() {
        // Only the Ortho type overrides fingers, and the values depend on the zone, so this must
        // run again after each zone change, since setFingerZone replaces the table.
        if(keyboardType != KeyboardType.Ortho) return

        val isLeft = fingerZone == FingerZone.Left || fingerZone == FingerZone.Left2
        val isRight = fingerZone == FingerZone.Right

        // Left zones give finger 4 to MKC 51 and 53, 4 to 52 and 0 to 11; Right gives 5, 5 and 6;
        // any other zone gives 5, 4 and 0.
        val finger51 = if (isLeft) 4 else 5
        val finger11 = if (isRight) 6 else 0
        val finger52 = if (isRight) 5 else 4

        fingerIdOfMKC[51] = finger51
        fingerIdOfMKC[53] = finger51
        fingerIdOfMKC[52] = finger52
        fingerIdOfMKC[11] = finger11
        codedCharOfChar = generateCodedCharOfChar(keyStringsOfMKC, fingerIdOfMKC, colorOfFingerId)
    }

    //--------------------------------------//
    // Companion
    //--------------------------------------//

    companion object {
        /**
         * Each of the first 52 MKCs takes five whitespace-separated tokens from the asset: a
         * string kept whole, then four tokens of which only the first char is kept, for the bare,
         * shifted, alted and shiftAlted chars.
         */
        private fun loadMKCtoKeyStrings(filename: String, ctx: Context): Map<Int,KeyStrings> {
            val content = readAssetsString(ctx, filename) ?: run {
                printerror("Cannot load layout from $filename.")
                // A missing asset gives an empty map, which then makes generateCodedCharOfChar
                // return an empty map too.
                return emptyMap()
            }

            val stringsList = content.split(Regex("""\s+"""))
                .chunked(5)

            // Fewer than 52 groups only triggers a warning; the keys that are present are still
            // loaded.
            if(stringsList.size < 52) {
                printwarning("Trouv\u00e9 seulement ${stringsList.size} set de strings.")
            }

            val mkcToStrings = mutableListOf<Pair<Int,KeyStrings>>()
            for((mkc,strings) in stringsList.take(52).withIndex()) {
                // Pour la barre d'espace, "s" représente l'espace.
                val cleanStrings = if(mkc != 51) strings else {  strings.map { if (it == "s") " " else it }  }
                // An MKC with no known scancode is stored with scancode 0.
                val scancode = Scancode.ofMKC[mkc] ?: run {
                    printerror("No scancode for mkc $mkc.")
                    0
                }

                mkcToStrings += mkc to KeyStrings(
                    scancode,
                    cleanStrings[0],
                    cleanStrings[1].first(),
                    cleanStrings[2].first(),
                    cleanStrings[3].first(),
                    cleanStrings[4].first(),
                )
            }

            // MKC 52 to 54 are fixed control keys, added after the asset keys whatever the layout.
            mkcToStrings += 53 to KeyStrings(28,  "Return",'\r', '\r', '\r', '\r')
            mkcToStrings += 52 to KeyStrings(14,  "Delete",'\b', '\b', '\b', '\b')
            mkcToStrings += 54 to KeyStrings(15,  "Tab",'\t', '\t', '\t', '\t')

            return mkcToStrings.toMap()
        }

        /**
         * Runs four passes in the order bare, shifted, alted, shiftAlted, and a char keeps the
         * first key found. A char reachable bare on one key and shifted on another therefore maps
         * to the bare key, and within one pass the earliest MKC of MKC.ordoredMKCs wins.
         */
        private fun generateCodedCharOfChar(
            keyStringsOfMKC: Map<Int,KeyStrings>,
            fingerIdOfMKC: IntArray,
            colorOfFingerId: Array<FloatArray>,

        ): Map<Char, CodedChar> {

            if(keyStringsOfMKC.isEmpty()) return mapOf()

            val codedCharOfChar = mutableMapOf<Char, CodedChar>()

            // A short table is only logged; the lookups below still index it.
            if(fingerIdOfMKC.size < 75) {
                printerror("Only got ${fingerIdOfMKC.size} element in fingerIdOfMKC.")

                for(value in fingerIdOfMKC) {
                    print("${value}, ")
                }
            }

            for(mkc in MKC.ordoredMKCs) {
                val keyStrings = keyStringsOfMKC[mkc] ?: continue

                if (codedCharOfChar[keyStrings.bare] == null) {
                    // The colour is that of the finger assigned to the key, so all chars of one
                    // key share a colour.
                    val color = colorOfFingerId[fingerIdOfMKC[mkc]]
                    codedCharOfChar[keyStrings.bare] = CodedChar(mkc, false, false, color)
                }
            }
            for(mkc in MKC.ordoredMKCs) {
                val keyStrings = keyStringsOfMKC[mkc] ?: continue

                if (codedCharOfChar[keyStrings.shifted] == null) {
                    val color = colorOfFingerId[fingerIdOfMKC[mkc]]
                    codedCharOfChar[keyStrings.shifted] = CodedChar(mkc, true, false, color)
                }
            }
            for(mkc in MKC.ordoredMKCs) {
                val keyStrings = keyStringsOfMKC[mkc] ?: continue

                if (codedCharOfChar[keyStrings.alted] == null) {
                    val color = colorOfFingerId[fingerIdOfMKC[mkc]]
                    codedCharOfChar[keyStrings.alted] = CodedChar(mkc, false, true, color)
                }
            }
            for(mkc in MKC.ordoredMKCs) {
                val keyStrings = keyStringsOfMKC[mkc] ?: continue

                if (codedCharOfChar[keyStrings.shiftAlted] == null) {
                    val color = colorOfFingerId[fingerIdOfMKC[mkc]]
                    codedCharOfChar[keyStrings.shiftAlted] = CodedChar(mkc, true, true, color)
                }
            }


            return codedCharOfChar
        }
    }
}
