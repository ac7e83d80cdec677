/*
 * Animal is a scene node for one animal figure that can drift around the cylinder, swap to a
 * random kind, scream at intervals, and carry a speech bubble, a ghost label, a progress bar and a
 * winner or loser decoration. check() polls three countdowns: one swaps the kind, one advances the
 * drift angle, and one plays the sound. It also feeds the smoothed angle to backCylinderRoot. A
 * kind change flows through the kind setter to the surface, the progress bar, the layout
 * (updateDependantNodesDimensions) and the motion parameters (updateStats). fixToKind locks the
 * kind, so setToKind and random swaps are ignored until it is called with null.
 */
package com.wellaren.animaltyping.animal

import com.wellaren.animaltyping.AnimatedSurface
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.screens.BackCylinderRoot
import com.wellaren.animaltyping.user.Ghost
import com.wellaren.coqlib.CountDown
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.maths.InterpolatedAngle
import com.wellaren.coqlib.maths.SmoothAngle
import com.wellaren.coqlib.maths.toNormalizedAngle
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.nodes.forEachAddFlags
import com.wellaren.coqlib.nodes.forEachNodeInBranch
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.printerror
import kotlin.math.abs
import kotlin.random.Random

class Animal(
    ref:Node?, val backCylinderRoot: BackCylinderRoot?,
    y:Float, height:Float, deltaZ:Float, inCylinder:Boolean
) : Node(ref, 0f, y, 1f, 1f, 10f, if(inCylinder) Flag2.inCylinder else 0L) {

    var isHidden=false
        set(newHide){
            // Assigning the same value returns early, so flags 2L and 1L are only ever toggled
            // together and always hold opposite values.
            if(newHide==field) return
            field=newHide
            surface.setFlag(2L, newHide)
            surface.setFlag(1L, !newHide)
        }

    var isTyping=false
        set(newType){
            if(newType==field) return
            field=newType
            // On entering typing mode, defPos is snapped to the current real angle, which check()
            // later uses as the reference angle for the background.
            if(newType) angle.defPos = angle.realPos
            // Typing raises the responsiveness factor in updateStats to 1.5 or 3.
            updateStats()
        }

    var isWinner:Boolean?=null
        set(newWin){
            if(newWin==field) return
            field=newWin
            // Any previous decoration is closed, disconnected and dropped first, so at most one
            // cloud or star group hangs under the animal.
            cloudOrStars?.apply {
                closeBranch()
                disconnect()
                cloudOrStars=null
            }
            val newSurf = when(newWin){
                // Null returns after the old decoration is removed, leaving none and skipping the
                // layout update.
                null -> return
                true->Node(this, 0f, 0f, 1f, 1f).apply {
                    addIcon2(0f, 0f, 1f, Icon2.BigStar1, flags = Flag2.rotating)
                    // The second star gets reverseRot, so the two stars spin in opposite
                    // directions.
                    addIcon2(0f, 0f, 1f, Icon2.BigStar2, flags = Flag2.rotating or Flag2.reverseRot)
                }
                false -> AnimatedSurface(this, R.drawable.cloud_sad, 0f, 0f, 1f, 0.3f)
            }.apply {
                forEachAddFlags(4L)
            }
            cloudOrStars = newSurf
            newSurf.openAndShowBranch()
            newSurf.moveAsElderOrCadet(true)
            // Positions the new decoration; the layout branches on isWinner to place stars at the
            // kind's center or a cloud above its head.
            updateDependantNodesDimensions()
        }

    private var cloudOrStars:Node?=null

    private var label:Node?=null
    private var progressBar: ProgressBar?=null
    /**
     * isRandom lets check() swap kinds; isFixed blocks both setToKind and random swaps, and only
     * fixToKind clears it.
     */
    private var isRandom = true
    private var isFixed = false

    /**
     * The initializer runs before init, so AnimalSurface is built with this kind; the setter's
     * equality guard makes reassigning the same kind a no-op.
     */
    var kind = AnimalKind.randomAnimal()
        private set(newKind) {
            if(newKind==field) return
            field = newKind
            surface.updateTo(newKind)
            progressBar?.setAnimalId(newKind.ordinal)
            updateDependantNodesDimensions()
            updateStats()
        }

    var fastReact = false

    fun setAsGhost(ghostType: Ghost, animalKind: AnimalKind?, strTex: Texture?) {
        // The previous label is always removed first; NoGhost or a null kind then hides the animal
        // and leaves it without a label.
        label?.disconnect()
        label = null
        if(ghostType==Ghost.NoGhost || animalKind==null){
            isHidden = true
            return
        }
        isHidden = false
        // Ignored while the kind is fixed by fixToKind.
        setToKind(animalKind)

        // A text texture gives a framed string, otherwise the ghost type's icon is used; the null
        // check below covers addIcon2 returning nothing.
        val newLabel =
            if(strTex!=null) FramedString(
                this,
                Texture.getPng(Cst.textFrameId)
                , strTex, 0f, 0f, 1.5f, .35f)
            else
                addIcon2(0f, 0f, height = 0.4f, icon = ghostType.icon2)

        label = newLabel
        if(newLabel!=null){
            // Ghost labels are drawn half transparent.
            newLabel.forEachNodeInBranch {
                it.piu.color[3]=0.5f
            }
            newLabel.openAndShowBranch()
        }
        updateDependantNodesDimensions()

    }

    /**
     * A non-null kind locks it and stops random swaps; null unlocks and re-enables random swaps
     * but keeps the current kind.
     */
    fun fixToKind(newKind: AnimalKind?) {
        if(newKind!=null) {
            isFixed = true
            isRandom = false
            kind = newKind
        } else {
            isFixed = false
            isRandom = true
        }
    }

    /**
     * Does nothing while fixed; null re-enables random swaps without changing the current kind.
     */
    fun setToKind(newKind: AnimalKind?) {
        if(isFixed) return
        if(newKind!=null) {
            isRandom = false
            kind = newKind
        } else {
            isRandom = true
        }
    }


    var angle = SmoothAngle(0f, 10f)
    /**
     * Smooths the pushed angles before they are passed to backCylinderRoot.
     */
    private val interpolatedAngle = InterpolatedAngle(20, 0f)
    private var autoDeltaX = 1f
    /**
     * changeCountDown paces kind swaps and soundCountDown paces screams; tileCountDown paces drift
     * and animation steps, and its ring time is set from the kind in updateStats.
     */
    private val changeCountDown = CountDown(timer = 10f)
    private val soundCountDown = CountDown(timer = 5f)
    private val tileCountDown = CountDown(timer = 0.5f)

    var bubble:AnimalBubble?=null
        private set

    private val surface: AnimalSurface


    fun setProgressBar(pb: ProgressBar) {
        progressBar = pb
        pb.setAnimalId(kind.ordinal)
    }

    fun setProgress(progress:Float) {
        progressBar?.progress = progress
    }


    var animalRelHeight = height
        set(h) {
            field = h
            // Uses pos rather than set, unlike init, so later height changes go through the node's
            // curve.
            scaleX.pos = h
            scaleY.pos = h
        }

    fun checkOrientationWithCurrentLanguage(){
        surface.trExtra.set(Language.currentIsRightToLeft)
        updateDependantNodesDimensions()
    }

    fun check(){
        // A bubble exists only when backCylinderRoot was given, so other animals return here after
        // logging.
        if(bubble==null) {printerror("Should not be called on ghost.");return}
        if(isRandom&&changeCountDown.isRinging()) {
            changeCountDown.start()
            if(!isFixed) kind = AnimalKind.randomAnimal()
        }
        // Automatic drift only for animals placed in the cylinder.
        if(!isTyping&&tileCountDown.isRinging()&&containsAFlag(Flag2.inCylinder)) {
            tileCountDown.start()
            surface.animate()

            // z is deltaZ+Cst.cylRadius for cylinder animals, and the next step divides by it.
            if (abs(z.realPos) < 0.001f) {
                printerror("Bad Animal z pos : ${z.realPos}. Should be about 20.0.")
                return
            }
            // The step is divided by the radius z, so doubling z halves the angular step and keeps
            // a similar linear speed; its sign follows the language direction.
            val deltaAngle =
                (autoDeltaX * Cst.animalSpeedFactor / z.realPos *Language.currentDirectionFactor)
            angle.move(deltaAngle, false, true)
        }
        if(soundCountDown.isRinging()){
            // Random.nextInt(5,15) excludes 15, so the next scream rings after 5 to 14.
            soundCountDown.setRingTimeSec(Random.nextInt(5,15))
            soundCountDown.start()
            kind.scream()
        }
        if(backCylinderRoot!=null) {
            if (!isTyping) {
                // The background receives the negated angle and velocity, so it turns against the
                // animal.
                interpolatedAngle.push(angle.pos)
                backCylinderRoot.animalAngleWithDrift.set(-interpolatedAngle.pos, interpolatedAngle.vit * -1f)
            }
            else {
                // The pushed angle is held at defPos: pos is used only while the normalized gap
                // defPos−pos, signed by direction, is positive, and velocity is passed as 0.
                if((angle.defPos - angle.pos).toNormalizedAngle()*Language.currentDirectionFactor>0f) interpolatedAngle.push(angle.pos)
                else interpolatedAngle.push(angle.defPos)
                backCylinderRoot.animalAngleWithDrift.set(-interpolatedAngle.pos, 0f)
            }
        }
    }

    fun putToSleep(){
        // Acts only while awake; it sets tile 5 and stops both timers, so check() skips drift and
        // screams until wakeUpAndAnimate.
        if(!tileCountDown.isActive()) return
        surface.updateTileJ(5)
        tileCountDown.stop()
        soundCountDown.stop()
    }
    fun wakeUpAndAnimate(){
        // Restarts timers only when sleeping, but always animates once.
        if(!tileCountDown.isActive()) {
            tileCountDown.start()
            soundCountDown.start()
        }
        surface.animate()
    }

    init{
        // Cylinder animals sit at radius plus deltaZ; check() divides by this z.
        z.set(if(inCylinder) deltaZ+Cst.cylRadius else deltaZ)
        scaleX.set(height)
        scaleY.set(height)
        changeCountDown.start()
        soundCountDown.start()
        tileCountDown.start()
        // The bubble must exist before the surface is built, since AnimalSurface receives it.
        if(backCylinderRoot!=null) {
            addFlags(4L)
            bubble = AnimalBubble(this)

        }
        surface = AnimalSurface(this, kind, bubble)
        surface.apply {
            if(backCylinderRoot!=null) addFlags(4L)
            else piu.color[3]=0.5f
        }
        this.checkOrientationWithCurrentLanguage()
        updateStats()
    }

    /**
     * Example: height 1.5 and width 2 in left-to-right give center 1, left 0.5, bottom 0.25 and
     * bubble x 1.5; right-to-left negates each x.
     */
    private fun updateDependantNodesDimensions(){
        val animalHeight = kind.relativeHeight
        surface.height.pos = animalHeight
        // The width is derived from the new height before realPos is read.
        surface.setWidth(false)

        val animalWidth = surface.width.realPos

        val animalXCenter = 0.5f*animalWidth * Language.currentDirectionFactor
        val animalXLeft = (0.5f*animalWidth -0.5f) * Language.currentDirectionFactor
        val animalYCenter = animalHeight*0.5f
        val animalYBottom = animalHeight/3f-0.25f

        surface.x.pos = animalXLeft
        surface.y.pos = animalYBottom
        bubble?.apply{
            x.pos = animalXLeft + animalXCenter
             }
        label?.apply {
            x.pos = animalXLeft + animalXCenter * kind.centerX/10
            y.pos = animalYBottom + animalYCenter * (kind.centerY-7)/10
        }
        cloudOrStars?.apply {
            if(isWinner==true) {
                x.pos = animalXLeft + animalXCenter * kind.centerX/10
                y.pos = animalYBottom + animalYCenter * kind.centerY /10
                scaleX.pos=kind.relativeHeight*1.5f*kind.starSize
                scaleY.pos=kind.relativeHeight*1.5f*kind.starSize
            }
            else {
                x.pos = animalXLeft + animalXCenter * kind.headX/10
                y.pos = animalYBottom + animalYCenter * (kind.headY+4)/10
                width.pos = kind.relativeHeight * 0.6f*kind.cloudSize
                height.pos = kind.relativeHeight * 0.6f*kind.cloudSize
            }
        }
    }

    private fun updateStats(){
        // With kind.lambda 2, the result is 2 when idle, 3 when typing, and 6 when typing with
        // fastReact.
        val lambda=kind.lambda*(if(isTyping) (if(fastReact) 3f else 1.5f) else 1f)
        angle.updateCurve(lambda)
        x.updateCurve(lambda)
        y.updateCurve(lambda)
        tileCountDown.setRingTimeMS(kind.deltaTMS)
        autoDeltaX=kind.deltaX
    }


}
