/*
 * Gson model for a create-profile reply, mapping the JSON field data to ProfileResponseData.
 */
package com.selnodex.internal.data.models.responses

import com.google.gson.annotations.SerializedName

import com.selnodex.internal.data.models.ProfileResponseData

internal class CreateProfileResponse(@SerializedName("data") val data: ProfileResponseData)
