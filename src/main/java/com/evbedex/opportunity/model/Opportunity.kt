/*
 * Holds the whole record list; this object is what gets stored as JSON.
 */
package com.evbedex.opportunity.model

class Opportunity {
    var list: MutableList<Message>? = null
}
