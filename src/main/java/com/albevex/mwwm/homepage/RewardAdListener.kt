package com.albevex.mwwm.homepage

import android.util.Log
import androidx.fragment.app.Fragment
import com.albevex.mwwm.ad.AdUtil
import com.albevex.mwwm.homepage.bean.AnimeItem

/**
 * Unlocks [anime]: once the rewarded video grants its reward, opens its detail page.
 */
class RewardAdListener(private val fragment: Fragment, private val anime: AnimeItem) : AdUtil.RewardListener {

    override fun onVideoComplete() {
        Log.d("RewardAdListener", "激励视频播放完成: ${anime.title}")
    }

    override fun onRewardGranted() {
        AnimeDetailActivity.start(fragment.requireContext(), anime)
    }
}
