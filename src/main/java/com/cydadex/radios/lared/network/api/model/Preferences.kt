/*
 * Bundles a Person user with separate client and user Token values.
 */
package com.cydadex.radios.lared.network.api.model

class Preferences {

    var user: Person? = null
    var clientToken: Token? = null
    var userToken: Token? = null
}
