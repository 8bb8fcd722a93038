/*
 * Holds the three string fields Libs reads from the weather endpoint.
 */
package com.quamevo.libs.api.entities.ytcm

data class YiTiCMWeather(val city: String, val weather: String, val temperature: String)
