/*
 * Declares a model class with no properties, so it carries no data.
 */
package com.xc.nsla.model

import androidx.annotation.Keep

@Keep
class Message
