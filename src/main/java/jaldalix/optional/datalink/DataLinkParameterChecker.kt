/*
 * Validates method parameters, raising ParameterErrorException with the method and field named in
 * the message.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.api.exception.ParameterErrorException
import org.json.JSONException
import org.json.JSONObject

internal object DataLinkParameterChecker {

    /**
     * The bound is inclusive: with atLeast 0, a value of 0 passes and -1 throws.
     */
    fun checkAtLeast(method: String, field: String, value: Long, atLeast: Long) {
        if (value < atLeast) {
            throw ParameterErrorException("parameter $field of method $method must be greater than or equal to $atLeast, now is $value")
        }
    }

    /**
     * Strings of only whitespace, such as " ", also fail.
     */
    fun checkNotBlank(method: String, field: String, value: String) {
        if (value.isBlank()) {
            throw ParameterErrorException("parameter $field of method $method must not be blank!")
        }
    }

    fun parseJsonObject(method: String, field: String, value: String): JSONObject {
        try {
            return JSONObject(value)
        } catch (t: JSONException) {
            // The JSONException is kept as the cause.
            throw ParameterErrorException("parameter $field of method $method can not to JSONObject", t)
        }
    }
}
