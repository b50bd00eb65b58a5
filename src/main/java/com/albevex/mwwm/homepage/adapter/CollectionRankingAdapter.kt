/*
 * Shows a ranking list of AnimeItem rows in a RecyclerView, one row per list element.
 * onCreateViewHolder inflates a view-binding row, and onBindViewHolder fills it from the item at
 * that position. The rank badge and the blurb are both chosen by rank, and a row click passes the
 * bound item to onItemClick.
 */
package com.albevex.mwwm.homepage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.albevex.mwwm.R
import com.albevex.mwwm.databinding.ItemCollectionRankingBinding
import com.albevex.mwwm.homepage.bean.AnimeItem
import androidx.recyclerview.widget.RecyclerView

class CollectionRankingAdapter(
    private val animeList: List<AnimeItem>,
    private val onItemClick: (AnimeItem) -> Unit
) : RecyclerView.Adapter<CollectionRankingAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemCollectionRankingBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Passing false for attachToParent lets RecyclerView attach the row itself, while parent
         * still supplies the layout params.
         */
        val binding = ItemCollectionRankingBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = animeList[position]
        val binding = holder.binding

        // 排名
        binding.tvRank.text = item.rank.toString()

        // 设置背景颜色
        when (item.rank) {
            // Only ranks 1 to 3 get their own badges, and any other value, including zero or a
            // negative one, takes the default.
            1 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_1) // 金色
            2 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_2) // 银色
            3 -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_3) // 铜色
            else -> binding.tvRank.setBackgroundResource(R.drawable.bg_rank_normal1) // 其他默认
        }

        // 标题
        binding.tvTitle.text = item.title

        // 收藏人数
        binding.tvCollectionCount.text = "${item.collectionCount}人收藏"

        // 图片资源
        Glide.with(holder.itemView.context)
            .load(item.imageUrl)
            .into(binding.image)

        // 简介（按排名选取）
        val descriptions = mapOf(
            1 to "讲述了少女们为了成为顶级偶像,在\"Prism Show\"中通过唱歌、跳舞和滑冰展现梦想与友情的故事。",
            2 to "围绕中国传统美食展开,主角刘昕星为了成为特级厨师,带着母亲的遗物\"传说中的厨具\",与伙伴们一起游历",
            3 to "讲述了少女月岛希良梨为了追寻偶像的梦想,进入演艺界成为偶像的故事。她在过程中遇到了各种困难和挑",
            4 to "讲述了圣夜学园的日奈森亚梦与从自己愿望中诞生的守护甜心小兰、美琪、小丝一起,帮助他人寻找并唤醒",
            5 to "讲述了少女天野莓为了成为一名出色的糕点师,进入圣玛丽学园糕点制作系学习,与同学们一起努力,在各种",
            6 to "故事设定在1000年后的日本,人类拥有了超能力,但社会却建立在严格的规则和监视之下。主角们在成长过",
            7 to "《日常》是一部以轻松搞笑的日常校园生活为主题的动漫,没有复杂的剧情,主要讲述了一群性格各异的高中",
            8 to "以一只猫的视角,讲述了它与女主人之间平淡而温馨的生活故事。动漫通过细腻的情感描写,展现了人与动物",
            9 to "讲述了在一个人类和妖怪共存的小镇\"樱新镇\",四位拥有特殊能力的少年少女组成了\"町内会\",保护小镇的和",
            10 to "主角齐木楠雄是一位拥有各种超能力的高中生,他为了过上平凡的生活,一直努力隐藏自己的超能力。"
        )
        // The blurb is keyed by rank, not by position. Rank 4 gets the fourth text whichever item
        // holds it, and a rank outside 1 to 10 finds no entry, which yields an empty string.
        binding.tvDescription.text = descriptions[item.rank] ?: ""

        // Each bind replaces the listener, so a recycled row reports the item it currently shows.
        binding.root.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = animeList.size
}
