/*
 * Parcelable value for one ranked anime, used to carry it in intents. writeToParcel and
 * CREATOR.createFromParcel handle the six fields in the same order, and the two must stay in step.
 */
package com.albevex.mwwm.homepage.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One ranked anime. [id] is the comic service's series id, [imageUrl] its thumbnail.
 */
data class AnimeItem(
    val rank: Int,
    val title: String,
    val collectionCount: Int,
    val imageUrl: String? = null,
    val id: Int = 0,
    val episodeCount: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(rank)
        dest.writeString(title)
        dest.writeInt(collectionCount)
        dest.writeString(imageUrl)
        dest.writeInt(id)
        dest.writeInt(episodeCount)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AnimeItem> {
        /**
         * A null title reads back as an empty string; imageUrl can stay null.
         */
        override fun createFromParcel(source: Parcel) = AnimeItem(
            source.readInt(), source.readString() ?: "", source.readInt(),
            source.readString(), source.readInt(), source.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<AnimeItem>(size)
    }
}
