package app.videostatus

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject

/**
 * POST form request of the app's API: params go as the form body, the response body is parsed
 * to a JSONObject (a ParseError otherwise) and handed to the listener.
 */
open class ApiRequest(
    method: Int,
    url: String?,
    params: HashMap<String, String>?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : Request<JSONObject>(method, url, errorListener) {

    private val formParams: HashMap<String, String>? = params
    private val responseListener: Response.Listener<JSONObject>? = listener

    override fun getParams(): Map<String, String>? = formParams

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // parseCharset falls back to utf-8 only when Content-Type names no charset. An unknown
            // or malformed name makes charset() throw an IllegalArgumentException subclass, caught
            // below.
            val charsetName = HttpHeaderParser.parseCharset(response.headers, "utf-8")
            val json = String(response.data, charset(charsetName))
            // A body that is not a JSON object, such as an array, plain text or image bytes,
            // throws JSONException and reaches the error listener as a ParseError.
            Response.success(JSONObject(json), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            Response.error(ParseError(e))
        } catch (e: IllegalArgumentException) {
            // Unknown or malformed charset name in the Content-Type header.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        // With a null listener a parsed response is dropped without notice.
        responseListener?.onResponse(response)
    }
}
