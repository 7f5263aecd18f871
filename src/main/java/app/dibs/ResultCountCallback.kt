package app.dibs

import android.app.Activity
import app.api.ApiCallback
import org.json.JSONObject

/**
 * Answer of search/result_count: how many members the filter finds (total_cnt), and how many of
 * their profiles were already viewed (viewed_cnt) or not yet (unviewed_cnt).
 */
class ResultCountCallback(path: String, private val fragment: SearchFilterFragment, activity: Activity) : ApiCallback(activity, path) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        fragment.showResultCounts(response.optInt("total_cnt"), response.optInt("viewed_cnt"), response.optInt("unviewed_cnt"))
    }
}
