/*
 * Fetches JSON from the comic service and feeds the home page and ranking screens. request runs on
 * IO, connects to SerialConfig.baseUrl plus the path and parses the body with Gson, turning any
 * failure into null. loadRanking turns a collection into ranked AnimeItems. Each load*Books
 * function fills one HomePageFragment list and adapter, then hands every series id to that
 * section's thumbnail and detail callbacks. Each fetch*Detail function swaps one section's
 * matching books for the series detail.
 */
package com.albevex.mwwm.homepage

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.homepage.bean.AnimeItem
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.albevex.mwwm.splash.SerialConfig
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

private const val TAG = "ComicLoader"

fun seriesThumbnailUrl(seriesId: String) = "${SerialConfig.baseUrl}/api/v1/series/$seriesId/thumbnail"

/**
 * Reads the comic service's JSON answer at [path] on IO. A failed request is logged and gives null.
 */
suspend fun <T> request(path: String, type: Class<T>): T? = withContext(Dispatchers.IO) {
    try {
        val connection = URL(SerialConfig.baseUrl + path).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        try {
            // Reading responseCode sends the request. Any status but 200, other 2xx codes
            // included, is thrown into the catch below, so the caller gets null.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode}")
            }
            // use closes the reader. Gson maps the JSON onto type, e.g. Array<BookItemBean> for a
            // collection or Array<String> for page URLs.
            connection.inputStream.reader().use { Gson().fromJson(it, type) }
        } finally {
            // Runs on success and on failure, so the connection is released before the result or
            // the exception leaves this block.
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.e(TAG, "请求失败: $path", e)
        null
    }
}

/**
 * Ranks the collection [key] by collectionCount, highest first, from rank 1; empty when the
 * request fails.
 */
suspend fun loadRanking(key: String): List<AnimeItem> =
    request("/api/v1/collections/$key", Array<BookItemBean>::class.java).orEmpty()
        .sortedByDescending { it.collectionCount }
        .mapIndexed { index, book ->
            AnimeItem(
                index + 1, book.title, book.collectionCount, seriesThumbnailUrl(book.seriesId),
                book.seriesId.toInt(), book.episodeCount
            )
        }

/**
 * Fetches the collection [key], then on Main fills [books], notifies [adapter] and asks for each
 * book's thumbnail and detail. A failed request leaves the list as it is.
 */
private suspend fun loadBooks(
    key: String,
    books: MutableList<BookItemBean>,
    adapter: RecyclerView.Adapter<*>,
    thumbnail: (String) -> Unit,
    detail: (String) -> Unit,
    loaded: () -> Unit = {}
) {
    // The request runs on IO. The list and adapter are touched only inside the Main block below,
    // where RecyclerView expects changes.
    val collection = request("/api/v1/collections/$key", Array<BookItemBean>::class.java) ?: return
    withContext(Dispatchers.Main) {
        books.clear()
        books.addAll(collection)
        adapter.notifyDataSetChanged()
        // Calls thumbnail and then detail with each seriesId, in collection order. loaded runs
        // once the loop has called them for every book.
        collection.forEach {
            thumbnail(it.seriesId)
            detail(it.seriesId)
        }
        loaded()
    }
}

/**
 * with(fragment) makes the fragment's lists, adapters and methods the receiver. The banner is the
 * only section that passes a loaded callback: it sets indicator 0 and starts auto-scroll.
 */
suspend fun loadBannerBooks(fragment: HomePageFragment) = with(fragment) {
    loadBooks("mw-mwwm-banner", bannerBooks, bannerAdapter, ::getSeriesThumbnail, ::getSeriesDetail) {
        updateIndicator(0)
        startBannerAutoScroll()
    }
}

suspend fun loadRecommendBooks(fragment: HomePageFragment) = with(fragment) {
    loadBooks(
        "mw-mwwm-recommend", recommendBooks, recommendBookAdapter,
        ::getRecommendSeriesThumbnail, ::getRecommendSeriesDetail
    )
}

suspend fun loadRomanceBooks(fragment: HomePageFragment) = with(fragment) {
    loadBooks("mw-mwwm-romance", romanceBooks, romanceBookAdapter, ::getRomanceThumbnail, ::getRomanceDetail)
}

suspend fun loadPassionBooks(fragment: HomePageFragment) = with(fragment) {
    loadBooks("mw-mwwm-passion", passionBooks, passionBookAdapter, ::getPassionThumbnail, ::getPassionDetail)
}

suspend fun loadCampusBooks(fragment: HomePageFragment) = with(fragment) {
    loadBooks("mw-mwwm-campus", campusBooks, campusBookAdapter, ::getCampusThumbnail, ::getCampusDetail)
}

/**
 * Called on Main: fetches the series on IO, then puts its detail into the matching books, keeping
 * their covers, and notifies [adapter].
 */
private suspend fun fetchDetail(seriesId: String, books: MutableList<BookItemBean>, adapter: RecyclerView.Adapter<*>) {
    val detail = request("/api/v1/series/$seriesId", BookItemBean::class.java) ?: return
    // Every book with this seriesId, duplicates included, is replaced by a copy of the detail
    // carrying the cover the list already held. A cover set earlier by the thumbnail step
    // therefore survives.
    books.replaceAll { if (it.seriesId == seriesId) detail.copy(coverUrl = it.coverUrl) else it }
    adapter.notifyDataSetChanged()
}

/**
 * Each fetch*Detail function binds one section's list and adapter to fetchDetail.
 */
suspend fun fetchSeriesDetail(seriesId: String, fragment: HomePageFragment) =
    fetchDetail(seriesId, fragment.bannerBooks, fragment.bannerAdapter)

suspend fun fetchRecommendSeriesDetail(seriesId: String, fragment: HomePageFragment) =
    fetchDetail(seriesId, fragment.recommendBooks, fragment.recommendBookAdapter)

suspend fun fetchRomanceDetail(seriesId: String, fragment: HomePageFragment) =
    fetchDetail(seriesId, fragment.romanceBooks, fragment.romanceBookAdapter)

suspend fun fetchPassionDetail(seriesId: String, fragment: HomePageFragment) =
    fetchDetail(seriesId, fragment.passionBooks, fragment.passionBookAdapter)

suspend fun fetchCampusDetail(seriesId: String, fragment: HomePageFragment) =
    fetchDetail(seriesId, fragment.campusBooks, fragment.campusBookAdapter)
