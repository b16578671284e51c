package com.peltalix.www.bean

/** A server answer; errorCode 0 means success. */
class HttpResult<T>(
    var errorCode: Int = 0,
    var retCode: Int = 0,
    var message: String? = null,
    var data: T? = null,
)
