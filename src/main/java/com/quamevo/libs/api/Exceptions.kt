package com.quamevo.libs.api

/** An advert could not be loaded: no key for the position, or the SDK answered with no ad. */
class AdLoadException(message: String) : Exception(message)

/** The server or the SDK answered with something that cannot be used. */
class UnusableResponseException(message: String) : Exception(message)
