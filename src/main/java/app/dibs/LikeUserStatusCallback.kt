/*
 * Decides, from the server's answer about a liked partner, whether LikeListFragment opens that
 * partner's profile or shows an alert. Success and failure both restart the fragment's dismiss
 * timer.
 */
package app.dibs

import android.app.Activity
import app.util.DialogHelper
import com.peldavio.someday.R
import retrofit2.Call
import com.google.gson.JsonObject
import app.api.ApiCallback
import org.json.JSONObject

class LikeUserStatusCallback(endpoint: String, private val fragment: LikeListFragment, private val partnerNick: String, private val userNo: Int, private val jsonObject: JSONObject, activity: Activity) : ApiCallback(activity, endpoint) {
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        super.onFailure(call, t)
        fragment.restartDismissTimer()
    }

    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        fragment.restartDismissTimer()
        val availableU = response.optBoolean("available_u", false)
        val availableP = response.optBoolean("available_p", false)
        // A missing flag counts as false. If available_u is false, the alert shows the server's
        // msg, which may be empty. If available_u is true but available_p is false, the alert
        // names the partner as unavailable.
        if (availableU) {
            if (availableP) {
                fragment.openUserProfile(userNo, jsonObject)
            } else {
                DialogHelper().showAlert(fragment.context, partnerNick + " " + fragment.getString(R.string.message_unavailable_user))
            }
        } else {
            val msg = response.optString("msg", "")
            DialogHelper().showAlert(fragment.parentActivity, msg)
        }
    }
}
