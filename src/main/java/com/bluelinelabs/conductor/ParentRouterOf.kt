package com.bluelinelabs.conductor

/** getParentRouter in the plain-call form d(controller) that Kotlin callers also write. */
fun d(controller: Controller): Router? = controller.d()
