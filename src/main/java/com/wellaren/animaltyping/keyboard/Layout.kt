/*
 * Catalogues every supported keyboard layout, pairing each with an icon, a flag, three keyboard
 * shapes and a broader layout family. getDefaultType chooses among the phone, tablet and external
 * shapes from what the activity reports about the device. assetsPath turns the constant's name
 * into the asset file to load, and isOptimized checks membership in a fixed set. The companion
 * object limits which layouts may be offered, keyed by Language.current, and falls back to a
 * default list for any language it has no entry for.
 */
package com.wellaren.animaltyping.keyboard

import com.wellaren.animaltyping.BuildConfig
import com.wellaren.animaltyping.CountryFlag
import com.wellaren.animaltyping.LayoutIcon
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.Language

/**
 * Only externalKeyboardType is public; callers reach the tablet and phone shapes solely through
 * getDefaultType. Every entry passes all six parameters in this order, so adding a field means
 * extending each line below.
 */
enum class Layout(val type : LayoutIcon, val countryFlag: CountryFlag, val externalKeyboardType: KeyboardType, private val tabletKeyboardType: KeyboardType, private val phoneKeyboardType: KeyboardType, val generalLayout: GeneralLayout) {
    Arabic(LayoutIcon.Arabic, CountryFlag.Arabic, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Arabic),
    ArabicNorthAfrica(LayoutIcon.ArabicNA, CountryFlag.Arabic, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Arabic),
    ArabicPC(LayoutIcon.Arabic, CountryFlag.Arabic, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Arabic),
    Azerty(LayoutIcon.Azerty, CountryFlag.France, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Azerty),
    AzertyAR(LayoutIcon.Azerty, CountryFlag.Arabic, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Azerty),
    AzertyPC(LayoutIcon.Azerty, CountryFlag.France, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Azerty),
    Belarusian(LayoutIcon.Russian, CountryFlag.Belarus, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    Bepo(LayoutIcon.Bépo, CountryFlag.Bepo, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Bepo),
    Bulgarian(LayoutIcon.Bulgarian, CountryFlag.Bulgaria, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    /**
     * Every entry with an ANSI external keyboard uses TabletUS and PhoneUS. Colemak, Engram, Neo,
     * Workman and FKlavye share GeneralLayout.Dvorak rather than a family of their own.
     */
    Colemak(LayoutIcon.Colemak, CountryFlag.US, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Dvorak),
    Coqwy(LayoutIcon.Coqwy, CountryFlag.Coq, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Coqwy),
    CoqwyFr(LayoutIcon.Coqwy, CountryFlag.France, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Coqwy),
    Dvorak(LayoutIcon.Dvorak, CountryFlag.US, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Dvorak),
    DvorakRight(LayoutIcon.DvorakRight, CountryFlag.US, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Dvorak),
    DvorakLeft(LayoutIcon.DvorakLeft, CountryFlag.US, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Dvorak),
    Engram(LayoutIcon.Engram, CountryFlag.Engram, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Dvorak),
    Neo(LayoutIcon.Neo, CountryFlag.Neo, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Dvorak),
    QwertyAR(LayoutIcon.Qwerty, CountryFlag.Arabic, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    /**
     * QwertyBR and QwertyAU get the same tablet and phone shapes as QwertyUS, but ISO when
     * getDefaultType picks the external shape.
     */
    QwertyBR(LayoutIcon.Qwerty, CountryFlag.Britain, KeyboardType.ISO, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Qwerty),
    QwertyCA(LayoutIcon.Qwerty, CountryFlag.Canada, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    QwertyEl(LayoutIcon.Qwerty, CountryFlag.Greece, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    QwertyITP(LayoutIcon.Qwerty, CountryFlag.Italia, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwerty),
    QwertyIT(LayoutIcon.Qwerty, CountryFlag.Italia, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwerty),
    /**
     * QwertyJP is the only entry using JIS and the Japanese tablet and phone shapes.
     */
    QwertyJP(LayoutIcon.Qwerty, CountryFlag.Japan, KeyboardType.JIS, KeyboardType.TabletJap, KeyboardType.PhoneJap, GeneralLayout.Qwerty),
    QwertyES(LayoutIcon.Qwerty, CountryFlag.Spanish, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    QwertyESISO(LayoutIcon.QwertyISO, CountryFlag.Spanish, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    QwertyPT(LayoutIcon.Qwerty, CountryFlag.Portugal, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    QwertyPTBr(LayoutIcon.Qwerty, CountryFlag.Brazil, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwerty),
    QwertyAU(LayoutIcon.Qwerty, CountryFlag.Australia, KeyboardType.ISO, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Qwerty),
    QwertyTK(LayoutIcon.Qwerty, CountryFlag.Turkey, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwerty),
    QwertyUS(LayoutIcon.Qwerty, CountryFlag.US, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Qwerty),
    QwertzSU(LayoutIcon.Qwertz_fr, CountryFlag.Swiss, KeyboardType.ISO, KeyboardType.TabletEur, KeyboardType.PhoneEur, GeneralLayout.Qwertz),
    QwertzSUAL(LayoutIcon.Qwertz_de, CountryFlag.Swiss, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwertz),
    QwertzAL(LayoutIcon.Qwertz, CountryFlag.German, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwertz),
    /**
     * Nine entries carry GeneralLayout.Undefined: Belarusian, Bulgarian, Russian, RussianPC,
     * Korean2, Kazakh, Macedonian, Mongolian and Ukrainian. UkrainianQwerty is the one member of
     * the Russian language list with a concrete family.
     */
    Russian(LayoutIcon.Russian, CountryFlag.Russia, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    RussianPC(LayoutIcon.Russian, CountryFlag.Russia, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    QwertySV(LayoutIcon.Qwerty, CountryFlag.Sweden, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwerty),
    Svorak(LayoutIcon.Svorak, CountryFlag.Sweden, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Svorak),
    Korean2(LayoutIcon.Korean, CountryFlag.Korea, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Undefined),
    FKlavye(LayoutIcon.F_klavye, CountryFlag.Turkey, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Dvorak),
    Kazakh(LayoutIcon.Russian, CountryFlag.Kazakhstan, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    Macedonian(LayoutIcon.Љњертѕ, CountryFlag.Macedonian, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    Mongolian(LayoutIcon.Фцужэн, CountryFlag.Mongolia, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    Ukrainian(LayoutIcon.Russian, CountryFlag.Ukraine, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Undefined),
    UkrainianQwerty(LayoutIcon.Qwerty, CountryFlag.Ukraine, KeyboardType.ISO, KeyboardType.TabletEur2, KeyboardType.PhoneEur2, GeneralLayout.Qwerty),
    Workman(LayoutIcon.Workman, CountryFlag.US, KeyboardType.ANSI, KeyboardType.TabletUS, KeyboardType.PhoneUS, GeneralLayout.Dvorak);


    /**
     * Precedence is fixed. A small screen or BuildConfig.forcedIsPhone wins over everything. Next,
     * a ChromeBook, a connected keyboard or Windows selects the external shape, and only otherwise
     * is the tablet shape used. For Azerty, a tablet with a keyboard plugged in yields ISO, and
     * the same tablet without one yields TabletEur. A small screen yields PhoneEur even with a
     * keyboard connected. The result is recomputed on each call from the activity's current state.
     */
    fun getDefaultType(coqActivity: CoqActivity) : KeyboardType {
        return (if (coqActivity.isSmallScreen() || BuildConfig.forcedIsPhone) phoneKeyboardType else if (coqActivity.isChromeBook() || coqActivity.isKeyboardConnected() || coqActivity.isWindows()) externalKeyboardType else tabletKeyboardType)
    }

    /**
     * Built from the constant's name, so renaming an entry also changes the asset it loads;
     * QwertyUS reads layouts/keyboard_qwertyus.txt. Kotlin's lowercase() uses the root locale, so
     * the path does not vary with the device language.
     */
    val assetsPath: String get() = "layouts/keyboard_${this.name.lowercase()}.txt"
    /**
     * Recomputed on each access as a lookup in optimizedLayout; for example, Dvorak gives true and
     * QwertyUS false.
     */
    val isOptimized: Boolean get() = optimizedLayout.contains(this)

    companion object {
        // Fallback list for languages without their own entry, also reused directly by four
        // languages in the map below. Those entries share this one array instance, so writing into
        // it would change all of them. It holds no entry from the Arabic, Greek, Korean or Russian
        // lists, and not QwertyJP.
        private val defaultAllowedLayout = arrayOf(QwertyUS, QwertyBR, Engram, Workman, Coqwy, Dvorak, DvorakRight, DvorakLeft, Colemak, Azerty, AzertyPC, Bepo, Neo, QwertyAU, QwertyCA, QwertyIT, QwertyITP, QwertyES, QwertyESISO, QwertyPT, QwertyPTBr, QwertySV, QwertyTK, QwertzAL, QwertzSU, QwertzSUAL, FKlavye, Svorak, CoqwyFr)
        // Maps a language to the layouts that may be offered with it, and a layout may appear
        // under several languages. A language missing from the map is handled by the getter below,
        // not here.
        private val allowedLayoutForLanguage = mapOf(
            Language.Arabic to arrayOf(Arabic, QwertyAR, AzertyAR, ArabicPC, ArabicNorthAfrica),
            Language.ChineseSimpl to defaultAllowedLayout,
            Language.ChineseTrad to defaultAllowedLayout,
            Language.English to defaultAllowedLayout,
            Language.French to arrayOf(Azerty, QwertyCA, QwertzSU, CoqwyFr, Coqwy, Bepo, Neo, AzertyPC, QwertzSUAL, Engram, Dvorak, Colemak, Workman, DvorakLeft, DvorakRight, QwertyUS, QwertyPT, QwertyTK, FKlavye, Svorak),
            Language.German to arrayOf(QwertzAL, QwertzSUAL, QwertzSU, Neo, QwertyUS, QwertyBR, Engram, Coqwy, Dvorak, Colemak, Workman, Azerty),
            Language.Italian to arrayOf(QwertyITP, QwertyIT, Azerty, QwertzAL, QwertzSU, QwertzSUAL, Coqwy),
            Language.Japanese to arrayOf(QwertyJP, QwertyUS, QwertyBR, Dvorak, Colemak, Workman, QwertzAL, Azerty, Coqwy),
            Language.Greek to arrayOf(QwertyEl),
            Language.Korean to arrayOf(Korean2),
            Language.Portuguese to arrayOf(QwertyPT, QwertyPTBr),
            Language.Russian to arrayOf(Russian, RussianPC, Belarusian, Bulgarian, Ukrainian, UkrainianQwerty, Kazakh, Macedonian, Mongolian),
            Language.Spanish to arrayOf(QwertyESISO, QwertyES, QwertyUS, Dvorak, Coqwy),
            Language.Swedish to arrayOf(QwertySV, Svorak),
            Language.Vietnamese to defaultAllowedLayout
        )
        // Backs isOptimized; every entry here also appears in defaultAllowedLayout.
        private val optimizedLayout = setOf(Dvorak, DvorakRight, DvorakLeft, Workman, Coqwy, CoqwyFr, Colemak, Svorak, Bepo, FKlavye)

        // A getter, so Language.current is read on every access and a language change shows up on
        // the next read. Greek yields only QwertyEl, while a language absent from the map yields
        // defaultAllowedLayout. The array returned is the one stored in the companion, not a copy.
        val allowedsForCurrentLanguage: Array<Layout> get() = allowedLayoutForLanguage[Language.current]
            ?: defaultAllowedLayout
    }
}
