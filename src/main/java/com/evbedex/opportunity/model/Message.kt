/*
 * One record, with five nullable strings that all default to null.
 */
package com.evbedex.opportunity.model

class Message(
    var title: String? = null,
    var content: String? = null,
    var word: String? = null,
    var source: String? = null,
    var time: String? = null
)
