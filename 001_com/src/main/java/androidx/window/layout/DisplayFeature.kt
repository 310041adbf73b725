package androidx.window.layout

import kotlin.jvm.JvmField

/**
 * A feature of the display, described by its occlusion, orientation and fold state.
 */
public interface DisplayFeature : WindowFeature {
    /**
     * How much of the display this feature occludes.
     */
    public val occlusionType: OcclusionType

    /**
     * The orientation of the fold.
     */
    public val orientation: Orientation

    /**
     * The current fold state.
     */
    public val state: FoldState

    /**
     * Whether this feature separates the display.
     */
    public fun isSeparating(): Boolean

    /**
     * Representation of whether the display hosting this feature occludes any of the window area.
     */
    public class OcclusionType private constructor(private val description: String) {

        /**
         * The constructor is private, so NONE and FULL are the only instances. Since equals is not
         * overridden, comparing values by reference is enough.
         */
        public companion object {
            /** Describes no occlusion. */
            @JvmField
            public val NONE: OcclusionType = OcclusionType("NONE")

            /** Describes full occlusion. */
            @JvmField
            public val FULL: OcclusionType = OcclusionType("FULL")
        }

        /**
         * Returns the label given at construction, so FULL prints as "FULL".
         */
        override fun toString(): String = description
    }

    /**
     * Representation of the orientation of the display split.
     */
    public class Orientation private constructor(private val description: String) {
        /**
         * As with OcclusionType, VERTICAL and HORIZONTAL are the only instances.
         */
        public companion object {
            @JvmField
            public val VERTICAL: Orientation = Orientation("VERTICAL")

            @JvmField
            public val HORIZONTAL: Orientation = Orientation("HORIZONTAL")
        }

        override fun toString(): String = description
    }

    /**
     * Representation of the folded state.
     */
    public class FoldState private constructor(private val description: String) {

        /**
         * FLAT and HALF_OPENED are the only instances the private constructor allows.
         */
        public companion object {
            /** The flat & unfolded state of the device. */
            @JvmField
            public val FLAT: FoldState = FoldState("FLAT")

            /** The device is partially folded. */
            @JvmField
            public val HALF_OPENED: FoldState = FoldState("HALF_OPENED")
        }

        override fun toString(): String = description
    }
}
