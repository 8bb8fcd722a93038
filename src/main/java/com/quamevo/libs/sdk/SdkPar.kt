package com.quamevo.libs.sdk

/** Parameters of one SDK for ILibs.initSdks. */
abstract class SdkPar

class SdkMobrainAdPar(val appId: String, val appName: String) : SdkPar()
