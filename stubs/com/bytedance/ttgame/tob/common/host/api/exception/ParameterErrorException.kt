// Stand-in for the host's parameter error, thrown to the game in debug mode.
package com.bytedance.ttgame.tob.common.host.api.exception

class ParameterErrorException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
