/*
 * One bubble's text and side, with a mutable flag that taps toggle.
 */
package com.albevex.mwwm.chat

data class ChatMessage(
    val message: String,
    val gender: String,
    var isVisible: Boolean = false
)
