/*
 * An edge treatment for Material shapes that cuts a circular notch into an edge at the given
 * center. The notch radius is half the configured radius, and its depth grows with interpolation.
 * Clone uses Object.clone, which copies the radius field.
 */
package app.task

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

class RoundedCornerTreatment : EdgeTreatment, Cloneable {

    private var radius = 0f

    constructor() : super()


    constructor(radius: Float) : this() {
        this.radius = radius
    }

    // Cuts a circular arc into the edge around the center point
    override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) {
        // Half of the constructor value is used; for example, 20f gives a notch of radius 10.
        val radius = (radius + 0f) / 2f
        // The circle's center moves from one radius above the edge line at interpolation 0 onto
        // the line at interpolation 1; for example, r 10 at 0.5 gives 5.
        val distanceToChange = (0f * interpolation) + ((1 - interpolation) * radius)
        val edgeA = (0f * interpolation) + distanceToChange
        val edgeB = (0f * interpolation) + (radius)
        val areaToRoundOff =
            kotlin.math.atan((kotlin.math.sqrt(edgeB * edgeB - edgeA * edgeA) / edgeA).toDouble())
        // Worked example with r 10 at 0.5: edgeA is 5, sqrt(100−25)/5 ≈ 1.732, atan gives 60°, and
        // angle is 30, so the arc starts at 150 and sweeps −120. At interpolation 1 the sweep is
        // −180, a full half circle; at 0 the sweep is 0, leaving the edge flat.
        val angle = 90 - Math.toDegrees(areaToRoundOff).toFloat()
        shapePath.addArc(
            center - radius,
            -radius - distanceToChange,
            center + radius,
            radius - distanceToChange,
            180 - angle,
            2 * angle - 180
        )
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

}
