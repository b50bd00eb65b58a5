/*
 * Robolectric tests that bind one row of a home or favourites adapter and check the text and
 * styling it shows. bind creates a holder against a plain FrameLayout parent, binds the given
 * position and returns the row view.
 */
package com.albevex.mwwm

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.collect.CollectAdapter
import com.albevex.mwwm.collect.CollectItem
import com.albevex.mwwm.homepage.adapter.HomeCollectionAdapter
import com.albevex.mwwm.homepage.adapter.HomeTopCollectionAdapter
import com.albevex.mwwm.homepage.bean.AnimeItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterSlipsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int = 0): View =
        adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, position) }.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun topCardBadgeCountsInTenThousands() {
        val card = bind(HomeTopCollectionAdapter(listOf(AnimeItem(1, "美妙旋律", 15000))) {})
        // 15000 / 10000 = 1.5, shown with one decimal and the ten-thousand unit.
        assertEquals("1.5万", card.text(R.id.tv_badge))
    }

    @Test
    fun homeRankingStylesOnlyRanksOneToThreeAsTheTop() {
        // The first item has rank 1 and the second rank 0. Position 0 therefore gets the top
        // styling (image visible, white rank text) and position 1 the plain one.
        val adapter = HomeCollectionAdapter(mutableListOf(AnimeItem(1, "美妙旋律", 3), AnimeItem(0, "日常", 1))) {}
        val (top, other) = (0..1).map { bind(adapter, it) }
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.image).visibility)
        assertEquals(app.getColor(R.color.white), top.findViewById<TextView>(R.id.tv_rank).currentTextColor)
        assertEquals(View.GONE, other.findViewById<View>(R.id.image).visibility)
        assertEquals(app.getColor(R.color.bg_main), other.findViewById<TextView>(R.id.tv_rank).currentTextColor)
    }

    @Test
    fun favouriteWithoutCollectTimeOrUpdateInfo() {
        // With a null collect time and null update info, the time label keeps only its prefix and
        // the update label shows its default text.
        val row = bind(CollectAdapter(listOf(CollectItem("日常", null, null, null))) {})
        assertEquals("收藏时间：", row.text(R.id.tv_collect_time))
        assertEquals("更新中", row.text(R.id.tv_update))
    }
}
