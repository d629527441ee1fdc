/*
 * Declares no fields, so an instance carries no data of its own.
 */
package com.cydadex.radios.lared.network.api.model.trivia

import java.io.Serializable

class Format : Serializable
