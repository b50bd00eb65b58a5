package com.albevex.mwwm.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Inflates [layoutId], binds it through the generated binding class that the type argument names,
 * then calls initView and initData.
 */
abstract class EngineFragment<B : Any>(layoutId: Int) : Fragment(layoutId) {

    lateinit var binding: B
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = bindView(javaClass, view)
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()
}
