/*
 * Sets up the game's Android activity on top of CoqActivity. It hands the base constructor a theme
 * and the per-node drawing setup, and it registers extra fonts once constructed. It then declares,
 * for each drawable resource, the texture tiling to load it with, and for each raw sound, the
 * volume id that controls it. These sounds are drawn from both this package's R and the lite
 * package's R. getAppRoot supplies the root node object built around this activity.
 */
package com.wellaren.animaltyping

import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.graph.FontManager
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.AppRootBase
import com.wellaren.coqlib.nodes.Node

/**
 * The last argument is a function reference to the Node extension setNodeForDrawingAT, so the base
 * class receives the per-node matrix setup as a value rather than through an override. The two
 * middle arguments are passed as null.
 */
class MainActivity : CoqActivity(
    R.style.Theme_AnimalTyping,
    null,
    null,
    Node::setNodeForDrawingAT
) {
    /**
     * This runs after the CoqActivity constructor has finished and before the property
     * initializers below, because Kotlin runs init blocks and initializers in declaration order.
     */
    init {
        // StoreCst.extraFonts is an empty array, so this call receives no fonts.
        FontManager.addFonts(StoreCst.extraFonts)
    }

    /**
     * mapOf keeps entries in the order written, and if a drawable id appeared twice only its last
     * tiling would be kept. Entries that leave out autoTile take the Tiling constructor's default
     * for it.
     */
    override val extraTextureTilings = mapOf(
        R.drawable.animal_typing_icon to Texture.defaultTiling,
        R.drawable.animals_a to Texture.Tiling(8, 6, autoTile = true),
        R.drawable.animals_b to Texture.Tiling(6, 6, autoTile = true),
        R.drawable.animals_c to Texture.Tiling(6, 1),
        R.drawable.animals_small to Texture.Tiling(1, 22, autoTile = true),
        R.drawable.arrival to Texture.defaultTiling,
        R.drawable.back_clouds to Texture.Tiling(4, 1, autoTile = true),
        R.drawable.back_decos to Texture.Tiling(8, 1, autoTile = true),
        R.drawable.back_hills to Texture.Tiling(4, 1, autoTile = true),
        R.drawable.back_trail to Texture.Tiling(4, 1, autoTile = true),
        R.drawable.back_underground to Texture.Tiling(8, 1, autoTile = true),
        R.drawable.bar_ct_progr to Texture.defaultTiling,
        R.drawable.bar_in_bubble to Texture.defaultTiling,
        R.drawable.big_cloud to Texture.defaultTiling,
        R.drawable.cloud_sad to Texture.Tiling(3, 1, autoTile = true),
        R.drawable.color_grad to Texture.defaultTiling,
        R.drawable.country_flags to Texture.Tiling(8, 4, autoTile = true),
        R.drawable.death to Texture.Tiling(1, 1, autoTile = true),
        R.drawable.digits to Texture.Tiling(12, 2, autoTile = true),
        R.drawable.digits_brown to Texture.Tiling(12, 2, autoTile = true),
        R.drawable.digits_green to Texture.Tiling(12, 2, autoTile = true),
        R.drawable.digits_red to Texture.Tiling(12, 2, autoTile = true),
        R.drawable.finger to Texture.Tiling(2, 1),
        R.drawable.fings to Texture.Tiling(7, 1),
        R.drawable.foreground_plants to Texture.Tiling(4, 1),
        R.drawable.frame_brown to Texture.defaultTiling,
        R.drawable.frame_gray to Texture.defaultTiling,
        R.drawable.frame_lightgray to Texture.defaultTiling,
        R.drawable.frame_green to Texture.defaultTiling,
        R.drawable.frame_orange to Texture.defaultTiling,
        R.drawable.frame_selection to Texture.defaultTiling,
        R.drawable.frame_white to Texture.defaultTiling,
        R.drawable.gauge to Texture.defaultTiling,
        R.drawable.google_play to Texture.Tiling(3, 5),
        R.drawable.hand to Texture.defaultTiling,
        R.drawable.icons to Texture.Tiling(8, 8, autoTile = true),
        R.drawable.icons2 to Texture.Tiling(8, 4, autoTile = true),
        R.drawable.icons_small to Texture.Tiling(4, 3, autoTile = true),
        R.drawable.key07 to Texture.Tiling(1, 2),
        R.drawable.key10 to Texture.Tiling(3, 2),
        R.drawable.key15 to Texture.Tiling(1, 2),
        R.drawable.key20 to Texture.Tiling(1, 2),
        R.drawable.key30 to Texture.Tiling(1, 2),
        R.drawable.key40 to Texture.Tiling(1, 2),
        R.drawable.key_select to Texture.defaultTiling,
        R.drawable.key_return_iso to Texture.Tiling(1, 2),
        R.drawable.key_return_jis to Texture.Tiling(1, 2),
        R.drawable.key_texts to Texture.Tiling(8, 3, autoTile = true),
        R.drawable.keyboard_types to Texture.Tiling(2, 3),
        R.drawable.layouts to Texture.Tiling(4, 7, autoTile = true),
        R.drawable.lite to Texture.Tiling(1, 1, autoTile = true),
        R.drawable.plot_line_and_point to Texture.Tiling(2, 1),
        R.drawable.plot_line_and_point_blue to Texture.Tiling(
            2, 1
        ),
        R.drawable.some_animals to Texture.Tiling(4, 7, autoTile = true),
        R.drawable.space to Texture.Tiling(12, 2, autoTile = true),
        R.drawable.time_bonus to Texture.Tiling(5, 1, autoTile = true),
        R.drawable.title to Texture.Tiling(4, 4, autoTile = true),
    )

    /**
     * Each entry pairs a raw sound id with a volume id from Cst.volumeIdAnimal to Cst.volumeIdMisc.
     * The an* sounds come in a/b pairs for indices 0 to 13, which gives 28 entries that all use
     * Cst.volumeIdAnimal. Entries qualified with the lite package's R must exist in that package's
     * resources.
     */
    override val extraSoundIdsWithVolumeIds = arrayOf(
        R.raw.an0a to Cst.volumeIdAnimal,
        R.raw.an0b to Cst.volumeIdAnimal,
        R.raw.an10a to Cst.volumeIdAnimal,
        R.raw.an10b to Cst.volumeIdAnimal,
        R.raw.an11a to Cst.volumeIdAnimal,
        R.raw.an11b to Cst.volumeIdAnimal,
        R.raw.an12a to Cst.volumeIdAnimal,
        R.raw.an12b to Cst.volumeIdAnimal,
        R.raw.an13a to Cst.volumeIdAnimal,
        R.raw.an13b to Cst.volumeIdAnimal,
        R.raw.an1a to Cst.volumeIdAnimal,
        R.raw.an1b to Cst.volumeIdAnimal,
        R.raw.an2a to Cst.volumeIdAnimal,
        R.raw.an2b to Cst.volumeIdAnimal,
        R.raw.an3a to Cst.volumeIdAnimal,
        R.raw.an3b to Cst.volumeIdAnimal,
        R.raw.an4a to Cst.volumeIdAnimal,
        R.raw.an4b to Cst.volumeIdAnimal,
        R.raw.an5a to Cst.volumeIdAnimal,
        R.raw.an5b to Cst.volumeIdAnimal,
        R.raw.an6a to Cst.volumeIdAnimal,
        R.raw.an6b to Cst.volumeIdAnimal,
        R.raw.an7a to Cst.volumeIdAnimal,
        R.raw.an7b to Cst.volumeIdAnimal,
        R.raw.an8a to Cst.volumeIdAnimal,
        R.raw.an8b to Cst.volumeIdAnimal,
        R.raw.an9a to Cst.volumeIdAnimal,
        R.raw.an9b to Cst.volumeIdAnimal,
        R.raw.arpeggio to Cst.volumeIdMisc,
        R.raw.clap_clap to Cst.volumeIdMisc,
        R.raw.garage_band_yeah to Cst.volumeIdMisc,
        R.raw.pouing_b to Cst.volumeIdMisc,
        R.raw.sheep to Cst.volumeIdError,
        R.raw.tac_tac to Cst.volumeIdMisc,

        com.wellaren.animaltyping.lite.R.raw.duck_error to Cst.volumeIdError,
        com.wellaren.animaltyping.lite.R.raw.fireworks to Cst.volumeIdMisc,
        com.wellaren.animaltyping.lite.R.raw.note_piano to Cst.volumeIdMisc,
        com.wellaren.animaltyping.lite.R.raw.pouing_a to Cst.volumeIdMisc,
        com.wellaren.animaltyping.lite.R.raw.type_writter to Cst.volumeIdTyping,
        com.wellaren.animaltyping.lite.R.raw.woosh to Cst.volumeIdMisc,
    )

    /**
     * Builds a new AppRoot on every call and hands it this activity.
     */
    override fun getAppRoot(): AppRootBase = AppRoot(this)
}
