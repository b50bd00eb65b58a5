package com.albevex.mwwm.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import java.lang.reflect.ParameterizedType

/**
 * Shows [layoutId], binds it through the generated binding class that the type argument names,
 * then calls initView and initData.
 */
abstract class EngineActivity<B : Any>(private val layoutId: Int) : FragmentActivity() {

    lateinit var binding: B
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        binding = bindView(javaClass, findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()
}

/**
 * Calls bind(View) of the binding class given as the type argument of [owner]'s superclass.
 */
@Suppress("UNCHECKED_CAST")
internal fun <B> bindView(owner: Class<*>, view: View): B {
    val bindingClass = (owner.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
    return bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
}
