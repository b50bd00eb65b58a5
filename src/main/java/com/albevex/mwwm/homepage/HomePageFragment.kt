/*
 * Builds a home screen from a banner pager with dot indicators and auto-scroll, a recommendation
 * grid, three category grids and a collection ranking, each backed by a mutable list and an
 * adapter. initView creates the adapters and starts the banner and recommendation loads, and
 * initData starts the category and ranking loads. Each load runs in
 * viewLifecycleOwner.lifecycleScope and hands this fragment to a loader function. The internal
 * methods then write cover URLs into the shared lists and refresh the matching adapter, so the
 * lateinit adapters must be assigned before any of them run. Tapping a ranking entry opens a
 * dialog that can request a reward ad for that entry.
 */
package com.albevex.mwwm.homepage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.albevex.mwwm.R
import com.albevex.mwwm.ad.AdUtil
import com.albevex.mwwm.base.EngineFragment
import com.albevex.mwwm.base.throttleClick
import com.albevex.mwwm.databinding.FragmentHomepageBinding
import com.albevex.mwwm.dial.CustomDialog
import com.albevex.mwwm.homepage.adapter.BannerViewPagerAdapter
import com.albevex.mwwm.homepage.adapter.BookAdapter
import com.albevex.mwwm.homepage.adapter.HomeCollectionAdapter
import com.albevex.mwwm.homepage.adapter.HomeTopCollectionAdapter
import com.albevex.mwwm.homepage.adapter.RecommendBookAdapter
import com.albevex.mwwm.homepage.bean.AnimeItem
import com.albevex.mwwm.homepage.bean.BookItemBean
import com.albevex.mwwm.splash.SerialConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomePageFragment : EngineFragment<FragmentHomepageBinding>(R.layout.fragment_homepage) {

    /**
     * Banner data, passed to BannerViewPagerAdapter; changes made here reach the pager only after
     * bannerAdapter.notifyDataSetChanged.
     */
    internal val bannerBooks = mutableListOf<BookItemBean>()
    internal lateinit var bannerAdapter: BannerViewPagerAdapter
    /**
     * Auto-scroll loop started by startBannerAutoScroll; cancelled and cleared by
     * stopBannerAutoScroll.
     */
    private var bannerJob: Job? = null
    /**
     * Pager position reduced modulo the banner count, e.g. position 7 with 3 books gives 1; used
     * to pick the highlighted indicator dot.
     */
    private var currentBannerIndex = 0

    internal val recommendBooks = mutableListOf<BookItemBean>()
    internal lateinit var recommendBookAdapter: RecommendBookAdapter

    internal val romanceBooks = mutableListOf<BookItemBean>()
    internal lateinit var romanceBookAdapter: BookAdapter

    internal val passionBooks = mutableListOf<BookItemBean>()
    internal lateinit var passionBookAdapter: BookAdapter

    internal val campusBooks = mutableListOf<BookItemBean>()
    internal lateinit var campusBookAdapter: BookAdapter

    /**
     * Holds at most the first three ranking entries, filled by getCollectionRanking.
     */
    private val topCollection = mutableListOf<AnimeItem>()
    private lateinit var topCollectionAdapter: HomeTopCollectionAdapter
    private lateinit var collectionAdapter: HomeCollectionAdapter

    /**
     * Adapters are assigned here, before the loads they depend on are started, because the update
     * methods and getCollectionRanking call into them.
     */
    override fun initView() {
        initBanner()
        recommendBookAdapter = RecommendBookAdapter(recommendBooks) { book ->
            Log.d("HomePageFragment", "点击了推荐书籍: ${book.name}")
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.rvRemBookList.apply {
            // Three columns for recommendations; the category grids below use two.
            layoutManager = GridLayoutManager(context, 3)
            adapter = recommendBookAdapter
            addItemDecoration(SpacingDecoration(this))
        }
        getRecommendData()

        // Each "more" link passes its own key string to CollectionRankingActivity.start.
        binding.tvRomanceMore.throttleClick {
            CollectionRankingActivity.start(requireContext(),"mw-mwwm-romance-all")
        }
        binding.tvCampusMore.throttleClick {
            CollectionRankingActivity.start(requireContext(),"mw-mwwm-campus-all")
        }
        binding.tvPassionMore.throttleClick{
            CollectionRankingActivity.start(requireContext(),"mw-mwwm-passion-all")
        }
        // Clicks in every book grid open ComicDetailActivity with the tapped book.
        romanceBookAdapter = BookAdapter(romanceBooks) { book ->
            Log.d("RomanceFragment", "点击了言情书籍: ${book.name}")
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.rvRomance.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = romanceBookAdapter
            addItemDecoration(SpacingDecoration(this))
        }

        passionBookAdapter = BookAdapter(passionBooks) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.rvPassionBookList.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = passionBookAdapter
            addItemDecoration(SpacingDecoration(this))
        }

        campusBookAdapter = BookAdapter(campusBooks) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.rvCampusBookList.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = campusBookAdapter
            addItemDecoration(SpacingDecoration(this))
        }

        // The collection ranking: the top three as cards, then the whole ranking. A tap offers the
        // reward unlock.
        topCollectionAdapter = HomeTopCollectionAdapter(topCollection) { showPop(it) }
        binding.rvTopCollection.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = topCollectionAdapter
        }
        // Starts empty; the full ranking arrives later through updateData.
        collectionAdapter = HomeCollectionAdapter(mutableListOf()) { showPop(it) }
        binding.rvCollection.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = collectionAdapter
        }

        // The feed ad is requested into feedContainer only when SerialConfig.adFlag equals 1.
        if (SerialConfig.adFlag==1){
            AdUtil.requestFeedsAd(requireActivity(), binding.feedContainer)
        }
    }

    /**
     * Starts the three category loads and the ranking load; banner and recommendation loads were
     * already started in initView.
     */
    override fun initData() {

        getRomanceData()
        getPassionData()
        getCampusData()
        getCollectionRanking()
    }

    /**
     * Fetches the ranking once and splits it between the two adapters.
     */
    private fun getCollectionRanking() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Not wrapped in withContext, so loadRanking is called on the lifecycleScope
            // dispatcher and its result is applied there.
            val ranking = loadRanking("mw-mwwm-ranking")
            topCollection.clear()
            // take(3) copes with short lists: a two-entry ranking fills two cards, and an empty
            // one leaves topCollection empty.
            topCollection.addAll(ranking.take(3))
            topCollectionAdapter.notifyDataSetChanged()
            // The full ranking, including the three already shown as cards, goes to the list
            // adapter.
            collectionAdapter.updateData(ranking)
        }
    }

    private fun initBanner() {
        // 初始化banner adapter
        bannerAdapter = BannerViewPagerAdapter(bannerBooks) { book ->
            Log.d("HomePageFragment", "点击了轮播图: ${book.name}")
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.vpBanner.adapter = bannerAdapter

        // 设置页面切换监听
        binding.vpBanner.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (bannerBooks.isNotEmpty()) {
                    // The isNotEmpty check keeps the modulo from dividing by zero when the pager
                    // reports a page before any banner book is loaded.
                    currentBannerIndex = position % bannerBooks.size
                    updateIndicator(currentBannerIndex)
                }
            }
        })
        // 开始加载数据
        getBannerData()
    }



    /**
     * The launch is bound to the view lifecycle, so the IO work is cancelled when the view is
     * destroyed.
     */
    private fun getBannerData() {
        // 使用协程加载数据
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadBannerBooks(this@HomePageFragment)
            }
        }
    }

    /**
     * Builds the URL with seriesThumbnailUrl and sets it on every banner book whose id equals
     * seriesId. An id with no match changes nothing and triggers no refresh. Because it notifies a
     * RecyclerView adapter, it has to be called on the main thread.
     */
    internal fun getSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = seriesThumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置封面URL: $thumbnailUrl for seriesId: $seriesId")
        
        // 更新书籍对象的coverUrl
        bannerBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 重新加载当前页面
                bannerAdapter.notifyDataSetChanged()
            }
        }
        
    }

    /**
     * Runs fetchSeriesDetail in the view lifecycle scope and passes the fragment so that the
     * result can be written back through the internal methods.
     */
    internal fun getSeriesDetail(seriesId: String) {
        // 使用协程加载数据
        viewLifecycleOwner.lifecycleScope.launch {
            fetchSeriesDetail(seriesId, this@HomePageFragment)
        }
    }

    private fun getRecommendData() {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadRecommendBooks(this@HomePageFragment)
            }
        }
    }

    /**
     * Same as getSeriesThumbnail but for recommendBooks and recommendBookAdapter.
     */
    internal fun getRecommendSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = seriesThumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")
        
        // 更新书籍对象的coverUrl
        recommendBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 重新加载当前页面
                recommendBookAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Recommendation counterpart of getSeriesDetail.
     */
    internal fun getRecommendSeriesDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            fetchRecommendSeriesDetail(seriesId, this@HomePageFragment)
        }
    }

    // 更新指示器显示
    internal fun updateIndicator(index: Int) {
        // Only three dots exist. With two books the third dot is hidden, and an index of 3 or more
        // leaves every visible dot unselected.
        val indicators = listOf(
            binding.indicator1,
            binding.indicator2,
            binding.indicator3
        )
        
        indicators.forEachIndexed { i, view ->
            // 根据实际拿到的数据个数决定是否显示指示器
            if (i < bannerBooks.size) {
                view.visibility = View.VISIBLE
                // The selected dot gets the highlighted drawable at full opacity; the others stay
                // white at half opacity.
                if (i == index) {
                    // 当前选中的指示器
                    view.setBackgroundResource(R.drawable.circle_7d_r7)
                    view.alpha = 1.0f
                } else {
                    // 未选中的指示器
                    view.setBackgroundResource(R.drawable.circle_white_r7)
                    view.alpha = 0.5f
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    // 启动自动轮播
    internal fun startBannerAutoScroll() {
        // Any earlier loop is cancelled first so that repeated calls never run two scrollers at
        // once.
        bannerJob?.cancel()
        // This scope is not tied to the view lifecycle, which is why onDestroyView has to stop it
        // explicitly.
        bannerJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                delay(3000) // 3秒切换一次
                if (bannerBooks.isNotEmpty()) {
                    // Moves one page forward every three seconds; onPageSelected then maps the new
                    // position back onto bannerBooks with the modulo.
                    binding.vpBanner.setCurrentItem(binding.vpBanner.currentItem + 1, true)
                }
            }
        }
    }

    private fun stopBannerAutoScroll() {
        bannerJob?.cancel()
        bannerJob = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the auto-scroll loop together with the view.
        stopBannerAutoScroll()
    }

    /**
     * The romance, passion and campus loaders follow the same pattern as the banner: load on IO,
     * then write cover URLs and details back through internal methods.
     */
    private fun getRomanceData() {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadRomanceBooks(this@HomePageFragment)
            }
        }
    }

    /**
     * Updates romanceBooks entries with a matching id and refreshes romanceBookAdapter.
     */
    internal fun getRomanceThumbnail(seriesId: String) {
        val thumbnailUrl = seriesThumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")

        // 更新书籍对象的coverUrl
        romanceBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 重新加载当前页面
                romanceBookAdapter.notifyDataSetChanged()
            }
        }
    }

    internal fun getRomanceDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            fetchRomanceDetail(seriesId, this@HomePageFragment)
        }
    }

    private fun getPassionData() {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadPassionBooks(this@HomePageFragment)
            }
        }
    }

    /**
     * Updates passionBooks entries with a matching id and refreshes passionBookAdapter.
     */
    internal fun getPassionThumbnail(seriesId: String) {
        val thumbnailUrl = seriesThumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")

        // 更新书籍对象的coverUrl
        passionBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 重新加载当前页面
                passionBookAdapter.notifyDataSetChanged()
            }
        }
    }

    internal fun getPassionDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            fetchPassionDetail(seriesId, this@HomePageFragment)
        }
    }

    private fun getCampusData() {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadCampusBooks(this@HomePageFragment)
            }
        }
    }

    /**
     * Updates campusBooks entries with a matching id and refreshes campusBookAdapter.
     */
    internal fun getCampusThumbnail(seriesId: String) {
        val thumbnailUrl = seriesThumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")

        // 更新书籍对象的coverUrl
        campusBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 重新加载当前页面
                campusBookAdapter.notifyDataSetChanged()
            }
        }
    }

    internal fun getCampusDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            fetchCampusDetail(seriesId, this@HomePageFragment)
        }
    }

    /**
     * Shows a confirm dialog for one ranking entry. Confirming dismisses the dialog and requests a
     * reward ad, with a RewardAdListener that carries both this fragment and the anime item.
     * Cancelling only dismisses the dialog.
     */
    private fun showPop(anime: AnimeItem) {
        val dialog =
            CustomDialog(requireActivity(), R.style.customDialog, R.layout.medium_pop_with_title).apply {
                    show()
                }

        // The views are looked up only after show(), from the dialog's layout, which must contain
        // the cancel, ok, tv_content and tv_title ids.
        val cancelTv: TextView = dialog.findViewById(R.id.cancel)
        val okTv: TextView = dialog.findViewById(R.id.ok)
        val contentTv: TextView = dialog.findViewById(R.id.tv_content)

        // 设置对话框背景为透明
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.tv_title).text = "系统提示"
        contentTv.text = "观看激励视频解锁此动漫"
        okTv.text = "确定"
        cancelTv.text = "取消"
        okTv.setOnClickListener {
            // The dialog is dismissed before the ad request, so it is not left open behind the ad.
            dialog.dismiss()
            AdUtil.requestRewardAd(
                requireActivity(),
                RewardAdListener(this@HomePageFragment,anime)
            )
        }

        cancelTv.setOnClickListener { dialog.dismiss() }
    }


}
