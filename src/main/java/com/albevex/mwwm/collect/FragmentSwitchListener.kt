/*
 * Lets a fragment ask its host activity to switch to the home page.
 */
package com.albevex.mwwm.collect

interface FragmentSwitchListener {
    fun switchToHomePage()
}
