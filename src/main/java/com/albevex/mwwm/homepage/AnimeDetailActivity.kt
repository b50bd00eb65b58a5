/*
 * Shows a detail screen for one anime item and lets the user add it to or remove it from a
 * collection. start() puts the item into the launching Intent, and initView reads it back, wires
 * the buttons, fills the screen and then syncs the collect button. setupAnimeInfo fills every
 * text, tag and cast view by looking the title up in fixed in-code maps, with fallback text for
 * unknown titles. The isCollected flag mirrors CollectManager's state and is refreshed again in
 * onResume. toggleCollect reads description, year and status back from views that setupAnimeInfo
 * filled, so setupAnimeInfo must run before any collect tap.
 */
package com.albevex.mwwm.homepage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.drake.statusbar.darkMode
import com.drake.tooltip.toast
import com.albevex.mwwm.R
import com.albevex.mwwm.base.EngineActivity
import com.albevex.mwwm.collect.CollectManager
import com.albevex.mwwm.databinding.ActivityAnimeDetailBinding
import com.albevex.mwwm.homepage.bean.AnimeItem

/**
 * The binding used throughout is inherited from EngineActivity, which is given this layout id.
 */
class AnimeDetailActivity : EngineActivity<ActivityAnimeDetailBinding>(R.layout.activity_anime_detail) {
    
    /**
     * Assigned at the start of initView, before any other method reads animeItem.title, the key
     * for every map lookup and collection call.
     */
    private lateinit var animeItem: AnimeItem
    private lateinit var collectManager: CollectManager
    /**
     * Local copy of whether the title is in the collection; it only changes after a successful add
     * or remove, or when updateCollectStatus re-reads CollectManager.
     */
    private var isCollected = false
    
    /**
     * Order matters: collectManager and animeItem must be set before setupAnimeInfo and
     * updateCollectStatus use them.
     */
    override fun initView() {
        // Lay the content out behind a transparent status bar
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        // Paired with the layout-fullscreen flags above, so the banner can show through the status
        // bar area.
        window.statusBarColor = Color.TRANSPARENT
        
        darkMode(false)
        
        // Must be assigned here, ahead of the listener and updateCollectStatus calls that read it.
        collectManager = CollectManager.getInstance(this)
        
        // Get anime data from intent
        animeItem = intent.getParcelableExtra(EXTRA_ANIME_ITEM) ?: AnimeItem(1, "美妙旋律", 10164)
        
        // Setup click listeners
        binding.ivBack.setOnClickListener { finish() }
        // The same button both adds and removes, depending on isCollected at tap time.
        binding.btnCollect.setOnClickListener { toggleCollect() }
        
        // Setup anime information based on selected anime
        setupAnimeInfo()
        
        // Load collection status
        updateCollectStatus()
    }
    
    /**
     * Each section matches the exact title string against its own map, so a title missing from one
     * map gets that section's fallback. For example, an unlisted title shows rating 4.5, the
     * single tag 动漫, 未知 for year and status, and 暂无 as its only cast line.
     */
    private fun setupAnimeInfo() {
        // Set title
        binding.tvAnimeTitle.text = animeItem.title
        
        // Set rating based on anime
        val ratingMap = mapOf(
            "美妙旋律" to "4.8",
            "中华小当家" to "4.6",
            "偶像宣言" to "4.5",
            "守护甜心" to "4.7",
            "梦色糕点师" to "4.4",
            "来自新世界" to "4.9",
            "日常" to "4.6",
            "她和她的猫" to "4.5",
            "夜樱四重奏" to "4.3",
            "齐木楠雄的灾难" to "4.7",
            "犬夜叉" to "4.8",
            "神兵小将" to "4.5",
            "甜甜私房猫" to "4.6",
            "葬送的芙莉莲" to "4.9",
            "我的推是坏人大小姐" to "4.7"
        )
        // The rating is stored and shown as text, never parsed as a number.
        binding.tvRating.text = ratingMap[animeItem.title] ?: "4.5"
        
        // Set tags based on anime
        val tagMap = mapOf(
            "美妙旋律" to listOf("少女", "偶像", "音乐", "励志"),
            "中华小当家" to listOf("美食", "冒险", "励志", "友情"),
            "偶像宣言" to listOf("少女", "偶像", "搞笑"),
            "守护甜心" to listOf("少女", "魔法", "友情", "成长"),
            "梦色糕点师" to listOf("少女", "美食", "励志", "友情"),
            "来自新世界" to listOf("科幻", "冒险", "悬疑", "成长"),
            "日常" to listOf("搞笑", "校园", "日常", "友情"),
            "她和她的猫" to listOf("治愈", "日常", "友情", "温馨"),
            "夜樱四重奏" to listOf("奇幻", "冒险", "友情", "战斗"),
            "齐木楠雄的灾难" to listOf("搞笑", "超能力", "校园", "日常"),
            "犬夜叉" to listOf("奇幻", "冒险", "战斗", "爱情"),
            "神兵小将" to listOf("冒险", "战斗", "友情", "成长"),
            "甜甜私房猫" to listOf("治愈", "日常", "温馨", "动物"),
            "葬送的芙莉莲" to listOf("奇幻", "冒险", "治愈", "成长"),
            "我的推是坏人大小姐" to listOf("百合", "校园", "搞笑", "日常")
        )
        
        // Cleared first so that calling this method again does not append a second set of tags.
        val tagContainer = findViewById<android.widget.LinearLayout>(R.id.ll_tags)
        tagContainer.removeAllViews()
        val tags = tagMap[animeItem.title] ?: listOf("动漫")
        tags.forEach { tag ->
            val tagView = android.widget.TextView(this)
            tagView.text = tag
            tagView.setBackgroundResource(R.drawable.bg_tag)
            tagView.setTextColor(ContextCompat.getColor(this, R.color.anime_text_primary))
            tagView.textSize = 12f
            // setPadding takes raw pixels, not dp: 32 px left and right, 8 px top and bottom.
            tagView.setPadding(32, 8, 32, 8)
            val params = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // A 16 px right margin spaces the tags apart; the last tag gets it too.
            params.setMargins(0, 0, 16, 0)
            tagView.layoutParams = params
            tagContainer.addView(tagView)
        }
        
        // Set year and status based on anime
        val yearStatusMap = mapOf(
            "美妙旋律" to Pair("2011年", "已完结"),
            "中华小当家" to Pair("1997年", "已完结"),
            "偶像宣言" to Pair("2002年", "已完结"),
            "守护甜心" to Pair("2007年", "已完结"),
            "梦色糕点师" to Pair("2009年", "已完结"),
            "来自新世界" to Pair("2012年", "已完结"),
            "日常" to Pair("2011年", "已完结"),
            "她和她的猫" to Pair("2016年", "已完结"),
            "夜樱四重奏" to Pair("2008年", "已完结"),
            "齐木楠雄的灾难" to Pair("2016年", "已完结"),
            "犬夜叉" to Pair("2000年", "已完结"),
            "神兵小将" to Pair("2006年", "已完结"),
            "甜甜私房猫" to Pair("2008年", "已完结"),
            "葬送的芙莉莲" to Pair("2023年", "连载中"),
            "我的推是坏人大小姐" to Pair("2023年", "连载中")
        )
        // The pair's first value fills the year view and the second fills the status view;
        // toggleCollect reads both back later.
        val yearStatus = yearStatusMap[animeItem.title] ?: Pair("未知", "未知")
        findViewById<android.widget.TextView>(R.id.tv_year).text = yearStatus.first
        findViewById<android.widget.TextView>(R.id.tv_status).text = yearStatus.second
        
        // Set director, company and music based on anime
        val staffMap = mapOf(
            "美妙旋律" to Triple("菱田正和", "Tatsunoko Production", "长冈成贡"),
            "中华小当家" to Triple("奥脇雅晴", "日本动画公司", "田中公平"),
            "偶像宣言" to Triple("小坂春女", "SynergySP", "佐桥俊彦"),
            "守护甜心" to Triple("安田贤司", "SATELIGHT", "Di'LL"),
            "梦色糕点师" to Triple("铃木行", "Studio Pierrot", "滨口史郎"),
            "来自新世界" to Triple("石浜真史", "A-1 Pictures", "小森茂生"),
            "日常" to Triple("石原立也", "京都动画", "前山田健一"),
            "她和她的猫" to Triple("坂本一也", "Comix Wave Films", "松本晃彦"),
            "夜樱四重奏" to Triple("松尾衡", "NOMAD", "光宗信吉"),
            "齐木楠雄的灾难" to Triple("樱井弘明", "EGG FIRM", "斋藤恒芳"),
            "犬夜叉" to Triple("青木康直", "SUNRISE", "和田薰"),
            "神兵小将" to Triple("黄玉郎", "玉皇朝集团", "陈光荣"),
            "甜甜私房猫" to Triple("笹原嘉文", "MADHOUSE", "吉森信"),
            "葬送的芙莉莲" to Triple("斋藤圭一郎", "MADHOUSE", "Evan Call"),
            "我的推是坏人大小姐" to Triple("大沼心", "SILVER LINK.", "藤田淳平")
        )
        // The triple holds director, company and music in that order, each shown below with its
        // own label prefix.
        val staff = staffMap[animeItem.title] ?: Triple("未知", "未知", "未知")
        findViewById<android.widget.TextView>(R.id.tv_director).text = "导演: ${staff.first}"
        findViewById<android.widget.TextView>(R.id.tv_company).text = "制作公司: ${staff.second}"
        findViewById<android.widget.TextView>(R.id.tv_music).text = "音乐: ${staff.third}"
        
        // Set cast based on anime
        val castMap = mapOf(
            "美妙旋律" to listOf("春音爱良: 阿澄佳奈", "高峰美音: 原纱友里", "天宫律音: 片冈梓"),
            "中华小当家" to listOf("刘昴星: 小林由美子", "周富德: 井上和彦", "解师傅: 松本保典"),
            "偶像宣言" to listOf("月岛希良梨: 堀江由衣", "神田优: 关智一", "安藤翼: 田中理惠"),
            "守护甜心" to listOf("日奈森亚梦: 伊藤加奈惠", "边里唯世: 阿澄佳奈", "结木弥耶: 中村悠一"),
            "梦色糕点师" to listOf("天野莓: 悠木碧", "樫野真: 岡本信彦", "安堂千乃: 竹达彩奈"),
            "来自新世界" to listOf("渡边早季: 种田梨沙", "朝比奈觉: 东地宏树", "秋月真理亚: 花泽香菜"),
            "日常" to listOf("相生祐子: 本多真梨子", "长野原美绪: 相泽舞", "水上麻衣: 富樫美铃"),
            "她和她的猫" to listOf("小黑: 花泽香菜", "女主人: 坂本真绫"),
            "夜樱四重奏" to listOf("槐樱: 福圆美里", "比泉秋名: 梶裕贵", "七海蓝: 藤田咲"),
            "齐木楠雄的灾难" to listOf("齐木楠雄: 神谷浩史", "燃堂力: 小野大辅", "海藤瞬: 岛崎信长"),
            "犬夜叉" to listOf("犬夜叉: 山口胜平", "日暮戈薇: 雪野五月", "杀生丸: 成田剑"),
            "神兵小将" to listOf("南宫问天: 马小冀", "北冥雪: 吴晓蕾", "东方铁心: 吴晓蕾"),
            "甜甜私房猫" to listOf("小起: 小清水亜美", "主人: 浅川悠", "小咪: 福圆美里"),
            "葬送的芙莉莲" to listOf("芙莉莲: 种崎敦美", "费伦: 市之濑加那", "修塔尔克: 小林千晃"),
            "我的推是坏人大小姐" to listOf("克莱尔: 芹泽优", "蕾: 奈波果林", "米夏: 松田利冴")
        )
        
        val castContainer = findViewById<android.widget.LinearLayout>(R.id.ll_cast)
        // Cleared for the same reason as the tag container, to avoid duplicate rows.
        castContainer.removeAllViews()
        val casts = castMap[animeItem.title] ?: listOf("暂无")
        casts.forEach { cast ->
            val castView = android.widget.TextView(this)
            castView.text = cast
            castView.setTextColor(ContextCompat.getColor(this, R.color.anime_text_secondary))
            castView.textSize = 14f
            val params = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Adds 8 px above each cast entry, the first one included.
            params.setMargins(0, 8, 0, 0)
            castView.layoutParams = params
            castContainer.addView(castView)
        }
        
        // Set description based on anime
        val descriptionMap = mapOf(
            "美妙旋律" to "讲述了少女们为了成为顶级偶像,在\"Prism Show\"中通过唱歌、跳舞和滑冰展现梦想与友情的故事。",
            "中华小当家" to "围绕中国传统美食展开,主角刘昴星为了成为特级厨师,带着母亲的遗物\"传说中的厨具\",与伙伴们一起游历",
            "偶像宣言" to "主人公月岛希良梨是一个活泼开朗的女生, 14岁,就读初一,对于偶像的事她几乎是个白痴,可爱的她食量大的惊人,是50个相扑手的量哦! 一天突然在街上碰到一个神秘男子......撞倒她匆匆忙忙说声抱歉就走了.......",
            "守护甜心" to "讲述了圣夜学园的日奈森亚梦与从自己愿望中诞生的守护甜心小兰、美琪、小丝一起,帮助他人寻找并唤醒",
            "梦色糕点师" to "讲述了少女天野莓为了成为一名出色的糕点师,进入圣玛丽学园糕点制作系学习,与同学们一起努力,在各种",
            "来自新世界" to "故事设定在1000年后的日本,人类拥有了超能力,但社会却建立在严格的规则和监视之下。主角们在成长过",
            "日常" to "《日常》是一部以轻松搞笑的日常校园生活为主题的动漫,没有复杂的剧情,主要讲述了一群性格各异的高中",
            "她和她的猫" to "以一只猫的视角,讲述了它与女主人之间平淡而温馨的生活故事。动漫通过细腻的情感描写,展现了人与动物",
            "夜樱四重奏" to "讲述了在一个人类和妖怪共存的小镇\"樱新镇\",四位拥有特殊能力的少年少女组成了\"町内会\",保护小镇的和",
            "齐木楠雄的灾难" to "主角齐木楠雄是一位拥有各种超能力的高中生,他为了过上平凡的生活,一直努力隐藏自己的超能力。",
            "犬夜叉" to "讲述了半妖犬夜叉与穿越时空的少女日暮戈薇一起寻找四魂之玉碎片,与各种妖怪战斗的奇幻冒险故事。",
            "神兵小将" to "讲述了南宫问天等少年少女为了拯救被邪恶势力控制的世界,寻找传说中的神兵,与伙伴们一起冒险的故事。",
            "甜甜私房猫" to "以一只名叫小起的可爱小猫为主角,讲述了它与主人之间温馨有趣的日常生活,是一部治愈系的动漫作品。",
            "葬送的芙莉莲" to "讲述了魔法师芙莉莲与徒弟费伦一起旅行,为逝者送葬的温暖故事,探讨了生命、死亡与成长的主题。",
            "我的推是坏人大小姐" to "讲述了转生到游戏世界的克莱尔,为了改变反派大小姐的命运,努力攻略各种角色的搞笑校园故事。"
        )
        // This text, fallback included, is what toggleCollect stores as the description.
        binding.tvAnimeDescription.text = descriptionMap[animeItem.title] ?: "暂无描述"
        
        // Load anime banner if available
        if(animeItem.imageUrl == null) return else{
            // Runs only when imageUrl is non-null; otherwise the method returns and the banner
            // keeps its layout default. Glide.with(this) ties the request to this activity's
            // lifecycle.
            Glide.with(this)
                .load(animeItem.imageUrl)
                .into(binding.ivAnimeBanner)
        }
    }
    
    /**
     * Branches on the cached flag rather than asking CollectManager again. The flag and button
     * change only when the manager call returns true.
     */
    private fun toggleCollect() {
        if (isCollected) {
            // Remove from collection
            if (collectManager.removeCollect(animeItem.title)) {
                isCollected = false
                updateCollectUI()
                toast("已取消收藏")
            }
        } else {
            // Add to collection
            val description = binding.tvAnimeDescription.text?.toString() ?: ""
            val year = findViewById<android.widget.TextView>(R.id.tv_year).text?.toString() ?: ""
            val status = findViewById<android.widget.TextView>(R.id.tv_status).text?.toString() ?: ""
            // A false result means the title is already stored. The flag is then left false, so
            // the button keeps its uncollected look even though the toast says it is already
            // collected.
            if (collectManager.addCollect(animeItem, description, year, status)) {
                isCollected = true
                updateCollectUI()
                toast("收藏成功")
            } else {
                toast("已经收藏过了")
            }
        }
    }
    
    /**
     * Reads the truth from CollectManager and redraws, replacing whatever the cached flag held.
     */
    private fun updateCollectStatus() {
        isCollected = collectManager.isCollected(animeItem.title)
        updateCollectUI()
    }
    
    /**
     * Re-syncs with CollectManager, so a change made to the collection elsewhere updates the
     * button when this screen is shown again.
     */
    override fun onResume() {
        super.onResume()
        // Refresh collection status when returning to activity
        updateCollectStatus()
    }
    
    /**
     * Background, label and icon switch together and depend only on isCollected, so this must run
     * after every change to the flag.
     */
    private fun updateCollectUI() {
        if (isCollected) {
            // Update button to collected state
            binding.btnCollect.setBackgroundResource(R.drawable.bg_collect_button_active)
            binding.tvCollectText.text = "已收藏"
            binding.ivCollectIcon.setImageResource(R.mipmap.ic_collected)
        } else {
            // Update button to uncollected state
            binding.btnCollect.setBackgroundResource(R.drawable.bg_collect_button)
            binding.tvCollectText.text = "收藏"
            binding.ivCollectIcon.setImageResource(R.mipmap.ic_collect)
        }
    }
    
    companion object {
        const val EXTRA_ANIME_ITEM = "extra_anime_item"

        /**
         * Entry point for other screens. The item goes in under EXTRA_ANIME_ITEM, the same key
         * initView reads with getParcelableExtra.
         */
        fun start(context: Context, anime: AnimeItem) {
            context.startActivity(Intent(context, AnimeDetailActivity::class.java).putExtra(EXTRA_ANIME_ITEM, anime))
        }
    }
    
    /**
     * Left empty because initView already loads everything, including the collection status.
     */
    override fun initData() {
        // Data loading handled in initView
    }
}
