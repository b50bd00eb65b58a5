/*
 * RecyclerView adapter that inflates one item view per book, sets its name, loads its cover with
 * Glide and passes a row tap to onItemClick with that row's book. It reads the list at bind time,
 * so changes show once the owner notifies.
 */
package com.albevex.mwwm.homepage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.databinding.ItemBookBinding
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.bumptech.glide.Glide

/**
 * A grid of books, each with its cover and name. Holds the caller's list, which the loaders fill
 * before they notify.
 */
open class BookAdapter(
    private val books: List<BookItemBean>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<BookAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemBookBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBookBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val book = books[position]
        holder.binding.tvName.text = book.name
        Glide.with(holder.itemView.context).load(book.coverUrl).into(holder.binding.ivCover)
        /**
         * The listener is set again on every bind, so a recycled row reports the book it now
         * shows, not the one it was made for.
         */
        holder.itemView.setOnClickListener { onItemClick(book) }
    }

    override fun getItemCount(): Int = books.size
}
