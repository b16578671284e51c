package com.peltalix.www.event

/** The network status: 1 connected, -1 lost. */
class NetWorkStatusEvent(val status: Int)
