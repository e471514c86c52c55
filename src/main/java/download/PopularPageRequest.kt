/*
 * Declares the Volley POST request that loadNextPage sends, passing URL, parameters and both
 * listeners straight to the ApiRequest constructor.
 */
package download

import app.videostatus.ApiRequest

import com.android.volley.Request
import com.android.volley.Response

import org.json.JSONObject

import java.util.HashMap

class PopularPageRequest(url: String, params: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)
