/*
 * Lists a book's chapters by number and highlights the one whose id matches selectedChapterId.
 * Clicking a row stores that id and redraws every row so the old highlight clears. It then calls
 * onChapterClick with that chapter.
 */
package com.albevex.mwwm.homepage.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.R
import com.albevex.mwwm.homepage.bean.BookBean

/**
 * 章节列表适配器
 * @param chapterList 章节列表
 * @param selectedChapterId 当前选中章节ID
 * @param onChapterClick 点击章节回调
 */
class ReaderChapterAdapter(
    private val chapterList: List<BookBean>,
    private var selectedChapterId: String?,
    private val onChapterClick: (BookBean) -> Unit
) : RecyclerView.Adapter<ReaderChapterAdapter.VH>() {

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_chapter_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chapter_reader, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = chapterList[position]
        holder.title.text = bean.number // 章节号

        // The match uses ==, so only rows whose id equals the stored id are highlighted, and if
        // several rows share that id, all of them are.
        val isSelected = bean.id == selectedChapterId
        holder.title.isSelected = isSelected
        holder.title.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#222222"))

        holder.itemView.setOnClickListener {
            selectedChapterId = bean.id // 记录当前点击章节
            // The full refresh is what clears the previous highlight, since the adapter does not
            // keep the position of that row.
            notifyDataSetChanged()
            onChapterClick(bean)
        }
    }

    override fun getItemCount(): Int = chapterList.size
}
