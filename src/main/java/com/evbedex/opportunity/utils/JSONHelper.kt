/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.evbedex.opportunity.utils

import com.google.gson.Gson

object JSONHelper {

    private val gson = Gson()

    // Gives null for a null or empty json.
    fun <T> jsonToObject(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    fun objToJson(obj: Any): String = gson.toJson(obj)
}
