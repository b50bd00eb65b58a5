/*
 * Binds a fixed AnimeItem list to top-collection cards in a RecyclerView, one card per element.
 * Each bind loads the cover with Glide and sets the rank text with a rank-based background. It
 * also shows the collection count in two formats and forwards clicks to onItemClick.
 */
package com.albevex.mwwm.homepage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.albevex.mwwm.R
import com.albevex.mwwm.databinding.ItemTopCollectionCardBinding
import com.albevex.mwwm.homepage.bean.AnimeItem

class HomeTopCollectionAdapter(
    private val items: List<AnimeItem>,
    private val onItemClick: (AnimeItem) -> Unit
) : RecyclerView.Adapter<HomeTopCollectionAdapter.ViewHolder>() {

    /**
     * Keeps the binding so that each bind reaches the card's views directly.
     */
    class ViewHolder(val binding: ItemTopCollectionCardBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemTopCollectionCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding

        // 封面
        Glide.with(binding.root)
            .load(item.imageUrl)
            .into(binding.ivCover)

        // 排名
        binding.tvRank.text = item.rank.toString()
        // Ranks 1 to 3 get their own backgrounds. Any other rank, including 0, uses
        // bg_rank_normal1, the same default the ranking list uses.
        when (item.rank) {
            1 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_1) // 金色
            2 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_2) // 银色
            3 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_3) // 铜色
            else -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_normal1) // 其他默认
        }


        // 收藏数以“万”显示
        binding.tvBadge.text = String.format("%.1f万", item.collectionCount / 10000.0)

        // 标题和副标题
        binding.tvTitle.text = item.title
        // The badge above shows collectionCount in 万 to one decimal in the default locale. For
        // example, 4500 shows "0.5万" there, while this line shows the raw "4500 人收藏".
        binding.tvSub.text = "${item.collectionCount} 人收藏"

        // 点击事件
        binding.root.setOnClickListener { onItemClick(item) }
    }

    /**
     * The count comes straight from the list passed in, which this adapter never modifies.
     */
    override fun getItemCount(): Int = items.size
}
