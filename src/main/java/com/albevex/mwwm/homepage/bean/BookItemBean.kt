package com.albevex.mwwm.homepage.bean

import java.io.Serializable

/**
 * One comic series, as the comic service sends it. Every field has a default, so Gson builds it
 * through the no-argument constructor and a field the service leaves out keeps its default.
 */
data class BookItemBean(
    var seriesId: String = "",
    var title: String = "",
    var alias: String = "",
    var description: String = "",
    var coverUrl: String = "",
    var status: String = "",
    var updateInfo: String = "",
    var detailUrl: String = "",
    var sourceType: String = "",
    var collectionCount: Int = 0,
    var episodeCount: Int = 0
) : Serializable {
    /** The home page's names for [seriesId] and [title]. */
    val id get() = seriesId
    val name get() = title
}
