// Stand-in for the GDT SDK's error (not served anywhere this project reaches).
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String)
