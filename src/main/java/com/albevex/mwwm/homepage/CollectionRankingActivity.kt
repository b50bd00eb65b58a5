/*
 * Started through start with a collection key in the intent, this screen lists that collection's
 * ranking. initData loads the ranking in a coroutine tied to the activity's lifecycle and only
 * then sets the adapter, so the list stays empty until the request returns. A missing key becomes
 * an empty string.
 */
package com.albevex.mwwm.homepage

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevex.mwwm.R
import com.albevex.mwwm.base.EngineActivity
import com.albevex.mwwm.databinding.ActivityCollectionRankingBinding
import com.albevex.mwwm.homepage.adapter.CollectionRankingAdapter
import kotlinx.coroutines.launch

/**
 * The ranking of one collection by collection count; a tap opens that anime's detail page.
 */
class CollectionRankingActivity :
    EngineActivity<ActivityCollectionRankingBinding>(R.layout.activity_collection_ranking) {

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        lifecycleScope.launch {
            val ranking = loadRanking(intent.getStringExtra(EXTRA_KEY).orEmpty())
            // Each row tap hands that row's AnimeItem to AnimeDetailActivity.
            binding.recyclerView.adapter = CollectionRankingAdapter(ranking) { anime ->
                AnimeDetailActivity.start(this@CollectionRankingActivity, anime)
            }
        }
    }

    companion object {
        private const val EXTRA_KEY = "extra_key"

        fun start(context: Context, key: String) {
            context.startActivity(Intent(context, CollectionRankingActivity::class.java).putExtra(EXTRA_KEY, key))
        }
    }
}
