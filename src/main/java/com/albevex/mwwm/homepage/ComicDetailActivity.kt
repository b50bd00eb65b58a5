/*
 * Takes a BookItemBean from the intent extra and fills the header views from it in initView.
 * initData then requests the series' chapters and lists them in a four-column grid. A chapter tap
 * requests that chapter's page image URLs and rebuilds the page column with one full-width image
 * per URL. Both requests run in lifecycleScope, and a failed one leaves the screen as it was.
 */
package com.albevex.mwwm.homepage

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.albevex.mwwm.R
import com.albevex.mwwm.base.EngineActivity
import com.albevex.mwwm.databinding.ActivityComicDetailBinding
import com.albevex.mwwm.homepage.adapter.ReaderChapterAdapter
import com.albevex.mwwm.homepage.bean.BookBean
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

/**
 * Shows one comic and its chapters; a chapter tap shows that chapter's pages below them. A series
 * the service doesn't know shows the book alone.
 */
class ComicDetailActivity : EngineActivity<ActivityComicDetailBinding>(R.layout.activity_comic_detail) {

    private lateinit var book: BookItemBean

    override fun initView() {
        // EngineActivity.onCreate calls initView before initData, so book is set before the
        // chapter request reads its seriesId.
        book = intent.getSerializableExtra(EXTRA_BOOK) as BookItemBean
        // An empty coverUrl falls back to the series' thumbnail endpoint.
        Glide.with(this).load(book.coverUrl.ifEmpty { seriesThumbnailUrl(book.seriesId) }).into(binding.ivCover)
        binding.tvTitle.text = book.title
        binding.tvAlias.text = book.alias
        binding.tvDescription.text = book.description
        binding.tvStatus.text = book.status
        binding.tvUpdate.text = book.updateInfo
        binding.rvChapters.layoutManager = GridLayoutManager(this, 4)
    }

    override fun initData() {
        lifecycleScope.launch {
            val chapters = request("/api/v1/series/${book.seriesId}/chapters", Array<BookBean>::class.java)
                ?: return@launch
            // The adapter is set only after the chapter list arrives; when the request fails the
            // grid keeps no adapter at all.
            binding.rvChapters.adapter = ReaderChapterAdapter(chapters.toList(), null) { showPages(it) }
        }
    }

    private fun showPages(chapter: BookBean) {
        lifecycleScope.launch {
            val pages = request("/api/v1/chapters/${chapter.id}/pages", Array<String>::class.java) ?: return@launch
            // Runs only after the new page list has arrived, and clears the old chapter's pages so
            // they do not stay above the new ones.
            binding.llPages.removeAllViews()
            pages.forEach { url ->
                val page = ImageView(this@ComicDetailActivity)
                // With adjustViewBounds and WRAP_CONTENT height, each page takes its image's
                // aspect ratio at full width.
                page.adjustViewBounds = true
                binding.llPages.addView(
                    page,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
                Glide.with(this@ComicDetailActivity).load(url).into(page)
            }
        }
    }

    companion object {
        private const val EXTRA_BOOK = "extra_book"

        fun start(context: Context, bean: BookItemBean) {
            context.startActivity(Intent(context, ComicDetailActivity::class.java).putExtra(EXTRA_BOOK, bean))
        }
    }
}
