package com.torbedor.iReader.JNI.reflect

/** A yes or no that can also be "not known yet" ([Null]). */
sealed class Bool {
    class True : Bool()
    class False : Bool()
    /**
     * Each case is a separate class, so a when over Bool must handle all three.
     */
    class Null : Bool()
}
