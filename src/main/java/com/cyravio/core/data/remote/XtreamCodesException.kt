/*
 * Error type thrown when an Xtream server request fails or returns nothing.
 */
package com.cyravio.core.data.remote

class XtreamCodesException(message: String) : Exception(message)
