/*
 * Runs a two-tab chat screen that switches between two fixed sets of messages, recolouring the
 * tabs and swapping the background for the selected side. currentGender is the only selection
 * state; each tab click that changes it reruns the same three update methods. Each list keeps its
 * own isVisible flags, so bubbles revealed on one tab stay revealed after switching away and back.
 */
package com.albevex.mwwm.chat

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevex.mwwm.R
import com.albevex.mwwm.base.EngineFragment
import com.albevex.mwwm.databinding.FragmentChatBinding

class ChatFragment : EngineFragment<FragmentChatBinding>(R.layout.fragment_chat) {

    private lateinit var chatAdapter: ChatAdapter
    /**
     * Only "male" is tested for; every update method treats any other value as the female side.
     */
    private var currentGender = "male"

    private val maleMessages = mutableListOf(
        ChatMessage("师父赐的发带,束发\n也束江湖意气。", "male"),
        ChatMessage("扇面是山水,装文\n雅、唬人的利器。", "male"),
        ChatMessage("料子路上捡的,凑合\n穿,打架挡不住刀剑。", "male"),
        ChatMessage("邻家阿姐送的,算半\n个信物,保平安。", "male"),
        ChatMessage("经跑山路、追贼寇,\n沾的都是江湖故事。", "male"),
        ChatMessage("别薅!留了些年,头\n发长,情义也长。", "male"),
        ChatMessage("手?练剑磨出的\n茧子还在呢。", "male"),
        ChatMessage("剑叫逐月,砍恶人、\n护弱民,剑在人在。", "male"),
        ChatMessage("别捏!少侠要面子,留\n脸讨酒钱。", "male")
    )

    private val femaleMessages = mutableListOf(
        ChatMessage("这是魔法学院的入学礼, 戴错会被恶魔抓走哟。", "female"),
        ChatMessage("想变什么?星星、糖果... 不过,代价是陪我喝杯魔法茶!", "female"),
        ChatMessage("才不是恶魔翅膀! 是魔法飞行道具", "female"),
        ChatMessage("学院风标配!系歪了会被扣分,快帮我啾啾~", "female"),
        ChatMessage("新做的魔法袖, 藏着星星咒语", "female"),
        ChatMessage("装着魔法糖果和... 作业! 别告诉老师我带零食...", "female"),
        ChatMessage("魔法袜!走夜路会发光, 超---实用!", "female"),
        ChatMessage("里面是魔法课本... 和给你 准备的惊喜,猜猜看?", "female"),
        ChatMessage("增高3cm!魔法少 女也要悄悄长高。", "female")
    )

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Clears flags left from earlier toggles, because the message lists are fields and keep
        // their state between calls.
        maleMessages.forEach { it.isVisible = false }
        femaleMessages.forEach { it.isVisible = false }
        updateChatList()
        updateTabUI()
        updateBackground()
        binding.tabMale.setOnClickListener {
            // The guard skips all rebuilding when the already-selected tab is tapped again.
            if (currentGender != "male") {
                currentGender = "male"
                updateTabUI()
                updateChatList()
                updateBackground()
            }
        }
        binding.tabFemale.setOnClickListener {
            if (currentGender != "female") {
                currentGender = "female"
                updateTabUI()
                updateChatList()
                updateBackground()
            }
        }
    }

    private fun updateTabUI() {
        if (currentGender == "male") {
            (binding.tabMale.getChildAt(0) as TextView).apply {
                setTextColor(resources.getColor(R.color.bg_main, null))
                compoundDrawableTintList = resources.getColorStateList(R.color.bg_main, null)
            }
            (binding.tabFemale.getChildAt(0) as TextView).apply {
                setTextColor(resources.getColor(R.color.anime_text_tertiary, null))
                compoundDrawableTintList = resources.getColorStateList(R.color.anime_text_tertiary, null)
            }
        } else {
            (binding.tabFemale.getChildAt(0) as TextView).apply {
                setTextColor(resources.getColor(R.color.bg_woman, null))
                compoundDrawableTintList = resources.getColorStateList(R.color.bg_woman, null)
            }
            (binding.tabMale.getChildAt(0) as TextView).apply {
                setTextColor(resources.getColor(R.color.anime_text_tertiary, null))
                compoundDrawableTintList = resources.getColorStateList(R.color.anime_text_tertiary, null)
            }
        }
    }

    private fun updateChatList() {
        val messages = if (currentGender == "male") maleMessages else femaleMessages
        // A new adapter is built on every call over the live list for that side, so toggles change
        // the shared ChatMessage objects directly. The lambda reads chatAdapter at click time,
        // when it already refers to this newly attached adapter.
        chatAdapter = ChatAdapter(messages) { item, position ->
            item.isVisible = !item.isVisible
            chatAdapter.notifyItemChanged(position)
        }
        binding.recyclerView.adapter = chatAdapter
    }

    private fun updateBackground() {
        if (currentGender == "male") {
            binding.layout.setBackgroundResource(R.drawable.gradient_man)
            binding.ivBackground.setImageResource(R.mipmap.bg_man)
        } else {
            binding.layout.setBackgroundResource(R.drawable.gradient_woman)
            binding.ivBackground.setImageResource(R.mipmap.bg_woman)
        }
    }

    override fun initData() {

    }
}
