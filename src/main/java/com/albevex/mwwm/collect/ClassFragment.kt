/*
 * Shows the user's saved favourites, reloading them from CollectManager in initData and again on
 * every onResume, so the screen reflects changes made elsewhere. Each reload either hides the list
 * and shows the empty layout, or installs a fresh CollectAdapter over the new snapshot. Tapping a
 * row converts the stored CollectItem into a BookItemBean and opens ComicDetailActivity. The
 * go-home button is forwarded to the host activity through the FragmentSwitchListener captured in
 * onAttach. A feed ad is requested only when SerialConfig.adFlag is 1.
 */
package com.albevex.mwwm.collect

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevex.mwwm.R
import com.albevex.mwwm.ad.AdUtil
import com.albevex.mwwm.base.EngineFragment
import com.albevex.mwwm.databinding.FragmentClassBinding
import com.albevex.mwwm.homepage.ComicDetailActivity
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.albevex.mwwm.splash.SerialConfig

class ClassFragment : EngineFragment<FragmentClassBinding>(R.layout.fragment_class) {

    /**
     * Assigned in initView, and loadCollectData reads it, so initView must run before initData or
     * onResume trigger a reload.
     */
    private lateinit var collectManager: CollectManager
    private var collectList: List<CollectItem> = emptyList()

    /**
     * Stays null when the host activity does not implement the interface, and then the go-home
     * button does nothing.
     */
    private var fragmentSwitchListener: FragmentSwitchListener? = null

    override fun initView() {
        collectManager = CollectManager.getInstance(requireContext())

        // 按钮跳转到首页
        binding.btnGoHome.setOnClickListener {
            fragmentSwitchListener?.switchToHomePage()
        }
        // 收藏页面广告
        if(SerialConfig.adFlag==1)
        AdUtil.requestFeedsAd(requireActivity(),binding.feedContainer)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 确保Activity实现了切换接口
        if (context is FragmentSwitchListener) {
            fragmentSwitchListener = context
        }
    }
    override fun initData() {
        loadCollectData()
    }

    private fun loadCollectData() {
        // Each call reads and parses the stored JSON again rather than reusing the earlier list.
        collectList = collectManager.getCollectList()
        updateUI()
    }

    override fun onResume() {
        super.onResume()
        // 每次从后台返回时刷新数据
        loadCollectData()
    }




    private fun updateUI() {
        if (collectList.isEmpty()) {
            // 显示空布局
            binding.recyclerView.visibility = View.GONE
            binding.emptyLayout.visibility = View.VISIBLE
        } else {
            // 显示列表
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE

            // A new layout manager and adapter are set on every refresh, so no notify calls are
            // needed to show the current snapshot.
            binding.recyclerView.layoutManager = LinearLayoutManager(context)
            binding.recyclerView.adapter = CollectAdapter(collectList) { item ->
                onCollectItemClick(item)
            }
        }
    }

    /**
     * If seriesId is null or empty, the numeric id is used as text, so an item with id 42 opens
     * with seriesId "42"; the title also fills alias, and missing text fields become empty
     * strings.
     */
    private fun onCollectItemClick(item: CollectItem) {
        // 点击收藏项的处理逻辑，如跳转到详情页
        val bean = BookItemBean(
            seriesId = item.seriesId?.takeIf { it.isNotEmpty() } ?: item.id.toString(),
            title = item.title ?: "",
            alias = item.title ?: "",
            description = item.description ?: "",
            coverUrl = item.coverUrl ?: "",
            status = item.status ?: "",
            updateInfo = item.updateInfo ?: "",
            detailUrl = "",
            sourceType = ""
        )
        ComicDetailActivity.start(requireContext(), bean)
    }

}
