/*
 * Screen that keeps a nullable lesson set and adds no nodes or behavior.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.coqlib.nodes.Screen

class EditLessonSet(root: AppRoot, private val set: LessonSet?) : Screen(root) {

}
