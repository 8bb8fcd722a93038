package com.quamevo.libs.sdk

/** An advert was loaded or asked for but could not be shown. */
class AdvertLaunchException(message: String) : Exception(message)
