/*
 * Stores the favourites list as a single JSON array string in private shared preferences, reached
 * through one process-wide instance. Every add, remove and lookup reads and parses the whole list
 * first, and add and remove then write the whole list back. Entries are matched by title, and new
 * ones are inserted at the front, so the list runs newest first.
 */
package com.albevex.mwwm.collect

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevex.mwwm.homepage.bean.AnimeItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CollectManager private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val PREF_NAME = "collect_prefs"
        private const val KEY_COLLECT_LIST = "collect_list"

        // Volatile plus the second null check inside the lock ensures that only one instance is
        // created if several threads make the first call at the same time.
        @Volatile
        private var instance: CollectManager? = null

        fun getInstance(context: Context): CollectManager {
            return instance ?: synchronized(this) {
                // The application context is kept, so the singleton does not hold on to the
                // calling activity.
                instance ?: CollectManager(context.applicationContext).also { instance = it }
            }
        }
    }

    // 添加到收藏
    fun addCollect(
        animeItem: AnimeItem,
        description: String = "",
        year: String = "",
        status: String = "",
        seriesId: String = ""
    ): Boolean {
        val currentList = getCollectList().toMutableList()

        // 检查是否已经收藏
        if (currentList.any { it.title == animeItem.title }) {
            return false // 已收藏，返回false
        }

        // 更新提示文字
        val updateInfo = if (animeItem.episodeCount > 0) {
            "更新至 ${animeItem.episodeCount} 集"
        } else {
            ""
        }
        val collectItem = CollectItem(
            title = animeItem.title,
            coverUrl = animeItem.imageUrl ?:"",
            collectTime = getCurrentDate(),
            updateInfo = updateInfo,
            id = animeItem.id,
            episodeCount = animeItem.episodeCount,
            description = description,
            year = year,
            status = status,
            seriesId = seriesId
        )

        currentList.add(0, collectItem) // 添加到列表开头
        saveCollectList(currentList)
        return true // 收藏成功，返回true
    }

    // 从收藏中移除
    fun removeCollect(animeTitle: String): Boolean {
        val currentList = getCollectList().toMutableList()
        // Removes every entry with this title, and the list is saved only when at least one entry
        // was removed.
        val removed = currentList.removeAll { it.title == animeTitle }
        if (removed) {
            saveCollectList(currentList)
        }
        return removed
    }

    // 检查是否已收藏
    fun isCollected(animeTitle: String): Boolean {
        val currentList = getCollectList()
        return currentList.any { it.title == animeTitle }
    }

    // 获取收藏列表
    fun getCollectList(): List<CollectItem> {
        // When nothing has been stored yet, the default "[]" parses to an empty list.
        val json = sharedPreferences.getString(KEY_COLLECT_LIST, "[]")
        val type = object : TypeToken<List<CollectItem>>() {}.type
        return try {
            // Malformed JSON or a null result gives an empty list instead of an exception, so
            // callers then see no favourites.
            gson.fromJson<List<CollectItem>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // 保存收藏列表
    private fun saveCollectList(list: List<CollectItem>) {
        val json = gson.toJson(list)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next getCollectList already sees this list.
        sharedPreferences.edit().putString(KEY_COLLECT_LIST, json).apply()
    }

    // 获取当前日期
    private fun getCurrentDate(): String {
        // Only the date is kept, with no time of day, and it is formatted in the device's default
        // locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }
}
