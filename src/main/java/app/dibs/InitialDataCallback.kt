package app.dibs

import android.app.Activity
import app.api.ApiCallback
import org.json.JSONObject

/**
 * Answer of search/initial_data: the number of members for each option of the filter form.
 */
class InitialDataCallback(path: String, private val fragment: SearchFilterFragment, activity: Activity) : ApiCallback(activity, path) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        fragment.showOptionCounts(response)
    }
}
