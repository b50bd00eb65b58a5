/*
 * Binds a mutable AnimeItem list to home-page ranking rows that switch between two layouts by
 * rank. Ranks 1 to 3 show layout1 with a Glide-loaded image and white rank text. Every other rank
 * hides the image, swaps to layout2 and uses the bg_main colour. The title and count views of both
 * layouts are filled on each bind, so whichever layout is visible has its data. updateData
 * replaces the list contents in place and redraws every row.
 */
package com.albevex.mwwm.homepage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.albevex.mwwm.R
import com.albevex.mwwm.databinding.ItemHomeCollectionBinding
import com.albevex.mwwm.homepage.bean.AnimeItem

class HomeCollectionAdapter(
    private val animeList: MutableList<AnimeItem>,
    private val onItemClick: (AnimeItem) -> Unit
) : RecyclerView.Adapter<HomeCollectionAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemHomeCollectionBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHomeCollectionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = animeList[position]
        val binding = holder.binding

        // 排名
        binding.tvRank.text = item.rank.toString()
        // Visibility is reset to the top-three state before the when. A recycled row may still
        // carry the GONE states that the else branch set for a lower rank.
        binding.layout1.visibility = View.VISIBLE
        binding.layout2.visibility = View.GONE
        binding.image.visibility = View.VISIBLE
        // 设置背景颜色
        when (item.rank) {
            1 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_1) // 金色
            2 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_2) // 银色
            3 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_3) // 铜色
            else ->{
                binding.tvRank.setBackgroundResource(R.drawable.bg_rank_normal) // 其他默认
                binding.layout1.visibility = View.GONE
                binding.layout2.visibility = View.VISIBLE
                binding.image.visibility = View.GONE
            }
        }

        // Ranks 1 to 3, as in the `when` above.
        if (item.rank in 1..3){
            binding.tvRank.setTextColor(holder.itemView.context.getColor(R.color.white))
            Glide.with(holder.itemView.context)
                .load(item.imageUrl)
                .into(binding.image)
        }else{
            binding.tvRank.setTextColor(holder.itemView.context.getColor(R.color.bg_main))
        }


        // 标题
        binding.tvTitle.text = item.title

        // 收藏人数
        binding.tvCollectionCount.text = "收藏: ${item.collectionCount}"
        binding.tvTitle1.text = item.title

        // 收藏人数
        binding.tvCollectionCount1.text = "收藏: ${item.collectionCount}"
        binding.root.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = animeList.size

    // 更新数据
    fun updateData(newList: List<AnimeItem>) {
        // The list is changed in place, so the adapter keeps the same list object the caller
        // passed in. notifyDataSetChanged then makes RecyclerView rebind all rows, because no
        // finer change is reported.
        animeList.clear()
        animeList.addAll(newList)
        notifyDataSetChanged()
    }
}
