/*
 * Shows a fixed list of ChatMessage items as bubbles in a RecyclerView. Each tap is reported back
 * to the caller with the tapped item and its bound position. Any state change is left to that
 * callback.
 */
package com.albevex.mwwm.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.albevex.mwwm.databinding.ItemChatBubbleBinding

class ChatAdapter(
    private val list: List<ChatMessage>,
    private val onItemClick: (ChatMessage, Int) -> Unit
) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemChatBubbleBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemChatBubbleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.tvMessage.text = item.message
        // INVISIBLE rather than GONE keeps a hidden bubble's space, so rows do not shift when a
        // message is toggled.
        holder.binding.containerLayout.visibility = if (item.isVisible) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            onItemClick(item, position)
        }
    }

    override fun getItemCount(): Int = list.size
}
