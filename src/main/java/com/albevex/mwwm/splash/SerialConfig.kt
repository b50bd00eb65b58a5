package com.albevex.mwwm.splash

/**
 * App-wide settings.
 */
object SerialConfig {
    /** 1: the feed ads are requested. */
    var adFlag = 1

    /** The comic service that every request goes to; tests and the start point it at the stand-in. */
    var baseUrl = "https://manhua.service.example"
}
