/*
 * Plain value types for the ad-config, apk-list and upgrade responses that Libs parses from JSON.
 */
package com.quamevo.libs.api.entities.ips

import com.quamevo.libs.ILibs

data class IpAdConf(val position: String, val sdks: List<Sdk>) {
    data class Sdk(val type: ILibs.SdkType, val key: String)
}

data class IpApk(val pkg: String, val name: String, val url: String)

data class IpUpgrade(val versionCode: Int, val url: String, val desc: String)
