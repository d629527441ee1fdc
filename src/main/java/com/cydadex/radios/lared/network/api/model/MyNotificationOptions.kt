/*
 * Pairs a title with nullable lists of NotificationType, Competencia and Equipo entries.
 */
package com.cydadex.radios.lared.network.api.model

class MyNotificationOptions {
    var title: String? = null


    var tipos: ArrayList<NotificationType>? = null
    var competencias: ArrayList<Competencia>? = null
    var equipos: ArrayList<Equipo>? = null
}
