/*
 * A base color set in which every shade comes from getColor, which is transparent zero here. A
 * subclass that overrides getColor, or getSoft (which getWeak uses), therefore changes every shade
 * that depends on it.
 */
package com.torbedor.iReader.app.constraint

import com.dj.api.component.ui.ConstraintColor

internal open class ConstraintColorImpl : ConstraintColor {

    override fun getColor(): Int {
        return 0x00000000
    }

    override fun getSoft(): Int {
        return color
    }

    override fun getStrong(): Int {
        return color
    }

    override fun getTranspose(): Int {
        return color
    }

    override fun getTransposeWeak(): Int {
        // This goes through getTransposeSoft and then getTranspose, so it ends at getColor unless
        // a subclass overrides one of those.
        return transposeSoft
    }

    override fun getTransposeSoft(): Int {
        return transpose
    }

    override fun getTransposeStrong(): Int {
        return transpose
    }

    override fun getWeak(): Int {
        return soft
    }

    override fun getVersion(): Int {
        return 30041056
    }
}
