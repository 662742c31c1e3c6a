/*
 * Keeps one shared WordManager whose message list caches the records read from the store.
 */
package com.evbedex.opportunity

import com.evbedex.opportunity.model.Message

class WordManager {

    // Whether messageList has been loaded from the store.
    var initMessage = false
    val messageList = mutableListOf<Message>()

    companion object {
        const val KEY_OP = "opportunity"
        val instance = WordManager()
    }
}
