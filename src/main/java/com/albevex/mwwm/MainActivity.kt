/*
 * Main screen with three tab labels above one fragment container. A tap on a label colours that
 * label as selected and the other two as inactive, then puts a newly made fragment into the
 * container. initData opens the home tab first, and switchToHomePage lets code holding this
 * activity as a FragmentSwitchListener go back to the home tab.
 */
package com.albevex.mwwm

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.albevex.mwwm.base.EngineActivity
import com.albevex.mwwm.chat.ChatFragment
import com.albevex.mwwm.collect.ClassFragment
import com.albevex.mwwm.collect.FragmentSwitchListener
import com.albevex.mwwm.databinding.ActivityMainBinding
import com.albevex.mwwm.homepage.HomePageFragment

/**
 * Hosts the three tabs. Each switch replaces the page with a new fragment, so a tab always shows
 * fresh data.
 */
class MainActivity : EngineActivity<ActivityMainBinding>(R.layout.activity_main), FragmentSwitchListener {

    override fun initView() {
        binding.tabHome.setOnClickListener { switchToHomePage() }
        binding.tabCollect.setOnClickListener { showTab(binding.tabCollect, ClassFragment()) }
        binding.tabChat.setOnClickListener { showTab(binding.tabChat, ChatFragment()) }
    }

    override fun initData() {
        switchToHomePage()
    }

    override fun switchToHomePage() {
        showTab(binding.tabHome, HomePageFragment())
    }

    private fun showTab(tab: TextView, fragment: Fragment) {
        listOf(binding.tabHome, binding.tabCollect, binding.tabChat).forEach {
            it.setTextColor(getColor(if (it == tab) R.color.bg_main else R.color.anime_text_tertiary))
        }
        // replace drops whatever fragment the container held. The transaction is not added to the
        // back stack, so Back does not step through earlier tabs.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }
}
