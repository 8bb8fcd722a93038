/*
 * Pairs an SDK type with the key that SDK uses for a position.
 */
package com.quamevo.libs.api.entities.key

import com.quamevo.libs.ILibs

data class AdKey(val type: ILibs.SdkType, val key: String)
