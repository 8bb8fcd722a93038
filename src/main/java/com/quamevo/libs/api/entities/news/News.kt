/*
 * Channel and item values that Libs builds from the news JSON.
 */
package com.quamevo.libs.api.entities.news

data class NewsChannel(val id: String, val name: String)

data class NewsItem(val title: String, val url: String)
