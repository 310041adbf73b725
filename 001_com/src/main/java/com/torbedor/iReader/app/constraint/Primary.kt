/*
 * Sets color and soft; every inherited shade resolves to one of these two.
 */
package com.torbedor.iReader.app.constraint

internal object Primary : ConstraintColorImpl() {

    override fun getColor(): Int {
        return 0xffffcc00.toInt()
    }

    override fun getSoft(): Int {
        return 0x26ffcc00
    }
}
