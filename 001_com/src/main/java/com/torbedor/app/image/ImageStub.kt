/*
 * Declares an empty class with no members or behavior.
 */
package com.torbedor.app.image

class ImageStub
