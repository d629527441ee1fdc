package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName

/**
 * OAuth token as returned by the token endpoint; stored in preferences as the same JSON.
 */
class Token {
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null

    /**
     * Lifetime in seconds, counted from when the token was issued.
     */
    @SerializedName("expires_in")
    var expiresIn: Long? = null
}
