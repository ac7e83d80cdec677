@file:JvmName("TypesManagerKanaKt")

package com.wellaren.animaltyping.lesson

/** Voiced kanas, with their base kana and (han)dakuten mark. */
internal val kanaTenOfKana: Map<Char, Pair<Char, Char>> = mapOf(
    'が' to ('か' to '゛'), 'ぎ' to ('き' to '゛'), 'ぐ' to ('く' to '゛'),
    'げ' to ('け' to '゛'), 'ご' to ('こ' to '゛'), 'ざ' to ('さ' to '゛'),
    'じ' to ('し' to '゛'), 'ず' to ('す' to '゛'), 'ぜ' to ('せ' to '゛'),
    'ぞ' to ('そ' to '゛'), 'だ' to ('た' to '゛'), 'ぢ' to ('ち' to '゛'),
    'づ' to ('つ' to '゛'), 'で' to ('て' to '゛'), 'ど' to ('と' to '゛'),
    'ば' to ('は' to '゛'), 'び' to ('ひ' to '゛'), 'ぶ' to ('ふ' to '゛'), 'べ' to ('へ' to '゛'), 'ぼ' to ('ほ' to '゛'),
    'ぱ' to ('は' to '゜'), 'ぴ' to ('ひ' to '゜'), 'ぷ' to ('ふ' to '゜'), 'ぺ' to ('へ' to '゜'), 'ぽ' to ('ほ' to '゜')
)
