/*
 * One saved favourite as stored in JSON; fields are nullable because values are read back by Gson.
 */
package com.albevex.mwwm.collect

data class CollectItem(
    val title: String?,
    val coverUrl: String?,
    val collectTime: String?,
    val updateInfo: String?,
    val id: Int = 0,
    val episodeCount: Int = 0,
    val description: String? = "",
    val year: String? = "",
    val status: String? = "",
    val seriesId: String? = ""
)
