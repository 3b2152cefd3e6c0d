package app.graphics

import app.support.Encoding

/** How a Bitmap property is written to and read from JSON. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.VALUE_PARAMETER)
annotation class BitmapFormat(val format: Encoding)
