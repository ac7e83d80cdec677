package com.wellaren.animaltyping

import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface

//Add the piu to a node.
fun Node.addIcon(x: Float, y: Float, height: Float, icon: Icon, lambda: Float = 0f, flags: Long = 0): TiledSurface {
    // The enum's ordinal is used as the tile index in R.drawable.icons, so the order of Icon
    // entries must match the tile order.
    return TiledSurface(this, R.drawable.icons, x, y, height, lambda, icon.ordinal, flags)
}

//Change an existing piu to an icon.
fun TiledSurface.setToIcon(icon: Icon) {
    updateTile(icon.ordinal, 0)
}

//Add the piu to a node.
fun Node.addIcon2(x: Float, y: Float, height: Float, icon: Icon2, lambda: Float = 0f, flags: Long = 0): TiledSurface {
    return TiledSurface(this, R.drawable.icons2, x, y, height, lambda, icon.ordinal, flags)
}

//Change an existing piu to an icon2.
fun TiledSurface.setToIcon2(icon: Icon2) {
    updateTile(icon.ordinal, 0)
}

//Adds a country flag to the node, slightly emphasized.
fun Node.addCountryFlag(x: Float, y: Float, height: Float, countryFlag: CountryFlag, lambda: Float = 0f, flags: Long = 0): TiledSurface {
	val t = TiledSurface(this, R.drawable.country_flags, x, y, height, lambda, countryFlag.ordinal, flags)
	t.piu.emph = 0.25f
	return t
}

//Add key icon to a Piu.
fun Node.addKeyIcon(x: Float, y: Float, height: Float, scancode: Int,
                    asBig: Boolean, lambda: Float = 0f, flags: Long = 0): TiledSurface {
    // Scancodes without a dedicated key icon get the Empty tile.
    return TiledSurface(this, R.drawable.key_texts, x, y, height,
            lambda, KeyIcon.getFromScancode(scancode, asBig).ordinal, flags)
}

//Add a layout icon to the node.
fun Node.addLayoutIcon(x: Float, y: Float, height: Float, layoutIcon: LayoutIcon, lambda: Float = 0f, flags: Long = 0): TiledSurface {
    return TiledSurface(this, R.drawable.layouts, x, y, height, lambda, layoutIcon.ordinal, flags)
}

//Adds a small icon to the node.
fun Node.addSmallIcon(x: Float, y: Float, height: Float, smallIcon: SmallIcon, lambda: Float = 0f, flags: Long = 0): TiledSurface {
	return TiledSurface(this, R.drawable.icons_small, x, y, height, lambda, smallIcon.ordinal, flags)
}

//Adds a small icon of an animal to the node.
fun Node.addSmallAnimal(x: Float, y: Float, height: Float, animalKind: AnimalKind, lambda: Float = 0f, flags: Long = 0): TiledSurface {
    // The AnimalKind ordinal selects the tile, so its order must follow the tiles in
    // animals_small.
    return TiledSurface(this, R.drawable.animals_small, x, y, height, lambda, animalKind.ordinal, flags)
}

//Adds a small icon of an animal, given by its id, to the node.
fun Node.addSmallAnimal(x: Float, y: Float, height: Float, animalId: Int, lambda: Float = 0f, flags: Long = 0): TiledSurface {
	// The id is passed unchanged as the tile index, so it counts in the same order as AnimalKind.
	return TiledSurface(this, R.drawable.animals_small, x, y, height, lambda, animalId, flags)
}
