package com.albevex.mwwm.homepage.bean

/**
 * One chapter of a series: its id and the number shown for it.
 */
data class BookBean(val id: String = "", val number: String = "")
