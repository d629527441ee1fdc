package com.cydadex.radios.lared.network.api.model

/**
 * The logged-in user (saved in preferences) and also a match official in the match coverage,
 * where type "Main" marks the main referee.
 */
class Person {
    var userName: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var password: String? = null
    var type: String? = null
}
