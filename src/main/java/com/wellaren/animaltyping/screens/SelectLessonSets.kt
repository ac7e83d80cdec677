package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.user.UserPreConfig
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.DummySwitchButton
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.SwitchButton
import com.wellaren.coqlib.nodes.addFrameAndString
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning

/**
 * @param language is null if we select on and off the assets lesson set names.
 */
class SelectLessonSets(private val root: AppRoot, private val language: Language?) : Screen(root), Escapable, KeyResponder {
	/**
	 * Keyed by set name, true when selected. Filled for every set at init, including sets hidden
	 * by preConfig, and persisted only on save.
	 */
	val isOnOfSetName = mutableMapOf<String, Boolean>() // This map is similar to setDataOfSetName for name.
	private val menu: SlidingMenu
	private val goBack: GoBack
	
	// extera = is not like "data_fr", but "data.k4" or "data.k5" and so on ...
	val setDataOfSetName : Map<String, LessonSet.SetData>
	/**
	 * Null when editing asset sets. Otherwise it holds the other languages' paths, so saving does
	 * not drop them.
	 */
	private val otherExtraSetPaths : List<String>? // extreaSetPaths except those of the current language.
	
	constructor(root: AppRoot) : this(root, null)
	
	companion object {
		private const val menuWidth = 5.5f
		private const val boxHeight = 0.65f
		
		fun getLessonSetNode(sls: SelectLessonSets, setData: LessonSet.SetData, isOn: Boolean, width: Float, height: Float, isAdvanced: Boolean, preConfig: UserPreConfig) : StringAndButton? {
			// Returns null for sets unavailable in this preConfig; the caller then shows nothing
			// but still keeps their map entry.
			if (!setData.availableInPreConfig(preConfig)) return null

			// Inaccessible sets get a dummy switch, so their map entry keeps its initial value.
			val button = if (setData.isAccessible) {
				LessonSetSwitch(sls, setData.name, isOn, height)
			} else {
				DummySwitchButton(
					null, R.string.message_end_buy_to_continue, 0f, 0f, height
				)
			}
			val curTexture = Texture.getConstantString(setData.displayName)
			val stringAndButton = StringAndButton(null, curTexture, button, width = width, height = height)
			return  stringAndButton
		}
	}
	
	private class LessonSetSwitch(private val sls: SelectLessonSets, private val setName: String, isOn: Boolean, height: Float) : SwitchButton(null, isOn, 0f, 0f, height) {
		override fun action() {
			// Only records the state; nothing is written to prefs until save.
			sls.isOnOfSetName.put(setName, isOn)
		}
	}
	
	private class SaveButton(ref: Node, private val sls: SelectLessonSets, x: Float, y: Float, width: Float, height: Float, lambda: Float) : Button(ref, x, y, height, lambda, 524288L) {
		init {
			this.width.set(width)
			addFrameAndString(this, Cst.buttonFrameId, R.string.save)
		}
		
		override fun action() {
			sls.saveToUserAndExit()
		}
	}
	
	fun saveToUserAndExit() {
		if (language == null) { // we work on assets lesson set names
			// Entries set to false are dropped, so the stored set holds only selected names; those of
			// other languages' sets stay.
			val otherNames = (root.prefs.assetLessonSetNames ?: emptySet()) - isOnOfSetName.keys
			root.prefs.assetLessonSetNames = isOnOfSetName.filterValues { it == true }.keys + otherNames // we only keep activated sets
		}
		else { // we work on extra lesson set names.
			printwarning("À vérifier dans future mise à jour.")
			var newList = mutableListOf<String>()
			// Names are mapped back to paths; a name missing from setDataOfSetName is logged and
			// skipped.
			isOnOfSetName.forEach { (name, isOn) ->
				if (isOn) {
					val setData = setDataOfSetName[name] ?: run {
						printerror("No set $name to add.")
						return@forEach
					}
					newList.add(setData.path)
				}
			}
			otherExtraSetPaths?.let { newList.addAll(it) }
			// toSet removes duplicate paths.
			root.prefs.extraLessonSetPaths = newList.toSet() // Pref.extraLessonSetPaths is a Set<String>
		}
		// Reloads after prefs are written, so the new selection is used before leaving.
		root.reloadSetManager()
		PopMessage(R.string.save_done)
		goBack.action()
	}
	
	override fun escapeAction() {
		goBack.action()
	}
	
	override fun modifiersChangedTo(newModifiers: Int) {
	}
	
	override fun keyDown(key: KeyboardInput) {
		menu.scroll(key)
	}
	
	override fun keyUp(key: KeyboardInput) {}
	
	init {
		TitleBloc(this)
		
		val parentCenter = Node(this, 0f, 0f, 5.5f, 6f, 10f)
		
		menu = SlidingMenu(parentCenter, 5, 0f, 1f, menuWidth, 4f, 1.3f, 0L)
		
		goBack = GoBack(parentCenter, root, OptionsMain::class.java, -1.5f, -2.6f, boxHeight, 10f)
		
		val saveButton = SaveButton(parentCenter, this, 0.5f, -2.6f, 3.35f, boxHeight, 8f)
		
		// WE CREATE "SHORT" ASSETS ARRAY of setData
		val setDataList = LessonSet.getAssetsSetDataForLanguage(language ?: Language.current, root.ctx)
		// If two sets share a name, toMap keeps the last one.
		setDataOfSetName = setDataList.map {it.name to it}.toMap()
		
		val (onLessonSetNames, otherExtraSetPaths) = if (language == null) {
				/** the list of activated set names, whatever's their language **/
				val names = root.prefs.assetLessonSetNames ?: setDataList.map { it.name }.toSet()
				names to null
			}
			else { // separate extra set paths for this language and the others.
				val extraPaths = root.prefs.extraLessonSetPaths ?: emptySet()
				// we have a set of paths string of extra sets, eg "fr/data.k4", "ru/data.k6", ...
				val langPrefix = "${language.iso}/" ; // eg "fr/"
				val otherExtraPaths = extraPaths.filter { !it.startsWith(langPrefix) }
				val extraPathsForThatLang = extraPaths.filter { it.startsWith(langPrefix) }
				
				// the list of selected extra set names of for cur language, eq { "k4", "k6", ... }
				val extraNamesForThatLang = extraPathsForThatLang.map { it.removePrefix(langPrefix) }.toSet()
				extraNamesForThatLang to otherExtraPaths
			}
		this.otherExtraSetPaths = otherExtraSetPaths
		
		// build the list of lesson set nodes.
		val isAdvanced = root.containsOption(134217728L)
		val preConfig = root.prefs.preConfig
		setDataList.forEach { lessonSetData ->
			val isLessonSetSelected = onLessonSetNames.contains(lessonSetData.name)
			isOnOfSetName.put(lessonSetData.name, isLessonSetSelected)
			val node = getLessonSetNode(this, lessonSetData, isLessonSetSelected, 8.5f, 1f, isAdvanced, preConfig)
			node?.let { menu.addItem(it) }
		}
	}
}
