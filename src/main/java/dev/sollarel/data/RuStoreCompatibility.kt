/*
 * Holds a Gson-mapped record of an API version code and optional details of a verified version.
 */
package dev.sollarel.data

import com.google.gson.annotations.SerializedName

/**
 * Gson fills apiVersionCode from either the "apiVersionCode" or the "usedVersionCode" JSON key.
 */
data class RuStoreCompatibility(
    @field:SerializedName(
        value = "apiVersionCode",
        alternate = ["usedVersionCode"]
    )
    val apiVersionCode: Long = 110802L,
    val verifiedVersionName: String? = null,
    val verifiedVersionCode: Long? = null,
    val verifiedAt: Long? = null
)
