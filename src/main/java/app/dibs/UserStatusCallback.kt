/*
 * Handles the answer to DibsListFragment.requestUserStatus. It opens the profile only when the
 * user and the profile are both available, and otherwise shows an alert. Success and failure both
 * call restartDismissTimer.
 */
package app.dibs

import android.app.Activity
import app.api.ApiCallback
import app.util.DialogHelper
import com.peldavio.someday.R
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call

class UserStatusCallback(
    path: String,
    private val fragment: DibsListFragment,
    private val partnerNick: String,
    private val userNo: Int,
    private val jsonObject: JSONObject,
    private val position: Int,
    activity: Activity
) : ApiCallback(activity, path) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        fragment.restartDismissTimer()

        // Both flags default to false, so a missing key blocks the profile the same way a false
        // value does.
        val availableUser = response.optBoolean("available_u", false)
        val availableProfile = response.optBoolean("available_p", false)

        if (availableUser == false) {
            val msg = response.optString("msg", "")
            DialogHelper().showAlert(fragment.mActivity, msg)
            return
        }

        if (availableProfile == false) {
            DialogHelper().showAlert(
                fragment.requireContext(),
                partnerNick + " " + fragment.getString(R.string.alert_not_available_profile)
            )
            return
        }


        fragment.openProfile(userNo, jsonObject, position)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        super.onFailure(call, t)

        fragment.restartDismissTimer()
    }
}
