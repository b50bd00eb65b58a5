/*
 * Binds a fixed list of CollectItem entries to item_collect rows, loads each cover with Glide and
 * passes row taps to the supplied callback. The adapter has no way to change its list, so the
 * fragment replaces the whole adapter to refresh.
 */
package com.albevex.mwwm.collect

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.albevex.mwwm.databinding.ItemCollectBinding

class CollectAdapter(
    private val list: List<CollectItem>,
    private val onItemClick: (CollectItem) -> Unit
) : RecyclerView.Adapter<CollectAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemCollectBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCollectBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]

        holder.binding.tvTitle.text = item.title
        holder.binding.tvDescription.text = item.description
        holder.binding.tvYear.text = item.year
        holder.binding.tvStatus.text = item.status
        // An item saved without a collect time shows the label alone.
        holder.binding.tvCollectTime.text = "收藏时间：${item.collectTime.orEmpty()}"

        // 更新提示text
        holder.binding.tvUpdate.text =
            if (item.updateInfo.isNullOrBlank()){
                // When updateInfo is blank, the row falls back to the episode count: 12 gives "更新至
                // 12 集", and 0 gives "更新中".
                if (item.episodeCount > 0) "更新至 ${item.episodeCount} 集" else "更新中"
            }
            else item.updateInfo

        // 图片加载
        Glide.with(holder.itemView.context)
            .load(item.coverUrl)
            .into(holder.binding.ivCover)

        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = list.size
}
