/*
 * Draws a progress chart entirely in init: xs against two series, with grid, goal line, perfect
 * markers, axis labels, animal icons on the y axis and a legend. Init first finds the ranges and
 * rounded gradation steps. It then maps x over [xStart, xEnd] and y over [-2, yEnd] onto [-0.5,
 * 0.5], and scales that square into the inner area left after margins. Every child is placed from
 * the same xTransf, yTransf, widthTransf and heightTransf, so all parts line up.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.SmallIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.addSmallIcon
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Color
import com.wellaren.coqlib.graph.GridMesh
import com.wellaren.coqlib.graph.PlotMesh
import com.wellaren.coqlib.maths.toRoundedSubDiv
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.printerror
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class Plot(refNode: Node?,
    xs: List<Float>, ys: List<Float>, ys2: List<Float>,
    perfects: List<Boolean>, ygoal: Float, yplatinum: Float, isKid: Boolean,
    x: Float, y: Float, width: Float, height: Float) :
        Node(refNode, x, y, width, height,
            0f) {
    init {
        // Determine the range of the plot
        val xMaxMin: Pair<Float, Float>
        // Empty or mismatched xs and ys log an error and fall back to 1 on both axes; drawing
        // still goes on. Otherwise xMaxMin holds the largest x and the largest of ys, ygoal and
        // ys2.
        if (xs.isEmpty() || ys.isEmpty() || xs.size != ys.size) {
            printerror("Bad plot data")
            xMaxMin = Pair(1f, 1f)
        }
        else
            xMaxMin = Pair(xs.max(), max(
                max(ys.max(), ygoal), ys2.max()))
        var xEnd = xMaxMin.first
        var yEnd = xMaxMin.second
        // Pads the x end by a fifth, capped at 0.8, over a span of at least 3. For example, 10
        // gives 10.8 and 2 gives 3.4.
        xEnd = max(xEnd, 3f) + min(0.8f, xEnd/5f)
        // With yplatinum 100, a yEnd of 70 becomes 75, while a yEnd of 90 becomes 115, so the
        // platinum level fits.
        if (yEnd < yplatinum - 20f)
            yEnd += 5f
        else
            yEnd = max(yplatinum, yEnd) + 15f
        // Starts just left of the smallest x. It falls back to the largest x when xs is empty.
        val xStart = (xs.minOrNull() ?: xMaxMin.first) - 0.2f
        var xGradStep = (xEnd - xStart)
        var yGradStep = (yEnd + 2f)
        // Aims at about three gradations per axis, each step at least 1, before rounding. The y
        // span is counted from -2.
        xGradStep = max(xGradStep / 3f, 1f)
        xGradStep = toRoundedSubDiv(xGradStep)
        yGradStep = max(yGradStep / 3f, 1f)
        yGradStep = toRoundedSubDiv(yGradStep)
        // Equals ceil(xStart / step) * step, the first multiple of the step at or above xStart.
        // For example, xStart 0.8 with step 2 gives 2.
        val xGradMin = 0f - floor((0f - xStart) / xGradStep) * xGradStep
        // The first multiple of the y step at or above -2. Step 10 gives 0, and step 1 gives -2.
        val yGradMin = 0f - floor((0f + 2f) / yGradStep) * yGradStep
        // translation to 0 and resizing to [-0.5, 0.5]?
        val xCenter = (xStart + xEnd) / 2f
        val yCenter = (-2f + yEnd) / 2f
        val xMaxMinProd = 1/(xEnd - xStart)
        val yMaxMinProd = 1/(yEnd + 2f)
        val xsTransf = xs.map { (it - xCenter) * xMaxMinProd }.toFloatArray()
        val ysTransf = ys.map { (it - yCenter) * yMaxMinProd }.toFloatArray()
        val ysTransf2 = ys2.map { (it - yCenter) * yMaxMinProd }.toFloatArray()

        // Unit-square positions of data value 0 and of the first labels. GridMesh gets these with
        // the unit step sizes.
        val zeroXTransf = (0f - xCenter) * xMaxMinProd
        val zeroYTransf = (0f - yCenter) * yMaxMinProd
        val xGradMinTransf = (xGradMin - xCenter) * xMaxMinProd
        val xGradStepTransf = xGradStep * xMaxMinProd
        val yGradMinTransf = (yGradMin - yCenter) * yMaxMinProd
        val yGradStepTransf = yGradStep * yMaxMinProd

        // With height 10, margin is 0.7 and heightTransf is 7.34. xTransf works out to 0 and
        // yTransf to 0.07, so the inner area is centered in x and raised by a tenth of a margin.
        val margin = 0.07f * height
        val widthTransf = width - margin * 4f
        val heightTransf = height - margin * 3.8f
        val xTransf = (width - widthTransf) / 2f - margin * 2f
        val yTransf = -(height - heightTransf) / 2f + margin * 2f
        // Same mapping as the data: unit coordinate times inner height plus the y offset.
        val ygoalTransf = ((ygoal - yCenter) * yMaxMinProd) * heightTransf + yTransf
        val yplatinumTransf = ((yplatinum - yCenter) * yMaxMinProd) * heightTransf + yTransf

        // Xs and Ys gradations
        Surface(this, xTransf, yTransf, widthTransf, heightTransf, 0f,
            mesh = GridMesh(-0.5f, 0.5f, zeroXTransf, xGradStepTransf,
                -0.5f, 0.5f, zeroYTransf, yGradStepTransf,
                0.05f)
            ).piu.color = Color.GrayDark2.color // Grid Background
        // Goal position
        Surface(this, xTransf, ygoalTransf, widthTransf, heightTransf * 0.02f, 0f
            ).piu.color = Color.GreenAvocado.color // Goal position
        // Curves
        val lineWidth = max(1f * min(1f, 15f / ysTransf.size), 0.2f)
        // lineWidth is 1 for up to 15 points and 15/n above that, with a floor of 0.2, so 30
        // points give 0.5. The blue curve for ys, labelled speed in the legend, is drawn at 3% of
        // it. ys2, labelled score, is drawn at 4%. Width is set after construction to stretch the
        // unit mesh.
        Surface(this, R.drawable.plot_line_and_point_blue,
            xTransf, yTransf, heightTransf, 0f,
            128L,
            PlotMesh(
                xsTransf, ysTransf, lineWidth * 0.03f, widthTransf / heightTransf
            )).width.set(widthTransf)
        Surface(this, R.drawable.plot_line_and_point,
            xTransf, yTransf, heightTransf, 0f,
            128L,
            PlotMesh(
                xsTransf, ysTransf2, lineWidth * 0.04f, widthTransf / heightTransf
            )).width.set(widthTransf)

        // Perfect dots
        for (i in xsTransf.indices) {
            val x = xsTransf[i]
            if (perfects[i])
                addSmallIcon(x * widthTransf + xTransf,
                    ysTransf2[i] * heightTransf +
                            yTransf, margin * lineWidth,
                    if (Language.currentUseMaruCheck) SmallIcon.Maru else SmallIcon.Checkmark
                )
        }
        // Xs gradations
        var i = 0
        // Counts labels from xGradMin through xEnd. For example, xGradMin 2, step 2 and xEnd 10.8
        // give 5 labels: 2, 4, 6, 8 and 10, each truncated to Int.
        val xstepCount = ((xEnd - xGradMin) / xGradStep).toInt() + 1
        while (i < xstepCount) {
            val text = "${(i * xGradStep + xGradMin).toInt()}"
            StringSurface(this, text,
                xTransf + (xGradMinTransf + i * xGradStepTransf) * widthTransf,
                yTransf - heightTransf*0.5f - 0.5f*margin,
                margin, 0f)
            i ++
        }
        // Ys gradations
        i = 0
        // Same count for y. The labels sit left of the inner area.
        val ystepCount = ((yEnd - yGradMin) / yGradStep).toInt() + 1
        while (i < ystepCount) {
            val text = "${(i * yGradStep + yGradMin).toInt()}"
            StringSurface(this, text,
                xTransf - widthTransf/2f - 0.7f*margin,
                yTransf + (yGradMinTransf + i * yGradStepTransf) * heightTransf,
                margin, 0f)
            i ++
        }
        // Animal images on y-axis
        val yValues = if (isKid) AnimalKind.animalSpdKidDispl else
            AnimalKind.animalSpeedsDispl
        var animIndex = 0
        // Column one margin right of the inner area. The goal and platinum icons reuse it.
        val x = xTransf + widthTransf/2 + margin
        // Walks yValues in order and stops at the first value above yEnd. The tile index is the
        // value's position in the list.
        while (animIndex < yValues.size) {
            val yVal = yValues[animIndex]
            if (yVal <= yEnd) {
                // When yEnd exceeds 85, positions 0, 2, 4 and 6 get no icon.
                if (!(yEnd > 85 && animIndex < 8 && animIndex%2 == 0))
                    TiledSurface(this, R.drawable.animals_small,
                        x, (yVal - yCenter) * yMaxMinProd * heightTransf + yTransf,
                        margin * 0.8f, tileIndex = animIndex)
            } else
                break
            animIndex ++
        }
        // Textes and keys
        val sizeKeyTxt = margin * 0.8f
        val sizeKeyIcon = margin
        // The score key sits an eighth of the width right of center and the speed key a quarter
        // left, both on a row above the inner area.
        var xLegend = xTransf + widthTransf/8f
        var yLegend = yTransf + heightTransf/2f + sizeKeyTxt
        StringSurface(this, R.string.score,
            xLegend, yLegend, sizeKeyTxt,
            0f, 1048576L, widthTransf * 0.22f)
        TiledSurface(this, R.drawable.plot_line_and_point, xLegend + margin, yLegend, sizeKeyIcon,
            tileIndex = 1)
        xLegend = xTransf - widthTransf/4f
        StringSurface(this, R.string.speed,
            xLegend, yLegend, sizeKeyTxt,
            0f, 1048576L, widthTransf * 0.32f)
        TiledSurface(this, R.drawable.plot_line_and_point_blue, xLegend + margin, yLegend, sizeKeyIcon,
            tileIndex = 1)
        xLegend = xTransf
        // The try label goes a margin and a half below the inner area, under the x labels.
        yLegend = yTransf - heightTransf/2f - 1.5f*margin
        StringSurface(this, R.string.try_,
            xLegend, yLegend, sizeKeyTxt)
        addIcon2(x, ygoalTransf, margin * 1.5f, Icon2.ThreeStars)
        // True exactly when the second branch of the yEnd adjustment ran, because that branch
        // leaves yEnd at least yplatinum + 15. The first branch leaves yEnd below yplatinum - 15.
        if (yplatinum < yEnd)
            addIcon2(x, yplatinumTransf, margin * 1.5f, Icon2.Platinum)
    }
}
