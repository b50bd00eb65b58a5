/*
 * Robolectric tests that drive MainActivity through its bottom tabs and check what each page
 * shows: the home page as the first page, the chat list's tap-to-reveal bubbles kept separately
 * per gender tab, the favourites list and its detail link, and the feed ad placeholder. setUp must
 * run its steps in order: point SerialConfig at the local comic service, turn ads on, empty the
 * favourites, then build the activity. Every click is followed by idle() so that fragment
 * transactions and layout finish before any view is read.
 */
package com.albevex.mwwm

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.albevex.mwwm.chat.ChatFragment
import com.albevex.mwwm.collect.ClassFragment
import com.albevex.mwwm.collect.CollectManager
import com.albevex.mwwm.homepage.ComicDetailActivity
import com.albevex.mwwm.homepage.HomePageFragment
import com.albevex.mwwm.homepage.bean.AnimeItem
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.albevex.mwwm.splash.SerialConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit 4 makes a new instance of this class for each test, so each test builds its own
     * activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()
    private val collectManager get() = CollectManager.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // Set before controller.setup() so that anything the activity reads while it is created
        // already sees the local service and the ad flag; comicService starts lazily, once per
        // run.
        SerialConfig.baseUrl = comicService.baseUrl
        SerialConfig.adFlag = 1
        // Clears favourites left by an earlier test, so the collect tab opens on its empty layout;
        // a favourite with a null title would throw here.
        collectManager.getCollectList().forEach { collectManager.removeCollect(it.title!!) }
        controller.setup()
        idle()
    }

    private fun page(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Clicks the tab and idles so the fragment transaction commits before the container is read.
     */
    private fun tab(id: Int): Fragment? {
        activity.findViewById<View>(id).performClick()
        idle()
        return page()
    }

    @Test
    fun startsOnHomeAndSwitchesTabs() {
        assertTrue(page() is HomePageFragment)
        assertTrue(tab(R.id.tab_collect) is ClassFragment)
        assertTrue(tab(R.id.tab_chat) is ChatFragment)
        assertTrue(tab(R.id.tab_home) is HomePageFragment)
    }

    @Test
    fun chatRevealsBubblesAndEachListKeepsItsOwn() {
        val chat = (tab(R.id.tab_chat) as ChatFragment).binding
        // Works only for rows that are laid out; a row off screen has no view holder, and the !!
        // throws.
        fun row(i: Int) = chat.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView
        fun shown(i: Int) = row(i).findViewById<View>(R.id.container_layout).visibility == View.VISIBLE
        fun tap(i: Int) = row(i).performClick().also { idle() }
        // Expects each gender tab to be a ViewGroup whose first child is the label TextView.
        fun colour(tab: View) = ((tab as android.view.ViewGroup).getChildAt(0) as TextView).currentTextColor

        assertFalse(shown(0))
        tap(0)
        assertTrue(shown(0))
        tap(1)
        // A second tap on the same row hides its bubble again, so a tap toggles it.
        tap(1)
        assertFalse(shown(1))
        val maleText = row(0).findViewById<TextView>(R.id.tv_message).text

        chat.tabFemale.performClick()
        idle()
        // The female list has its own messages, and its first bubble is hidden even though the
        // male one was revealed.
        assertNotEquals(maleText, row(0).findViewById<TextView>(R.id.tv_message).text)
        assertFalse(shown(0))
        assertEquals(activity.getColor(R.color.bg_woman), colour(chat.tabFemale))
        assertEquals(activity.getColor(R.color.anime_text_tertiary), colour(chat.tabMale))

        chat.tabMale.performClick()
        idle()
        // Back on the male list, row 0 is still revealed, so each list keeps its own revealed
        // state.
        assertTrue(shown(0))
        assertEquals(activity.getColor(R.color.bg_main), colour(chat.tabMale))
    }

    @Test
    fun favouritesListNewestFirstAndOpenTheComic() {
        val empty = (tab(R.id.tab_collect) as ClassFragment).binding
        assertEquals(View.VISIBLE, empty.emptyLayout.visibility)
        empty.btnGoHome.performClick()
        idle()
        assertTrue(page() is HomePageFragment)

        // 日常 is added before 犬夜叉, so the expected order 犬夜叉, 日常 shows the newest favourite first.
        collectManager.addCollect(AnimeItem(7, "日常", 4500, id = 207), "校园日常", "2011年", "已完结")
        collectManager.addCollect(AnimeItem(2, "犬夜叉", 3000, episodeCount = 167), "战国奇幻", "2000年", "已完结")
        val list = (tab(R.id.tab_collect) as ClassFragment).binding.recyclerView
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("犬夜叉", "日常"), (0..1).map { text(it, R.id.tv_title) })
        // episodeCount 167 is rendered as "更新至 167 集".
        assertEquals("更新至 167 集", text(0, R.id.tv_update))
        assertEquals("2011年", text(1, R.id.tv_year))
        assertTrue(text(1, R.id.tv_collect_time).matches(Regex("收藏时间：\\d{4}-\\d{2}-\\d{2}")))

        row(1).performClick()
        val opened = startedIntent()!!
        assertEquals(ComicDetailActivity::class.java.name, opened.component!!.className)
        // Row 1 is 日常, added with id 207, and it reaches the detail screen as the string seriesId
        // "207".
        assertEquals("207", (opened.getSerializableExtra("extra_book") as BookItemBean).seriesId)

        collectManager.removeCollect("犬夜叉")
        // Pausing and resuming makes the page reload its list: one favourite is left after the
        // removal.
        controller.pause().resume()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun feedAdPlaceholderFollowsAdFlag() {
        // Counts the placeholder views that the page put into its feed container.
        fun ads(fragment: Fragment?) = fragment!!.requireView().findViewById<android.view.ViewGroup>(R.id.feed_container).childCount
        assertEquals(1, ads(page()))
        assertEquals(1, ads(tab(R.id.tab_collect)))
        SerialConfig.adFlag = 0
        // With the flag at 0, switching to home and then to collect leaves both feed containers
        // empty, so the pages read the flag when they are shown again.
        assertEquals(0, ads(tab(R.id.tab_home)))
        assertEquals(0, ads(tab(R.id.tab_collect)))
    }
}
