/*
 * Robolectric tests of the home page and the screens it opens, run against comicService or against
 * servers that fail or stall. openHome sets SerialConfig.baseUrl, starts MainActivity and returns
 * the HomePageFragment in its container. loadedHome also waits until the banner, recommend and
 * campus books have covers and the ranking list holds ten rows. Taps are checked through the last
 * started intent, which startedActivity requires to name the expected class.
 */
package com.albevex.mwwm

import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.homepage.AnimeDetailActivity
import com.albevex.mwwm.homepage.CollectionRankingActivity
import com.albevex.mwwm.homepage.ComicDetailActivity
import com.albevex.mwwm.homepage.HomePageFragment
import com.albevex.mwwm.homepage.bean.AnimeItem
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.albevex.mwwm.splash.SerialConfig
import com.sun.net.httpserver.HttpServer
import comicservice.ComicService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    private fun openHome(baseUrl: String = comicService.baseUrl): HomePageFragment {
        // Must be set before the activity starts, because request reads SerialConfig.baseUrl on
        // every call and the home page starts loading once it is created.
        SerialConfig.baseUrl = baseUrl
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomePageFragment
    }

    private fun loadedHome() = openHome().also { home ->
        waitFor {
            // A non-empty coverUrl means the cover step has run as well as the collection load, so
            // later checks also see the covers.
            listOf(home.bannerBooks, home.recommendBooks, home.campusBooks).all { list -> list.any { it.coverUrl.isNotEmpty() } } &&
                home.binding.rvCollection.adapter!!.itemCount == 10
        }
    }

    /**
     * findViewHolderForAdapterPosition gives null until the row is laid out, which is why the
     * tests wait before each row lookup.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private inline fun <reified T> startedActivity() = startedIntent()!!.also {
        assertEquals(T::class.java.name, it.component!!.className)
    }

    private fun openedBook() = startedActivity<ComicDetailActivity>().getSerializableExtra("extra_book") as BookItemBean

    private fun openedAnime() = startedActivity<AnimeDetailActivity>().getParcelableExtra<AnimeItem>(AnimeDetailActivity.EXTRA_ANIME_ITEM)!!

    @Test
    fun bannerShowsIndicatorsAndAdvancesEveryThreeSeconds() {
        val home = loadedHome().binding
        val indicators = listOf(home.indicator1, home.indicator2, home.indicator3)
        // Once loaded, indicator 0 is at full alpha and the other two at half.
        assertEquals(listOf(1f, .5f, .5f), indicators.map { it.alpha })
        repeat(3) {
            val before = home.vpBanner.currentItem
            // Advancing the main looper clock by three seconds runs one auto-scroll step. The page
            // index grows by one, and the indicator at index % 3 becomes opaque.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(before + 1, home.vpBanner.currentItem)
            assertEquals(1f, indicators[home.vpBanner.currentItem % 3].alpha)
        }
        assertEquals(listOf(View.VISIBLE), indicators.map { it.visibility }.distinct())

        row(home.vpBanner.getChildAt(0) as RecyclerView, home.vpBanner.currentItem).performClick()
        // The tapped page's book is picked by index % 3, the same modulo the banner adapter uses
        // over its three books.
        assertEquals(listOf("101", "102", "103")[home.vpBanner.currentItem % 3], openedBook().seriesId)
    }

    @Test
    fun gridsFillFromTheirCollections() {
        val home = loadedHome()
        val grids = home.binding.run { listOf(rvRemBookList, rvRomance, rvPassionBookList, rvCampusBookList) }
        // Span counts of the recommend, romance, passion and campus grids, in that order.
        assertEquals(listOf(3, 2, 2, 2), grids.map { (it.layoutManager as GridLayoutManager).spanCount })
        waitFor { grids.all { it.findViewHolderForAdapterPosition(0) != null } }
        assertEquals(listOf("晚风便利店", "月光协奏", "剑与面包", "第七天台"), grids.map { text(row(it, 0), R.id.tv_name) })
        // The cover is the thumbnail URL built from seriesId 104 by seriesThumbnailUrl.
        assertEquals("${comicService.baseUrl}/api/v1/series/104/thumbnail", home.recommendBooks[0].coverUrl)
        assertEquals(6, home.recommendBooks.size)

        row(home.binding.rvRomance, 1).performClick()
        assertEquals("樱树下的约定", openedBook().title)
    }

    @Test
    fun moreLinksOpenTheRankingOfTheirWholeCollection() {
        val home = loadedHome().binding
        val opened = listOf(home.tvPassionMore to "passion", home.tvCampusMore to "campus", home.tvRomanceMore to "romance")
            .map { (link, key) ->
                link.performClick()
                // Two taps in a row: only the first starts the ranking, whose key is the section's
                // key with -all appended.
                link.performClick()
                val intent = startedActivity<CollectionRankingActivity>()
                assertEquals("mw-mwwm-$key-all", intent.getStringExtra("extra_key"))
                // The second tap came within the throttle interval.
                assertNull(startedIntent())
                intent
            }

        // The last intent, the romance one, starts the ranking activity directly.
        val ranking = Robolectric.buildActivity(CollectionRankingActivity::class.java, opened.last()).setup().get().binding.recyclerView
        waitFor { ranking.findViewHolderForAdapterPosition(2) != null }
        assertEquals(6, ranking.adapter!!.itemCount)
        // Ranks count from 1 in descending collection count, as loadRanking numbers them.
        assertEquals(listOf("1", "2", "3"), (0..2).map { text(row(ranking, it), R.id.tv_rank) })
        assertEquals(listOf("美妙旋律", "偶像宣言", "她和她的猫"), (0..2).map { text(row(ranking, it), R.id.tv_title) })
        assertEquals("8532人收藏", text(row(ranking, 1), R.id.tv_collection_count))
        assertTrue(text(row(ranking, 0), R.id.tv_description).startsWith("讲述了少女们"))

        row(ranking, 1).performClick()
        val anime = openedAnime()
        // The row passes its seriesId 203 as the numeric id, together with that series' thumbnail
        // URL.
        assertEquals(AnimeItem(2, "偶像宣言", 8532, "${comicService.baseUrl}/api/v1/series/203/thumbnail", 203, 38), anime)
        // The intent carries it as a parcel.
        val parcel = Parcel.obtain().apply { anime.writeToParcel(this, 0); setDataPosition(0) }
        // An equal item after the round trip shows that writeToParcel and createFromParcel keep
        // the same field order.
        assertEquals(anime, AnimeItem.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun rankingSectionShowsTopThreeAndTheWholeRanking() {
        val home = loadedHome().binding
        waitFor { home.rvTopCollection.findViewHolderForAdapterPosition(2) != null && home.rvCollection.findViewHolderForAdapterPosition(9) != null }
        val top = (0..2).map { row(home.rvTopCollection, it) }
        assertEquals(listOf("美妙旋律", "中华小当家", "偶像宣言"), top.map { text(it, R.id.tv_title) })
        assertEquals(listOf("1", "2", "3"), top.map { text(it, R.id.tv_rank) })
        // 10164 / 10000 = 1.0164, shown as 1.0 with the unit.
        assertEquals("1.0万", text(top[0], R.id.tv_badge))
        assertEquals("10164 人收藏", text(top[0], R.id.tv_sub))

        assertEquals(10, home.rvCollection.adapter!!.itemCount)
        val third = row(home.rvCollection, 2)
        val fourth = row(home.rvCollection, 3)
        // Position 2 shows layout1 and position 3 shows layout2 without the image, so the top
        // styling ends after the third rank.
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.layout1).visibility)
        assertEquals(View.VISIBLE, fourth.findViewById<View>(R.id.layout2).visibility)
        assertEquals(View.GONE, fourth.findViewById<View>(R.id.image).visibility)
        assertEquals("守护甜心", text(fourth, R.id.tv_title1))
    }

    @Test
    fun rankingTapUnlocksTheAnimeThroughTheRewardAd() {
        val home = loadedHome().binding
        waitFor { home.rvCollection.findViewHolderForAdapterPosition(4) != null }
        // A ranking tap first shows a dialog. Cancel closes it and starts no activity.
        row(home.rvTopCollection, 1).performClick()
        val cancelled = ShadowDialog.getLatestDialog()
        assertEquals("观看激励视频解锁此动漫", cancelled.findViewById<TextView>(R.id.tv_content).text)
        cancelled.findViewById<View>(R.id.cancel).performClick()
        assertFalse(cancelled.isShowing)
        assertNull(startedIntent())

        row(home.rvCollection, 4).performClick()
        val confirmed = ShadowDialog.getLatestDialog()
        // Confirming leads to the detail page of the anime in the tapped row (position 4).
        confirmed.findViewById<View>(R.id.ok).performClick()
        assertFalse(confirmed.isShowing)
        assertEquals("梦色糕点师", openedAnime().title)
    }

    @Test
    fun comicDetailListsChaptersAndShowsTheTappedOnesPages() {
        val home = loadedHome()
        waitFor { home.binding.rvRemBookList.findViewHolderForAdapterPosition(0) != null }
        // Banner position 0 opens ComicDetailActivity with that book.
        row(home.binding.vpBanner.getChildAt(0) as RecyclerView, 0).performClick()
        val detail = Robolectric.buildActivity(ComicDetailActivity::class.java, startedIntent()).setup().get().binding
        assertEquals("星河邮差", detail.tvTitle.text)
        waitFor { detail.rvChapters.findViewHolderForAdapterPosition(2) != null }
        val chapters = (0..2).map { row(detail.rvChapters, it) }
        assertEquals(listOf("第1话", "第2话", "第3话"), chapters.map { text(it, R.id.tv_chapter_title) })

        chapters[1].performClick()
        // The second chapter has two pages. The next wait checks that only the tapped chapter's
        // title is marked selected.
        waitFor { detail.llPages.childCount == 2 }
        waitFor { (0..2).map { row(detail.rvChapters, it).findViewById<View>(R.id.tv_chapter_title).isSelected } == listOf(false, true, false) }
    }

    @Test
    fun leavingTheHomePageStopsItsLoaders() {
        // Holds every request until the home page is gone, then answers it from the comic service.
        val gate = CountDownLatch(1)
        // Port 0 lets the system pick a free port. The handler blocks on gate, then forwards the
        // request path to comicService and relays the body.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                gate.await()
                val body = URL(comicService.baseUrl + exchange.requestURI).readBytes()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        SerialConfig.baseUrl = "http://127.0.0.1:${slow.address.port}"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = main.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as HomePageFragment
        // The activity is destroyed while every request is held. The gate opens only afterwards,
        // so the answers arrive after the fragment's lifecycle has ended.
        main.destroy()
        gate.countDown()
        repeat(50) { idle(); Thread.sleep(20) }
        slow.stop(0)
        // The lists being empty shows that answers arriving after destruction were not written
        // into the fragment.
        assertTrue(home.bannerBooks.isEmpty() && home.recommendBooks.isEmpty() && home.campusBooks.isEmpty())
    }

    @Test
    fun unknownSeriesOrAServiceThatIsDownShowPagesWithoutData() {
        // Starting and then stopping a service gives a base URL that nothing answers on, so every
        // request fails.
        val down = ComicService().start().let { service -> service.baseUrl.also { service.stop() } }
        val home = openHome(down)
        repeat(20) { idle(); Thread.sleep(20) }
        assertTrue(home.bannerBooks.isEmpty() && home.recommendBooks.isEmpty())
        // With every request failing, the ranking list has no rows.
        assertEquals(0, home.binding.rvCollection.adapter!!.itemCount)

        for (baseUrl in listOf(down, comicService.baseUrl)) {
            SerialConfig.baseUrl = baseUrl
            // Series 999 is tried on the stopped service and on the live one. The title comes from
            // the intent either way, and no chapter adapter is set because request returns null in
            // both cases.
            ComicDetailActivity.start(home.requireActivity(), BookItemBean("999", "无名漫画"))
            val detail = Robolectric.buildActivity(ComicDetailActivity::class.java, startedIntent()).setup().get().binding
            repeat(20) { idle(); Thread.sleep(20) }
            assertEquals("无名漫画", detail.tvTitle.text)
            assertNull(detail.rvChapters.adapter)
        }
    }
}
