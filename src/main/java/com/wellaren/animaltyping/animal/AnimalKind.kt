/*
 * Defines the twenty animals of the game, each row holding its animation, size, sound, bubble and
 * speed values in a fixed order. The declaration order matters: the sprite sheet and tile come
 * from the ordinal, and animalWithSpeed scans the rows from the first one, relying on speed
 * thresholds that rise from row to row. Lookup by id, by typing speed and at random all read one
 * shared array of the values.
 */
package com.wellaren.animaltyping.animal

import com.wellaren.animaltyping.R
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.printerror
import kotlin.random.Random

enum class AnimalKind(
	// Animation
	val deltaTMS: Int,
	// General size
	val relativeHeight: Float,
	val lambda: Float,
	val deltaX: Float,
	// Sounds
	private val soundA: Int,
	private val soundB: Int,
	// Hit point
	val headX: Int,
	val headY: Int,
	// Bubble position
	val centerX: Int,
	val centerY: Int,
	// Word feathers
	val starSize: Float,
	val cloudSize: Float,
	// Speeds
	private val speed: Int,
	private val kidSpeed: Int

) {
	/**
	 * Ordinals run from Snail at 0 to Angel at 19. Both speed and kidSpeed rise strictly from row
	 * to row, which the first-match scan in animalWithSpeed needs.
	 */
	Snail(600, 0.40F, 4.0F, 1.0F, R.raw.an0a, R.raw.an0b, 7, 1, -1, 0, 1.0F, 1.0F, 8, 6),
	Sloth(500, 0.85F, 5.0F, 1.5F, R.raw.an1a, R.raw.an1b, 5, 1, 0, -2, 0.8F, 1.0F, 13, 9),
	Turtle(400, 0.60F, 5.0F, 2.0F, R.raw.an2a, R.raw.an2b, 6, 4, -1, 1, 1.0F, 1.0F, 18, 12),
	Hedgehog(300, 0.50F, 6.0F, 2.2F, R.raw.an3a, R.raw.an3b, 4, 6, -2, 0, 1.3F, 1.3F, 23, 15),
	Chicken(250, 0.80F, 7.0F, 2.7F, R.raw.an4a, R.raw.an4b, 3, 9, -1, -1, 0.8F, 1.0F, 28, 18),
	Pig(250, 0.85F, 8.0F, 3.3F, R.raw.an5a, R.raw.an5b, 4, 7, -1, 0, 1.1F, 1.0F, 34, 22),
	Cat(200, 0.80F, 9.0F, 4.0F, R.raw.an6a, R.raw.an6b, 6, 7, 1, 0, 0.9F, 1.0F, 40, 26),
	Rabbit(175, 0.75F, 10.0F, 5.0F, R.raw.an7a, R.raw.an7b, 2, 7, -2, -1, 0.9F, 1.0F, 47, 30),
	Ostrich(175, 1.30F, 11.0F, 7.0F, R.raw.an8a, R.raw.an8b, 4, 8, -1, 0, 0.6F, 0.6F, 55, 35),
	Deer(175, 1.30F, 12.0F, 9.0F, R.raw.an9a, R.raw.an9b, 3, 6, -2, -1, 0.6F, 0.7F, 65, 40),
	Horse(150, 1.25F, 13.0F, 12.0F, R.raw.an10a, R.raw.an10b, 6, 8, 1, 0, 0.8F, 0.8F, 75, 46),
	Lion(150, 1.25F, 14.0F, 15.0F, R.raw.an11a, R.raw.an11b, 7, 7, 2, 0, 0.8F, 0.9F, 87, 52),
	Antelope(125, 1.20F, 15.0F, 20.0F, R.raw.an12a, R.raw.an12b, 6, 7, 1, 0, 0.7F, 0.9F, 100, 72),
	Cheetah(125, 1.25F, 16.0F, 25.0F, R.raw.an13a, R.raw.an13b, 6, 3, 2, 0, 0.7F, 0.8F, 114, 95),
	Unicorn(125, 1.40F, 12.0F, 35.0F, R.raw.an10a, R.raw.an10b, 6, 5, 1, 0, 0.7F, 0.7F, 130, 117),
	Pegasus(130, 1.30F, 12.0F, 40.0F, R.raw.an7b, R.raw.an10b, 4, 5, 2, -1, 0.9F, 0.8F, 146, 140),
	ThunderBird(130, 1.40F, 12.0F, 48.0F, R.raw.an4a, R.raw.an4b, 2, 5, -1, 0, 0.9F, 0.7F, 163, 160),
	Dragon(125, 1.60F, 11.0F, 58.0F, R.raw.tac_tac, R.raw.an11a, 7, 2, 0, 0, 0.6F, 0.7F, 181, 180),
	Phoenix(125, 1.80F, 11.0F, 70.0F, R.raw.an8a, R.raw.an8b, 1, 4, 1, -1, 0.7F, 0.6F, 200, 200),
	Angel(120, 1.00F, 10.0F, 90.0F, R.raw.an1a, R.raw.an1b, 4, 6, 2, 0, 0.7F, 0.9F, 500, 500);

	/**
	 * Ordinals 0 to 7 use animals_a, 8 to 13 use animals_b, and 14 and up use animals_c.
	 */
	val pngResId: Int
		get() = when {
			ordinal in 0 until Ostrich.ordinal -> R.drawable.animals_a
			ordinal >= Unicorn.ordinal || Ostrich.ordinal > ordinal -> R.drawable.animals_c
			else -> R.drawable.animals_b
		}
	/**
	 * The tile is the ordinal minus the first ordinal on its sheet. For example, Cheetah (13)
	 * gives tile 5 of animals_b and Phoenix (18) gives tile 4 of animals_c.
	 */
	val pngTile: Int
		get() = when {
			ordinal in 0 until Ostrich.ordinal -> ordinal
			else -> when {
				ordinal >= Unicorn.ordinal || Ostrich.ordinal > ordinal -> ordinal - Unicorn.ordinal
				else -> ordinal - Ostrich.ordinal
			}
		}

	/**
	 * Picks one of the two sounds with equal odds.
	 */
	fun scream() =
		SoundManager.playWithResId(if (Random.nextBoolean()) soundA else soundB)

	companion object {
		// Constants
		val lastSelectableAnimalId = Antelope.ordinal
		private val allAnimals = enumValues<AnimalKind>()
		private val animalCount = enumValues<AnimalKind>().count()
		// These ids lie past the last animal: 20 for the gray animal and 21 for random.
		// animalWithId does not map them; it logs an overflow and returns Snail.
		val grayAnimalId = animalCount
		val randomAnimalId = grayAnimalId + 1
		// Animal behaviour
		fun animalWithId(id: Int) = when {
			id >= animalCount -> {
				printerror("Animal Id overflow: $id.")
				Snail
			}
			else -> allAnimals[id]
		}
		// Returns the first animal whose threshold is above wpm, which is the slowest one not yet
		// outrun. For example, 30 wpm on a regular account passes Snail through Chicken (8 to 28)
		// and stops at Pig (34). At 500 or more nothing matches, so it logs and falls back to
		// Snail.
		fun animalWithSpeed(wpm: Int, asKid: Boolean): AnimalKind {
			for (animal in allAnimals)
				if (wpm < if (asKid) animal.kidSpeed else animal.speed)
					return animal
			printerror("Speed overflow: $wpm.")
			return Snail
		}
		fun randomAnimal(): AnimalKind {
			// On rare occasions, pick one of the unselectable animals
			val r = if (Random.nextInt(1000) == 42)
				// This branch is taken once in a thousand and draws from ordinals 13 to 19, past
				// the selectable range, because nextInt excludes its upper bound.
				Random.nextInt(lastSelectableAnimalId + 1, animalCount)
			else
				Random.nextInt(lastSelectableAnimalId + 1)
			return allAnimals[r]
		}
		// Animal WPM table: values for regular accounts and for accounts with "kid" speed
		val animalSpeedsDispl =floatArrayOf(
			4F, 10F, 15F, 20F, 25F, 31F, 37F, 43F, 51F, 60F, 70F, 81F, 92F,
			107F, 122F, 138F, 154F, 172F, 190F, 210F
		)
		// Like the regular table, it holds twenty entries, one for each animal ordinal.
		val animalSpdKidDispl =floatArrayOf(
			3F, 7.5F, 10.5F, 13.5F, 16.5F, 20F, 24F, 28F, 32F, 37F, 43F, 49F, 62F,
			83F, 106F, 129F, 150F, 170F, 190F, 210F
		)
	}
}
