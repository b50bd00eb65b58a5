// Stand-in for the ad SDK, which is not rebuilt here: a feed ad is a plain placeholder view that
// says it is an ad, and a rewarded video reports itself watched, with its reward granted, at once.
package com.albevex.mwwm.ad

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object AdUtil {

    /** What a rewarded video reports to its caller. */
    interface RewardListener {
        fun onVideoComplete()
        fun onRewardGranted()
    }

    fun requestFeedsAd(activity: Activity, container: ViewGroup) {
        val placeholder = TextView(activity).apply {
            text = "广告"
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
            setBackgroundColor(Color.LTGRAY)
            setPadding(0, 48, 0, 48)
        }
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun requestRewardAd(activity: Activity, listener: RewardListener) {
        listener.onVideoComplete()
        listener.onRewardGranted()
    }
}
