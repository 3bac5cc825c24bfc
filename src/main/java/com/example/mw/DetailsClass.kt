/*
 * One row of the details list, decoded from each server JSON element.
 */
package com.example.mw

import kotlinx.serialization.Serializable

@Serializable
data class DetailsClass(
    val name : String,
    val value : Int,
    val percent: Float
)
