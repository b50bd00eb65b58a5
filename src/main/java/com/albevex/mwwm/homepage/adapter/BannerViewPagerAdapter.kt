package com.albevex.mwwm.homepage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.databinding.ItemBannerBinding
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.bumptech.glide.Glide

/**
 * An endless banner: while books exist it has a page for every position the auto-scroll can reach,
 * and position % size picks the book, as HomePageFragment's onPageSelected expects.
 */
class BannerViewPagerAdapter(
    private val books: List<BookItemBean>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<BannerViewPagerAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemBannerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val book = books[position % books.size]
        holder.binding.tvName.text = book.name
        Glide.with(holder.itemView.context).load(book.coverUrl).into(holder.binding.ivCover)
        holder.itemView.setOnClickListener { onItemClick(book) }
    }

    override fun getItemCount(): Int = if (books.isEmpty()) 0 else Int.MAX_VALUE
}
