package com.bratavia.berbixverify.adapters

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Class used when annotating fields with colors.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BrataviaColor
