/*
 * Draws a family pedigree chart as a custom Android view. The top row holds the grandparent
 * couples. Below them come those couples' children and the children's partners, then up to three
 * further generations, each row placed left to right from a running x offset. Every person or
 * partner is drawn as a shape with a name box and registered as a region. onTouchEvent maps a
 * touch back through the current pan and pinch zoom to find that region and report it to a
 * PedigreeChartOnTouchListener, and an ExploreByTouchHelper exposes the same regions to
 * accessibility services. Couples store the midpoint of their marriage line so later rows can hang
 * elbow connectors from it, so rows must be drawn top to bottom. Setting model supplies the
 * grandparents, and a companion helper draws onto a throwaway bitmap to learn the chart's full
 * size.
 */
package gov.pelraro.brca.ui.pedigreechart

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Region
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SoundEffectConstants
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper

import gov.pelraro.brca.R
import gov.pelraro.brca.model.CarrierStatus
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.views.Utils

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Needs an AttributeSet because both init blocks read styled attributes. All layout happens in
 * unscaled chart coordinates, and the canvas transform in onDraw adds pan and zoom on top.
 */
class BasicPedigreeChartView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    companion object {
        /*
        Draws the model onto a throwaway canvas so that onDraw records the unclipped bounds,
        then returns those unclipped values
         */
        fun measureUnclippedSize(context: Context, attrs: AttributeSet, pedigreeModel: PedigreeModel): Size {
            // A fresh view starts with scaleFactor 1 and no pan, so the recorded extents are plain
            // chart coordinates. A 1x1 bitmap is enough because drawPerson and drawPartner take
            // the extents from their own coordinates, not from what survives clipping.
            with(BasicPedigreeChartView(context, attrs)) {
                // since we just want to measure, we can pass in tiny values for width and height
                val bitmap = Bitmap.createBitmap(/* width = */1,
                                                 /* height = */1, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The model must be set before drawing; with no grandparents onDraw draws no
                // people and both extents stay zero.
                model = pedigreeModel
                // View.draw reaches onDraw, which resets the unclipped extents and then grows them
                // for each person and partner it draws.
                this.draw(canvas)
                return Size(measuredWidthUnclipped, measuredHeightUnclipped)
            }
        }
    }

    /**
     * Zoom applied around (scalePointX, scalePointY). ScaleListener keeps it within 0.25 to 2.0,
     * but a direct assignment to this public property is not clamped.
     */
    var scaleFactor: Float = 1.0f
    /**
     * Pan offset in chart units, applied after the scale. A one-finger drag of d screen pixels at
     * zoom 2 moves it by d / 2.
     */
    private var posX: Float = 0f
    private var posY: Float = 0f
    /**
     * Last down or move position, after dividing out the zoom. ACTION_UP compares against it to
     * tell a tap from a drag, then resets it to zero.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Latest touch point converted to chart coordinates, the same space in which the tap regions
     * are stored.
     */
    private var cX = 0f
    private var cY = 0f
    private var scalePointX: Float = 0.0f
    private var scalePointY: Float = 0.0f
    /**
     * Set from attributes in the first init block, before the second init decides whether to build
     * scaleDetector. When it is false, scaleDetector is never initialised, so each use of the
     * detector is guarded by this flag.
     */
    private var enableScaler = false

    /**
     * Largest right and bottom edges of any person or partner region drawn in the latest pass,
     * plus room for the shadow, in chart coordinates. Connector lines do not count toward them.
     */
    private var measuredWidthUnclipped = 0
    private var measuredHeightUnclipped = 0

    /**
     * Constructed before the init block that registers it as the accessibility delegate.
     */
    private val accessHelper: AccessHelper = AccessHelper()

    /**
     * Roots of the layout, copied in by the model setter. When one is null, its top-row couple and
     * all of its children are skipped.
     */
    private var paternalGrandparents: ParentPair? = null
    private var maternalGrandparents: ParentPair? = null

    var onTouchListener: PedigreeChartOnTouchListener? = null

    /**
     * Colours and text size resolved from XML attributes, falling back to the default fields
     * below. initPainters copies them into the paints.
     */
    private var itemBackgroundColor: Int = 0
    private var itemFillColor: Int = 0
    private var itemOutlineColor: Int = 0
    private var itemConnectorColor: Int = 0
    private var itemUnknownColor: Int = 0
    private var itemUnknownOutlineColor: Int = 0
    private var itemTextColor: Int = 0
    private var itemTextSize: Float = 0f
    private var gradientStartColor: Int = 0
    private var gradientEndColor: Int = 0

    private val defaultItemBackgroundColor = Color.WHITE
    private val defaultItemFillColor = Color.BLUE
    private val defaultItemOutlineColor = Color.DKGRAY
    private val defaultItemConnectorColor = Color.GREEN
    private val defaultItemUnknownColor = Color.BLACK
    private val defaultItemUnknownOutlineColor = Color.RED
    private val defaultGradientStartColor = Color.RED
    private val defaultGradientEndColor = Color.GREEN
    private val defaultItemTextColor = Color.BLACK
    /**
     * Declared above the first init block because initByAttributes reads it. A Float declared
     * below that block would still be 0 when the block runs.
     */
    private val defaultItemTextSize: Float = Utils.sp2px(resources, 10f)

    private val bgPaint: Paint = Paint()
    private val fillPaint: Paint = Paint()
    private val outlinePaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = Utils.dp2px(resources, 3f)
    }
    /**
     * Its gradient shader is attached in initPainters once itemSize is known.
     */
    private val rectangleFillPaint: Paint = Paint().apply { isAntiAlias = true }
    private val unknownRectangleFillPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.rgb(242, 242, 242)
    }
    private val unknownRectangleStrokePaint: Paint = Paint().apply {
        strokeWidth = Utils.dp2px(resources, 1f)
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    /**
     * Also fills the diamond drawn by drawPartner. The corner effect rounds the path's corners.
     */
    private val triangleFillPaint: Paint = Paint().apply {
        isAntiAlias = true
        pathEffect = CornerPathEffect(Utils.dp2px(resources, 4f))
        strokeCap = Paint.Cap.ROUND
    }
    private val triangleStrokePaint: Paint = Paint().apply {
        strokeWidth = Utils.dp2px(resources, 3f)
        isAntiAlias = true
        style = Paint.Style.STROKE
        pathEffect = CornerPathEffect(Utils.dp2px(resources, 4f))
    }
    private val questionMarkTextPaint: Paint = Paint().apply {
        isAntiAlias = true
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        color = Color.rgb(139, 132, 139)
    }
    private val initialsTextPaint: Paint = Paint().apply {
        isAntiAlias = true
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val unknownTextPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.rgb(51, 51, 51)
    }
    private val connectorPaint: Paint = Paint().apply {
        strokeWidth = Utils.dp2px(resources, 3f)
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        pathEffect = CornerPathEffect(Utils.dp2px(resources, 10f))
    }
    /**
     * Blur radius for the name-box shadow. dropShadowSize pads the measured extents by this radius
     * plus a margin.
     */
    private val dropShadowRadius = Utils.dp2px(resources, 3f)
    private val dropShadowPaint: Paint = Paint().apply {
        setColor(Color.GRAY)
        setMaskFilter(BlurMaskFilter(dropShadowRadius, BlurMaskFilter.Blur.NORMAL))
    }
    // plus 5 to leave some space around the shadow
    private val dropShadowSize = dropShadowRadius.toInt() + 5

    private val itemTextPaint: Paint = Paint().apply { isAntiAlias = true }

    /**
     * Midpoint of each couple's marriage line, written by drawParentPair and read by later rows to
     * start the connectors to its children. Entries are overwritten on each draw but never
     * removed, so a pair keeps the last point saved for it.
     */
    private val parentCenterPoints: MutableMap<ParentPair, FPoint> = mutableMapOf()
    /**
     * Written when the top row is drawn and read by every row-two connector. If a grandparent
     * couple is absent, its point is left as it was.
     */
    private var paternalGrandparentsCenterPoint: FPoint = FPoint()
    private var maternalGrandparentsCenterPoint: FPoint = FPoint()

    /**
     * Passed to onPartnerTapped. It is replaced whenever a non-null model is set.
     */
    private var myProfileName: String = "Unknown"

    /**
     * Holds the clip bounds of the latest draw.
     */
    private lateinit var rect: Rect

    /**
     * Initialisers and init blocks run in declaration order, so only the fields above are ready
     * here. This block therefore only registers the helper and reads attributes; paint setup waits
     * for the second init block, after itemSize.
     */
    init {
        ViewCompat.setAccessibilityDelegate(this, accessHelper)

        // The typed array is recycled right after use, and its values live on in the colour
        // fields.
        with(context.obtainStyledAttributes(attrs, R.styleable.BasicPedigreeChartView)) {
            initByAttributes(this)
            recycle()
        }
    }

    /**
     * Side of a person's shape in pixels. Name boxes, spacing, text sizes and hit regions are all
     * multiples of it.
     */
    private val itemSize: Float = Utils.dp2px(resources, 60f)

    private val parent_pair_x_spacing: Float = Utils.dp2px(resources, 130f)
    private val person_x_spacing: Float = Utils.dp2px(resources, 160f)
    /**
     * Step after a couple: the distance between the two partners plus one person step. For
     * example, 130 + 160 = 290 dp, so the next item starts one person gap to the right of the
     * right partner.
     */
    private val parent_x_spacing: Float = person_x_spacing + parent_pair_x_spacing
    private val row_y_offset: Float = Utils.dp2px(resources, 170f)
    private val parents_track_y_offset: Float = Utils.dp2px(resources, 0f)
    private val maternal_track_y_offset: Float = Utils.dp2px(resources, -7f)
    private val paternal_track_y_offset: Float = Utils.dp2px(resources, 7f)
    private val drop_shadow_offset: Float = Utils.dp2px(resources, 4f)

    private lateinit var scaleDetector: ScaleGestureDetector

    /**
     * itemSize and the other sizes are set by now, and initPainters needs them for the text sizes
     * and the gradient width.
     */
    init {
        initPainters()

        if (enableScaler) {
            scaleDetector = ScaleGestureDetector(context, ScaleListener())
        }
    }

    /**
     * enableScaler defaults to true when the attribute is absent. getDimension returns pixels, so
     * itemTextSize is in pixels whether it comes from XML or from the default.
     */
    private fun initByAttributes(attributes: TypedArray) {
        with(attributes) {
            enableScaler = getBoolean(R.styleable.BasicPedigreeChartView_enableScaler, true)
            itemBackgroundColor = getColor(R.styleable.BasicPedigreeChartView_itemBackgroundColor, defaultItemBackgroundColor)
            itemFillColor = getColor(R.styleable.BasicPedigreeChartView_itemFillColor, defaultItemFillColor)
            itemOutlineColor = getColor(R.styleable.BasicPedigreeChartView_itemOutlineColor, defaultItemOutlineColor)
            itemConnectorColor = getColor(R.styleable.BasicPedigreeChartView_itemConnectorColor, defaultItemConnectorColor)
            itemUnknownColor = getColor(R.styleable.BasicPedigreeChartView_itemUnknownColor, defaultItemUnknownColor)
            itemUnknownOutlineColor = getColor(R.styleable.BasicPedigreeChartView_itemUnknownOutlineColor, defaultItemUnknownOutlineColor)
            gradientStartColor = getColor(R.styleable.BasicPedigreeChartView_gradientStartColor, defaultGradientStartColor)
            gradientEndColor = getColor(R.styleable.BasicPedigreeChartView_gradientEndColor, defaultGradientEndColor)
            itemTextColor = getColor(R.styleable.BasicPedigreeChartView_itemTextColor, defaultItemTextColor)
            itemTextSize = getDimension(R.styleable.BasicPedigreeChartView_itemTextSize, defaultItemTextSize)
        }
    }

    /**
     * Copies the resolved colours into the paints. triangleFillPaint takes the item background
     * colour, so triangles and diamonds are filled with it, and the initials take the outline
     * colour.
     */
    private fun initPainters() {
        with(outlinePaint) { color = itemOutlineColor }
        with(bgPaint) { color = itemBackgroundColor }
        with(fillPaint) { color = itemFillColor }
        with(connectorPaint) { color = itemConnectorColor }
        with(triangleFillPaint) { color = itemBackgroundColor }
        with(triangleStrokePaint) { color = itemUnknownColor }
        with(unknownRectangleStrokePaint) { color = itemUnknownOutlineColor }
        with(itemTextPaint) {
            color = itemTextColor
            textSize = itemTextSize
        }
        with(unknownTextPaint) { textSize = itemTextSize }
        // For example, with itemSize 60 the question mark is 42 px and the initials are 30 px.
        with(questionMarkTextPaint) { textSize = itemSize * 0.7f }
        with(initialsTextPaint) {
            color = itemOutlineColor
            textSize = itemSize * 0.5f
        }
        with(rectangleFillPaint) {
            // The gradient runs from x 0 to 1.5 itemSize in whatever canvas space is active when a
            // box is drawn. drawRectangle first translates to the box's left edge, so a 1.8
            // itemSize box shows the full ramp and then mirrors back over its last 0.3 itemSize.
            shader = LinearGradient(0f, 0f, 1.5f * itemSize, 0f, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR)
        }
    }

    /**
     * Lays out up to five rows, each starting at x 140 and one row_y_offset below the last.
     * Per-row lists stop a couple or person already drawn from being drawn again. Later rows read
     * parentCenterPoints written by earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // drawPerson and drawPartner add the tap and accessibility regions again during this pass,
        // and the extents are reset so they reflect only this pass.
        virtualViewManager.clear()
        measuredWidthUnclipped = 0
        measuredHeightUnclipped = 0

        rect = canvas.clipBounds

        // Scale about the last pinch focus, then pan. The touch and accessibility code invert
        // these two steps.
        canvas.save()
        canvas.scale(scaleFactor, scaleFactor, scalePointX, scalePointY)
        canvas.translate(posX, posY)

        // In the layout editor, one sample of each shape and fill is drawn and the method returns
        // before the chart.
        if (isInEditMode) {
            drawCircle(canvas, 100f, 100f, Fill.NONE)
            drawCircle(canvas, 400f, 100f, Fill.PARTIAL)
            drawCircle(canvas, 700f, 100f, Fill.FULL)
            drawTriangle(canvas, 1000f, 100f)

            drawSquare(canvas, 100f, 400f, Fill.NONE)
            drawSquare(canvas, 400f, 400f, Fill.PARTIAL)
            drawSquare(canvas, 700f, 400f, Fill.FULL)
            drawTriangle(canvas, 1000f, 400f)

            return
        }

        var x_offset: Float
        var y_offset: Float = 100f

        // Row one: the maternal couple at x 140 and the paternal couple one parent_x_spacing to
        // its right. If there is no maternal couple, the paternal couple starts at 140.
        x_offset = 140f
        maternalGrandparents?.let { grandparents ->
            drawParentPair(canvas, x_offset, y_offset, grandparents)
            // Midpoint of the marriage line. Taking itemSize as 60 and pair spacing as 130 pixels,
            // x = 140 + 95 = 235 and y = 100 + 69 = 169.
            maternalGrandparentsCenterPoint.cx = x_offset + (itemSize + parent_pair_x_spacing) / 2
            maternalGrandparentsCenterPoint.cy = y_offset + itemSize * 1.15f
            x_offset += parent_x_spacing
        }

        paternalGrandparents?.let { grandparents ->
            drawParentPair(canvas, x_offset, y_offset, grandparents)
            paternalGrandparentsCenterPoint.cx = x_offset + (itemSize + parent_pair_x_spacing) / 2
            paternalGrandparentsCenterPoint.cy = y_offset + itemSize * 1.15f
        }

        // Row two holds the grandparents' children, alone or with their partners.
        y_offset += row_y_offset

        // maternal children
        x_offset = 140f

        // Maternal children who are not parents come first, each drawn alone and hanging from the
        // maternal couple.
        maternalGrandparents?.children?.forEach { child ->
            if (!child.isParent) {
                // Connectors are drawn before the people, so the shapes and name boxes paint over
                // the line ends.
                drawConnector(canvas, ConnectorTrack.MATERNAL, maternalGrandparentsCenterPoint.cx, maternalGrandparentsCenterPoint.cy,
                              x_offset + itemSize / 2, y_offset + itemSize * 1.15f)
                drawPerson(canvas, x_offset, y_offset, child, child.relationshipToMe)
                x_offset += person_x_spacing
            }
        }

        // Shared with drawMaternalParentPair, so a couple already drawn from the maternal side is
        // skipped when the paternal loops meet it again.
        val bottomRowPersons: MutableList<Person> = mutableListOf()
        val bottomRowParentPairs: MutableList<ParentPair> = mutableListOf()

        // draw marital parents of maternal children
        maternalGrandparents?.children?.forEach { child ->
            val parentPairs: MutableList<ParentPair> = mutableListOf()
            // Couples that are not my parents are collected first, so my parents' couple lands to
            // the right of the maternal side's other couples.
            child.parentPairs.forEach { parentPair ->
                if (!parentPair.isMyParents) {
                    parentPairs.add(parentPair)
                }
            }
            parentPairs.forEach { parentPair ->
                drawMaternalParentPair(canvas, x_offset, y_offset, parentPair, bottomRowPersons, bottomRowParentPairs)
                x_offset += parent_x_spacing
            }
        }

        // draw biological parents of maternal children
        maternalGrandparents?.children?.forEach { child ->
            child.parentPairs.firstOrNull { it.isMyParents }?.let { parentPair ->
                drawMaternalParentPair(canvas, x_offset, y_offset, parentPair, bottomRowPersons, bottomRowParentPairs)
                // Only the first my-parents couple of each child is used, and the offset is
                // advanced even when drawMaternalParentPair skipped an already drawn couple.
                x_offset += parent_x_spacing
            }
        }

        // draw partners and parents of paternal children
        paternalGrandparents?.children?.forEach { child ->
            child.parentPairs.forEach { parentPair ->
                if (!bottomRowParentPairs.contains(parentPair)) {
                    // The paternal connector ends at the right partner's x. When one partner is
                    // also a maternal child, a second, maternal connector ends at the left
                    // partner's x.
                    drawConnector(canvas, ConnectorTrack.PATERNAL, paternalGrandparentsCenterPoint.cx, paternalGrandparentsCenterPoint.cy,
                                  x_offset + parent_pair_x_spacing + itemSize / 2, y_offset + itemSize * 1.55f)

                    if (maternalGrandparents?.children?.let { parentPair.parent1 in it || parentPair.parent2 in it } == true) {
                        drawConnector(canvas, ConnectorTrack.MATERNAL, maternalGrandparentsCenterPoint.cx, maternalGrandparentsCenterPoint.cy,
                                      x_offset + itemSize / 2, y_offset + itemSize * 1.55f)
                    }

                    drawParentPair(canvas, x_offset, y_offset, parentPair)

                    bottomRowParentPairs.add(parentPair)
                    parentPair.parent1?.let { bottomRowPersons.add(it) }
                    parentPair.parent2?.let { bottomRowPersons.add(it) }

                    x_offset += parent_x_spacing
                }
            }
        }

        // Paternal children not already shown as a partner in a couple are drawn alone, to the
        // right of the couples.
        paternalGrandparents?.children?.forEach { child ->

            if (!bottomRowPersons.contains(child)) {
                drawConnector(canvas, ConnectorTrack.PATERNAL, paternalGrandparentsCenterPoint.cx, paternalGrandparentsCenterPoint.cy,
                              x_offset + itemSize / 2, y_offset + itemSize * 1.55f)

                drawPerson(canvas, x_offset, y_offset, child, child.relationshipToMe)

                x_offset += person_x_spacing
            }
        }

        // Row three holds the children of the row-two couples.
        y_offset += row_y_offset

        // Collects the partners of row-three couples, and later of row-four couples, so a child
        // already shown inside a couple is not repeated alone.
        val secondBottomRowBottomPersons: MutableList<Person> = mutableListOf()
        val secondBottomRowParentPairs: MutableList<ParentPair> = mutableListOf()

        x_offset = 140f

        // For each row-two couple, its children's couples are drawn first and then its remaining
        // children, all left to right on the same row.
        bottomRowParentPairs.forEach { parentPair ->

            parentPair.children?.forEach { child ->
                val parentsOfChild = bottomRowParentPairs.firstOrNull { it.children?.contains(child) ?: false }
                // Uses the saved midpoint of the first row-two couple whose children include this
                // child. If no point is found, the couple is drawn without a connector.
                val parentsOfChildPoint = parentsOfChild?.let { parentCenterPoints.get(it) }

                child.parentPairs.forEach { childParentPair ->

                    parentsOfChildPoint?.let { parentPoint ->
                        drawConnector(canvas, ConnectorTrack.PATERNAL, parentPoint.cx, parentPoint.cy,
                                      x_offset + itemSize / 2, y_offset + itemSize * 1.55f)
                    }

                    drawParentPair(canvas, x_offset, y_offset, childParentPair)

                    secondBottomRowParentPairs.add(childParentPair)
                    childParentPair.parent1?.let { secondBottomRowBottomPersons.add(it) }
                    childParentPair.parent2?.let { secondBottomRowBottomPersons.add(it) }

                    x_offset += parent_x_spacing
                }
            }

            parentPair.children?.forEach { child ->
                if (!secondBottomRowBottomPersons.contains(child)) {

                    // The parents of a lone child are found the same way as above. Without a saved
                    // point the child is drawn with no connector.
                    bottomRowParentPairs.firstOrNull { it.children?.contains(child) ?: false }?.let { pp ->
                        parentCenterPoints[pp]?.let { parentPoint ->

                            val track = when {
                                // My parents' children use the PARENTS track, which has zero
                                // offset; other children use MATERNAL.
                                pp.isMyParents -> ConnectorTrack.PARENTS
                                else -> ConnectorTrack.MATERNAL
                            }

                            drawConnector(canvas, track, parentPoint.cx, parentPoint.cy,
                                          x_offset + itemSize / 2, y_offset + itemSize * 1.55f)
                        }
                    }

                    drawPerson(canvas, x_offset, y_offset, child, child.relationshipToMe)

                    x_offset += person_x_spacing
                }
            }
        }

        // This is the fourth row. For each third-row couple, its children's own couples come first
        // and then the children who are in none of them, all on this one row.
        y_offset += row_y_offset

        // Row-four couples, whose children fill row five.
        val secondBottomRowTopParentPairs: MutableList<ParentPair> = mutableListOf()

        x_offset = 140f

        secondBottomRowParentPairs.forEach { parentPair ->

            parentPair.children?.forEach { child ->
                child.parentPairs.forEach { childParentPair ->
                    // The child's couple hangs from the third-row couple, as in the row above.
                    parentCenterPoints[parentPair]?.let {
                        drawConnector(canvas, ConnectorTrack.PATERNAL, it.cx, it.cy,
                                      x_offset + itemSize / 2, y_offset + itemSize * 1.55f)
                    }
                    drawParentPair(canvas, x_offset, y_offset, childParentPair)

                    secondBottomRowTopParentPairs.add(childParentPair)
                    childParentPair.parent1?.let { secondBottomRowBottomPersons.add(it) }
                    childParentPair.parent2?.let { secondBottomRowBottomPersons.add(it) }

                    x_offset += parent_x_spacing
                }
            }

            // Read once per couple for its single children. It is null when no point was ever
            // saved, and those children are then drawn without connectors.
            val parentPoint = parentCenterPoints[parentPair]

            // Children drawn in their own couples above are not drawn again alone.
            parentPair.children?.forEach { child ->
                if (!secondBottomRowBottomPersons.contains(child)) {

                    parentPoint?.let {
                        drawConnector(canvas, ConnectorTrack.PATERNAL, it.cx, it.cy,
                                      x_offset + itemSize / 2, y_offset + itemSize * 1.55f)
                    }

                    drawPerson(canvas, x_offset, y_offset, child, child.relationshipToMe)

                    x_offset += person_x_spacing
                }
            }
        }

        // Row five: the children of row-four couples, each drawn alone and without connectors.
        y_offset += row_y_offset

        x_offset = 140f

        secondBottomRowTopParentPairs.forEach { parentPair ->
            parentPair.children?.forEach { child ->
                drawPerson(canvas, x_offset, y_offset, child, child.relationshipToMe)
                x_offset += person_x_spacing
            }
        }

        // Pairs with the save before the scale and translate.
        canvas.restore()
    }

    /**
     * Draws a couple reached from a maternal child unless it is already in bottomRowParentPairs. A
     * maternal connector goes to the left partner and, when a partner is also a paternal child, a
     * paternal connector goes to the right one. The couple and its non-null partners are then
     * recorded so the paternal loops skip them. The caller advances x_offset, not this method.
     */
    private fun drawMaternalParentPair(
        canvas: Canvas, x_offset: Float, y_offset: Float, parentPair: ParentPair,
        bottomRowPersons: MutableList<Person>, bottomRowParentPairs: MutableList<ParentPair>
    ) {
        if (!bottomRowParentPairs.contains(parentPair)) {
            drawConnector(canvas, ConnectorTrack.MATERNAL, maternalGrandparentsCenterPoint.cx, maternalGrandparentsCenterPoint.cy,
                          x_offset + itemSize / 2, y_offset + itemSize * 1.55f)

            if (paternalGrandparents?.children?.let { parentPair.parent1 in it || parentPair.parent2 in it } == true) {
                drawConnector(canvas, ConnectorTrack.PATERNAL, paternalGrandparentsCenterPoint.cx, paternalGrandparentsCenterPoint.cy,
                              x_offset + parent_pair_x_spacing + itemSize / 2, y_offset + itemSize * 1.55f)
            }

            drawParentPair(canvas, x_offset, y_offset, parentPair)

            bottomRowParentPairs.add(parentPair)
            parentPair.parent1?.let { bottomRowPersons.add(it) }
            parentPair.parent2?.let { bottomRowPersons.add(it) }
        }
    }

    /**
     * Draws the marriage line, then the left and right partners, then saves the line's midpoint
     * for child connectors. A null partner becomes a Partner diamond when drawAsPartner allows it;
     * otherwise it is drawn as a missing entry carrying the pair's missing relationship, or
     * UNKNOWN when that is null.
     */
    private fun drawParentPair(canvas: Canvas, cx: Float, cy: Float, parentPair: ParentPair) {

        // draw marriage connector
        drawConnector(canvas, ConnectorTrack.PARENTS, cx + itemSize / 2, cy + itemSize * 1.15f,
                      cx + parent_pair_x_spacing + itemSize / 2, cy + itemSize * 1.15f)

        // draw left parent or partner left
        if (parentPair.parent1 == null && drawAsPartner(parentPair)) {
            drawPartner(canvas, cx, cy)
        } else {
            drawPerson(canvas, cx, cy, parentPair.parent1, parentPair.missingParentRelationship ?: Relationship.UNKNOWN)
        }

        // draw right parent or partner right
        if (parentPair.parent2 == null && drawAsPartner(parentPair)) {
            drawPartner(canvas, cx + parent_pair_x_spacing, cy)
        } else {
            drawPerson(canvas, cx + parent_pair_x_spacing, cy, parentPair.parent2, parentPair.missingParentRelationship ?: Relationship.UNKNOWN)
        }

        // Halfway between the two partners' centres, at the marriage line's height.
        val pointX = cx + (itemSize + parent_pair_x_spacing) / 2
        val pointY = cy + itemSize * 1.15f
        parentCenterPoints[parentPair] = FPoint(pointX, pointY)
    }

    // decides from the missing parent relationship whether a missing parent is drawn as a partner
    private fun drawAsPartner(parentPair: ParentPair): Boolean {
        // A null missingParentRelationship falls to the else branch, so the absent partner is
        // drawn as a partner.
        return when (parentPair.missingParentRelationship) {
            Relationship.MOTHER, Relationship.FATHER ->
                // if parent pair is my parents, then draw as parent, otherwise draw as partner
                !parentPair.isMyParents

            Relationship.PATERNAL_GRANDMOTHER, Relationship.PATERNAL_GRANDFATHER,
            Relationship.MATERNAL_GRANDMOTHER, Relationship.MATERNAL_GRANDFATHER ->
                // don't draw grandparents as partners
                false

            else ->  // everything else draw as partner
                true
        }
    }

    /**
     * Unknown or null people get a grey outlined box, a triangle with a question mark and the
     * missing-entry strings. Known people get a gradient box, a square for MALE or a circle
     * otherwise, initials and their names. The name box spans x cx − 0.4 to cx + 1.4 itemSize and
     * y cy + 0.6 to cy + 1.7 itemSize and is drawn first, so the shape covers its top. Each call
     * registers a hit region and grows the extents.
     */
    private fun drawPerson(canvas: Canvas, cx: Float, cy: Float, person: Person?, relationshipToMe: Relationship) {

        with(canvas) {
            val selectedRectanglePaint: Paint
            val selectedTextPaint: Paint
            val selectedOutlinePaint: Paint?
            val firstNameString: String
            val lastNameString: String

            // set up a bunch of variables depending on if known or unknown person
            if (person == null || !person.isKnown) {
                selectedRectanglePaint = unknownRectangleFillPaint
                selectedTextPaint = unknownTextPaint
                selectedOutlinePaint = unknownRectangleStrokePaint

                firstNameString = resources.getString(R.string.missing)
                lastNameString = resources.getString(R.string.entry)
            } else {
                selectedRectanglePaint = rectangleFillPaint
                selectedTextPaint = itemTextPaint
                selectedOutlinePaint = null

                firstNameString = person.firstName
                lastNameString = person.lastName
            }

            // draw name box
            // translated to the bottom left side
            drawRectangle(this, cx - 0.4f * itemSize, cy + 0.6f * itemSize, selectedRectanglePaint, selectedOutlinePaint)

            // A Person whose isKnown is false is drawn the same as a null one.
            if (person == null || !person.isKnown) {
                // draw unknown person with a triangle and question mark
                drawTriangle(this, cx, cy)

                // Centres the mark horizontally by its measured width. Because ascent is negative,
                // descent − ascent is the full line height, and the baseline sits at half of the
                // item size plus that height.
                drawText("?", cx + (itemSize - questionMarkTextPaint.measureText("?")) / 2,
                         cy + (itemSize + questionMarkTextPaint.descent() - questionMarkTextPaint.ascent()) / 2, questionMarkTextPaint)
            } else {
                // draw known person initials and inside of box
                if (person.gender == Gender.MALE) {
                    drawSquare(this, cx, cy, getFill(person.carrierStatus))
                } else {
                    drawCircle(this, cx, cy, getFill(person.carrierStatus))
                }

                // Vertical centring uses the glyphs' measured bounds. With itemSize 60 and a
                // bounds height of 20, the baseline is cy + 40, so the glyphs span about cy + 20
                // to cy + 40 around the middle at cy + 30.
                val bounds = Rect()
                initialsTextPaint.getTextBounds(person.initials, 0, person.initials.length, bounds)

                // adjust initials with y offset from box
                drawText(person.initials, cx + (itemSize - initialsTextPaint.measureText(person.initials)) / 2,
                         cy + (itemSize + bounds.height()) / 2, initialsTextPaint)

                // draw a DNA icon when a BRCA1, BRCA2 or related gene is to be shown
                if (person.showBRCA1BRCA2OrRelatedGene) {
                    // The bounds work out to x cx + 1.05 to 1.35 itemSize and y cy + 0.67 to 0.97
                    // itemSize, inside the right end of the name box. The icon is tinted with the
                    // name text colour, and a null drawable skips it.
                    AppCompatResources.getDrawable(context, R.drawable.dna)?.let {
                        val padding = itemSize * 0.3f
                        with(it) {
                            setBounds(/* left = */(cx + itemSize * 1.35f - padding).toInt(),
                                      /* top = */(cy + itemSize * 0.97f - padding).toInt(),
                                      /* right = */(cx + itemSize * 1.35f).toInt(),
                                      /* bottom = */(cy + itemSize * 0.97f).toInt()
                            )
                        }
                        DrawableCompat.setTint(it, selectedTextPaint.color)
                        it.draw(this)
                    }
                }
            }

            // calculate text offset
            val textVerticalSpacing = selectedTextPaint.descent() - selectedTextPaint.ascent()
            // One line height below the shape's bottom. The first name's baseline is 5 px below
            // this, and the last name's one line and a further 5 px below the first.
            val textVerticalOffset = itemSize + cy + textVerticalSpacing

            // adjust text with x offset from box
            drawText(firstNameString, cx + (itemSize - selectedTextPaint.measureText(firstNameString)) / 2,
                     textVerticalOffset + 5.0f, selectedTextPaint)
            drawText(lastNameString, cx + (itemSize - selectedTextPaint.measureText(lastNameString)) / 2,
                     textVerticalOffset + textVerticalSpacing + 10.0f, selectedTextPaint)

            // allow tapping the person box
            // the region also covers the name box below and left of the shape
            val region = Region(
                /* left = */(cx - 0.4f * itemSize).toInt(),
                /* top = */cy.toInt(),
                /* right = */(cx + 1.4f * itemSize).toInt(),
                /* bottom = */(cy + 1.7f * itemSize).toInt()
            )
            // A null person is registered as a MissingPerson with the relationship passed in, so a
            // tap still reports which relative is missing. An unknown but non-null Person is
            // registered as itself.
            val chartObject: PedigreeChartBaseObject = person ?: MissingPerson(relationshipToMe)
            virtualViewManager.addView(ChartObjectRegion(region, chartObject))

            // For example, cx 140 and itemSize 60 give a region right edge of 224, so the width
            // becomes at least 224 + dropShadowSize.
            measuredWidthUnclipped = max(measuredWidthUnclipped, region.bounds.right + dropShadowSize)
            measuredHeightUnclipped = max(measuredHeightUnclipped, region.bounds.bottom + dropShadowSize)
        }
    }

    /**
     * Draws the same grey box as a missing person, a diamond with a tinted no-DNA icon inset 15%
     * on each side, and the word Partner. It then registers a Partner region the same size as a
     * person's.
     */
    private fun drawPartner(canvas: Canvas, cx: Float, cy: Float) {
        with(canvas) {
            drawRectangle(this, cx - 0.4f * itemSize, cy + 0.6f * itemSize, unknownRectangleFillPaint, unknownRectangleStrokePaint)

            drawDiamond(this, cx, cy)

            AppCompatResources.getDrawable(context, R.drawable.no_dna)?.let { noDnaIcon ->
                with(noDnaIcon) {
                    setBounds(/* left = */(cx + itemSize * 0.15f).toInt(), /* top = */(cy + itemSize * 0.15f).toInt(), /* right = */(cx + itemSize * 0.85f).toInt(),
                              /* bottom = */(cy + itemSize * 0.85f).toInt())
                }
                DrawableCompat.setTint(noDnaIcon, questionMarkTextPaint.color)
                noDnaIcon.draw(this)
            }

            val textVerticalSpacing = unknownTextPaint.descent() - unknownTextPaint.ascent()
            // A single centred label whose baseline is 1.3 itemSize plus half a line below cy.
            val textVerticalOffset = itemSize * 1.3f + cy + textVerticalSpacing / 2
            drawText("Partner", cx + (itemSize - unknownTextPaint.measureText("Partner")) / 2, textVerticalOffset, unknownTextPaint)

            val region = Region(
                /* left = */(cx - itemSize * 0.4).toInt(),
                /* top = */cy.toInt(),
                /* right = */(cx + itemSize * 1.4).toInt(),
                /* bottom = */(cy + itemSize * 1.7).toInt()
            )

            virtualViewManager.addView(ChartObjectRegion(region, Partner()))

            measuredWidthUnclipped = max(measuredWidthUnclipped, region.bounds.right + dropShadowSize)
            measuredHeightUnclipped = max(measuredHeightUnclipped, region.bounds.bottom + dropShadowSize)
        }
    }

    /**
     * CARRIER fills the shape completely and AFFECTED fills half of it. A when used as an
     * expression over the enum must be exhaustive, so a new CarrierStatus value will not compile
     * until it is mapped here.
     */
    private fun getFill(carrierStatus: CarrierStatus): Fill {
        return when (carrierStatus) {
            CarrierStatus.NONE -> Fill.NONE
            CarrierStatus.CARRIER -> Fill.FULL
            CarrierStatus.AFFECTED -> Fill.PARTIAL
        }
    }

    /**
     * Draws a background disc, an optional left-half fill, the outline on top, and finally an
     * optional diagonal slash.
     */
    private fun drawCircle(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        fill: Fill,
        withSlash: Boolean = false
    ) {
        when (fill) {
            Fill.NONE, Fill.PARTIAL -> {
                canvas.drawCircle(cx + itemSize / 2, cy + itemSize / 2, itemSize / 2, bgPaint)
                if (fill == Fill.PARTIAL) {
                    // Android angles run clockwise from three o'clock, so a start of 90 with a
                    // sweep of 180 covers bottom through left to top, which is the left half.
                    canvas.drawArc(cx, cy, cx + itemSize, cy + itemSize, 90f, 180f, false, fillPaint)
                }
            }
            Fill.FULL -> canvas.drawCircle(cx + itemSize / 2, cy + itemSize / 2, itemSize / 2, fillPaint)
        }

        canvas.drawCircle(cx + itemSize / 2, cy + itemSize / 2, itemSize / 2, outlinePaint)
        if (withSlash) {
            // At 45 degrees with itemSize 60, both offsets are 30 × 0.707 ≈ 21.2, so the line runs
            // from lower left to upper right through the centre and ends on the circle.
            val length = itemSize / 2
            val angle = 45.0
            // angle needs to be converted to radians
            val xPoint = (length * sin(Math.PI * angle / 180)).toFloat()
            val yPoint = (length * cos(Math.PI * angle / 180)).toFloat()
            val lineXPoint1 = cx + itemSize / 2 - xPoint
            val lineYPoint1 = cy + itemSize / 2 + yPoint
            val lineXPoint2 = cx + itemSize / 2 + xPoint
            val lineYPoint2 = cy + itemSize / 2 - yPoint
            canvas.drawLine(lineXPoint1, lineYPoint1, lineXPoint2, lineYPoint2, outlinePaint)
        }
    }

    /**
     * Same fill rules as drawCircle but with a rounded square. PARTIAL fills the left half of the
     * width.
     */
    private fun drawSquare(canvas: Canvas, cx: Float, cy: Float, fill: Fill) {
        when (fill) {
            Fill.NONE, Fill.PARTIAL -> {
                canvas.drawRoundRect(cx, cy, cx + itemSize, cy + itemSize, 6f, 6f, bgPaint)
                if (fill == Fill.PARTIAL) {
                    canvas.drawRoundRect(cx, cy, cx + itemSize / 2, cy + itemSize, 6f, 6f, fillPaint)
                }
            }
            Fill.FULL -> canvas.drawRoundRect(cx, cy, cx + itemSize, cy + itemSize, 6f, 6f, fillPaint)
        }

        canvas.drawRoundRect(cx, cy, cx + itemSize, cy + itemSize, 6f, 6f, outlinePaint)
    }

    /**
     * cx and cy are the box's top-left corner. The canvas is translated there and restored
     * afterwards, so the box is drawn in local coordinates at 1.8 by 1.1 itemSize.
     */
    private fun drawRectangle(canvas: Canvas, cx: Float, cy: Float, fillPaint: Paint, outlinePaint: Paint? = null, dropShadow: Boolean = true) {
        with(canvas) {
            save()
            translate(cx, cy)

            // name box width and height relative to the item size
            val rectWidth = itemSize * 1.8f
            val rectHeight = itemSize * 1.1f

            val radius = 20f

            // The shadow is drawn first, shifted down by the offset and blurred, so the fill
            // covers most of it and only a strip below the box shows.
            if (dropShadow) {
                drawRoundRect(
                    /* left = */drop_shadow_offset / 2,
                    /* top = */drop_shadow_offset,
                    /* right = */rectWidth,
                    /* bottom = */rectHeight + drop_shadow_offset / 2,
                    /* rx = */radius,
                    /* ry = */radius,
                    /* paint = */dropShadowPaint
                )
            }

            drawRoundRect(/* left = */0f, /* top = */0f, /* right = */rectWidth,
                          /* bottom = */rectHeight, /* rx = */radius, /* ry = */radius, /* paint = */fillPaint)
            outlinePaint?.let { drawRoundRect(0f, 0f, rectWidth, rectHeight, radius, radius, it) }
            restore()
        }
    }

    /**
     * Apex at the top centre of the item square, base along its bottom edge. The triangle is
     * filled and then stroked, so the outline stays on top.
     */
    private fun drawTriangle(canvas: Canvas, cx: Float, cy: Float) {
        val path = Path()
        path.moveTo(cx + itemSize / 2, cy)
        path.lineTo(cx, cy + itemSize)
        path.lineTo(cx + itemSize, cy + itemSize)
        path.lineTo(cx + itemSize / 2, cy)
        path.close()
        canvas.drawPath(path, triangleFillPaint)
        canvas.drawPath(path, triangleStrokePaint)
    }

    /**
     * Vertices at the midpoints of the four sides of the item square, filled and stroked like the
     * triangle.
     */
    private fun drawDiamond(canvas: Canvas, cx: Float, cy: Float) {
        val path = Path()
        path.moveTo(cx + itemSize / 2, cy)
        path.lineTo(cx, cy + itemSize / 2)
        path.lineTo(cx + itemSize / 2, cy + itemSize)
        path.lineTo(cx + itemSize, cy + itemSize / 2)
        path.lineTo(cx + itemSize / 2, cy)
        path.close()
        canvas.drawPath(path, triangleFillPaint)
        canvas.drawPath(path, triangleStrokePaint)
    }

    /**
     * Equal y values give a straight line, as for marriage lines. Otherwise an elbow path goes
     * down from the start, across at height c, then down to the end, and the connector paint
     * rounds the corners.
     */
    private fun drawConnector(canvas: Canvas, connectorTrack: ConnectorTrack, cx1: Float, cy1: Float, cx2: Float, cy2: Float) {
        if (cy1 == cy2) {
            canvas.drawLine(cx1, cy1, cx2, cy2, connectorPaint)
        } else {
            val trackOffset = when (connectorTrack) {
                ConnectorTrack.PARENTS -> parents_track_y_offset
                ConnectorTrack.MATERNAL -> maternal_track_y_offset
                ConnectorTrack.PATERNAL -> paternal_track_y_offset
            }
            // Example with itemSize 60, a start y of 169 and an end y of 363: (532 − 39) / 2 =
            // 246.5, which becomes 239.5 on the maternal track and 253.5 on the paternal track.
            val c = (((cy1 + cy2) - itemSize * 0.65f) / 2) + trackOffset
            val path = Path()
            path.moveTo(cx1, cy1)
            path.lineTo(cx1, c)
            path.lineTo(cx2, c)
            path.lineTo(cx2, cy2)
            canvas.drawPath(path, connectorPaint)
        }
    }

    /**
     * Null is ignored: the setter returns before storing, so the previous model, profile name and
     * grandparents stay. Only fields change here, and the next draw picks them up.
     */
    var model: PedigreeModel? = null
        set(pedigreeModel) {
        field = pedigreeModel ?: return
        myProfileName = pedigreeModel.myProfileName
        paternalGrandparents = pedigreeModel.paternalGrandparents
        maternalGrandparents = pedigreeModel.maternalGrandparents
    }

    /**
     * Feeds the pinch detector first, then handles single-pointer events in units with the zoom
     * divided out. Returning true keeps the view receiving the rest of the gesture.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (enableScaler) {
            scaleDetector.onTouchEvent(ev)
        }

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Inverts the canvas transform. With zoom 2, focus x 100 and posX 10, a touch at
                // screen x 20 gives x = −40 and cX = −40 − 10 + 100 = 50, the chart x drawn at 20.
                val x = ((ev.x - scalePointX) / scaleFactor)
                val y = ((ev.y - scalePointY) / scaleFactor)
                cX = x - posX + scalePointX
                cY = y - posY + scalePointY
                lastTouchX = x
                lastTouchY = y
            }
            MotionEvent.ACTION_UP -> {
                val x = (ev.x - scalePointX) / scaleFactor
                val y = (ev.y - scalePointY) / scaleFactor
                cX = x - posX + scalePointX
                cY = y - posY + scalePointY
                // A tap is reported only when the up position exactly equals the last down or move
                // position.
                if (lastTouchX == x && lastTouchY == y) {
                    val chartObject = virtualViewManager.find(Point(cX.toInt(), cY.toInt()))
                    if (chartObject != null) playSoundEffect(SoundEffectConstants.CLICK)

                    if (chartObject is Person) {
                        if (chartObject.isKnown) {
                            onTouchListener?.onPersonTapped(chartObject)
                        } else {
                            onTouchListener?.onMissingPersonTapped(chartObject.relationshipToMe)
                        }
                    } else if (chartObject is MissingPerson) {
                        onTouchListener?.onMissingPersonTapped(chartObject.relationship)
                    } else if (chartObject is Partner) {
                        onTouchListener?.onPartnerTapped(myProfileName)
                    }
                }
                // Cleared after each up, so the next gesture starts fresh at its own down event.
                lastTouchX = 0f
                lastTouchY = 0f
                invalidate()
                performClick()
            }
            MotionEvent.ACTION_MOVE -> {
                val x = (ev.x - scalePointX) / scaleFactor
                val y = (ev.y - scalePointY) / scaleFactor
                cX = x - posX + scalePointX
                cY = y - posY + scalePointY
                // Without the scaler the chart does not pan. Panning is suspended while a pinch
                // is in progress, so a two-finger motion only zooms.
                if (enableScaler && !scaleDetector.isInProgress) {
                    val dx = x - lastTouchX
                    val dy = y - lastTouchY
                    posX += dx
                    posY += dy
                    invalidate()
                }
                lastTouchX = x
                lastTouchY = y
            }
        }

        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // The detector's factor is relative to the previous step, so it is multiplied in. The
            // focus follows the fingers on every step.
            scaleFactor *= scaleGestureDetector.scaleFactor
            scalePointX = scaleGestureDetector.focusX
            scalePointY = scaleGestureDetector.focusY
            // Clamped after multiplying: 1.8 × 1.5 = 2.7 becomes 2.0, and 0.3 × 0.5 = 0.15 becomes
            // 0.25.
            scaleFactor = max(0.25f, min(scaleFactor, 2.0f))
            invalidate()
            return true
        }
    }

    /**
     * Declared after both init blocks. Neither block uses it, and it is first read when drawing or
     * accessibility queries start.
     */
    private val virtualViewManager = VirtualViewManager()

    /**
     * Exposes the objects drawn on the chart as virtual views for accessibility services.
     */
    private inner class AccessHelper : ExploreByTouchHelper(this@BasicPedigreeChartView) {
        // Reused for each node to hold a region mapped into view coordinates.
        private val intervalBounds = Rect()

        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            node.apply {
                className = (BasicPedigreeChartView::class.simpleName)
                contentDescription = virtualViewManager.getContentDescription(resources, virtualViewId)
                updateBoundsForInterval(virtualViewId)
                setBoundsInParent(intervalBounds)
            }
        }

        // Maps a stored region from chart to view coordinates with the forward transform: view =
        // (chart − focus + pos) × zoom + focus. For example, left 50, focus 100, posX 10 and zoom
        // 2 give (50 − 100 + 10) × 2 + 100 = 20.
        private fun updateBoundsForInterval(virtualViewId: Int) {
            //translate scroll/scale view coordinate onto intervalBounds
            with(virtualViewManager.getRegionOfViewId(virtualViewId)?.bounds) {
                this?.let {
                    intervalBounds.left = (((it.left - scalePointX + posX) * scaleFactor) + scalePointX).toInt()
                    intervalBounds.right = (((it.right - scalePointX + posX) * scaleFactor) + scalePointX).toInt()
                    intervalBounds.top = (((it.top - scalePointY + posY) * scaleFactor) + scalePointY).toInt()
                    intervalBounds.bottom = (((it.bottom - scalePointY + posY) * scaleFactor) + scalePointY).toInt()
                }
            }
        }

        // Uses the same inverse mapping as onTouchEvent. A point outside every region returns
        // HOST_ID, which stands for the view itself.
        override fun getVirtualViewAt(x: Float, y: Float) = virtualViewManager.findViewId(
            Point(((x - scalePointX) / scaleFactor - posX + scalePointX).toInt(), ((y - scalePointY) / scaleFactor - posY + scalePointY).toInt())) ?: HOST_ID
        // Lists whatever ids the manager holds; whether a region is currently on screen is not
        // checked here.
        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            virtualViewIds.addAll(virtualViewManager.getVirtualViewIds())
        }
        // No actions are handled for virtual views, so an accessibility click is not routed to
        // onTouchListener.
        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?) = false
    }

    /**
     * Hover events from touch exploration go to the helper first; only events it does not consume
     * reach the default handling.
     */
    override fun dispatchHoverEvent(event: MotionEvent) : Boolean {
        return accessHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
    }
}
