/*
 * Robolectric tests of AnimeDetailActivity opened with an AnimeItem in its intent extra. They
 * cover the details shown for a known and an unknown title, and the favourite button, which writes
 * to the app's CollectManager. open runs the activity through setup. text reads one view's text,
 * and texts reads the TextView children of a LinearLayout.
 */
package com.albevex.mwwm

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.albevex.mwwm.collect.CollectManager
import com.albevex.mwwm.homepage.AnimeDetailActivity
import com.albevex.mwwm.homepage.bean.AnimeItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnimeDetailActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val collectManager get() = CollectManager.getInstance(app)

    private fun open(anime: AnimeItem) = Robolectric.buildActivity(
        AnimeDetailActivity::class.java,
        Intent(app, AnimeDetailActivity::class.java).putExtra(AnimeDetailActivity.EXTRA_ANIME_ITEM, anime)
    ).setup()

    private fun AnimeDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AnimeDetailActivity.texts(id: Int) =
        findViewById<LinearLayout>(id).run { (0 until childCount).map { (getChildAt(it) as TextView).text.toString() } }

    @Test
    fun showsTheTitleAndTogglesItsFavourite() {
        // Removes any favourite saved for this title first, so the button starts uncollected
        // whatever an earlier run stored.
        collectManager.removeCollect("中华小当家")
        val controller = open(AnimeItem(2, "中华小当家", 9876))
        val detail = controller.get()
        assertEquals("4.6", detail.text(R.id.tv_rating))
        assertEquals(listOf("美食", "冒险", "励志", "友情"), detail.texts(R.id.ll_tags))
        assertEquals("1997年 已完结", detail.text(R.id.tv_year) + " " + detail.text(R.id.tv_status))
        assertEquals("导演: 奥脇雅晴", detail.text(R.id.tv_director))
        assertEquals(3, detail.texts(R.id.ll_cast).size)
        assertTrue(detail.text(R.id.tv_anime_description).startsWith("围绕中国传统美食"))
        assertEquals("收藏", detail.text(R.id.tv_collect_text))

        // The first click collects: a toast, the label change, and exactly one saved entry
        // carrying the year shown on the page.
        detail.binding.btnCollect.performClick()
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已收藏", detail.text(R.id.tv_collect_text))
        assertEquals("1997年", collectManager.getCollectList().single().year)

        // The second click removes the favourite again.
        detail.binding.btnCollect.performClick()
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast())
        assertFalse(collectManager.isCollected("中华小当家"))

        // The favourite is added outside the activity, then pause and resume check that the label
        // is read again on resume, not only at creation.
        collectManager.addCollect(AnimeItem(2, "中华小当家", 9876))
        controller.pause().resume()
        assertEquals("已收藏", detail.text(R.id.tv_collect_text))

        // The back icon finishes the activity.
        detail.binding.ivBack.performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun anUnknownTitleShowsTheFallbacks() {
        // A title with no known details shows a fallback in each field: rating, a single tag, year
        // and status, music, cast and description.
        val detail = open(AnimeItem(11, "无名动画", 1)).get()
        assertEquals("4.5", detail.text(R.id.tv_rating))
        assertEquals(listOf("动漫"), detail.texts(R.id.ll_tags))
        assertEquals("未知 未知", detail.text(R.id.tv_year) + " " + detail.text(R.id.tv_status))
        assertEquals("音乐: 未知", detail.text(R.id.tv_music))
        assertEquals(listOf("暂无"), detail.texts(R.id.ll_cast))
        assertEquals("暂无描述", detail.text(R.id.tv_anime_description))
    }
}
