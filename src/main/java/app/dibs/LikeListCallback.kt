/*
 * Handles the answer to a like-list request for LikeListFragment. On success it clears the list
 * when the fragment's offset is zero, passes the total up to the parent PartnerSearchFragment, and
 * appends each row after marking which rows open a new date group and which shows the today text.
 * It then advances the offset, refreshes the adapter and updates the empty state. Both success and
 * failure clear the loading flag, so scrolling can request again.
 */
package app.dibs

import android.app.Activity
import app.api.ApiCallback
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import retrofit2.Call

class LikeListCallback(endpoint: String, private val fragment: LikeListFragment, activity: Activity) : ApiCallback(activity, endpoint) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        fragment.loading = false
        // A zero offset means the first slice, so rows from an earlier load are dropped before
        // appending.
        if (fragment.pageNo == 0) {
            fragment.resultArr.clear()
            fragment.resultAdapter.notifyDataSetChanged()
        }

        val totalAmt = response.optString("total_amt")
        if (totalAmt != "") {
            fragment.totalAmount = totalAmt
            val partnerSearchFragment = fragment.parentFragment as PartnerSearchFragment
            partnerSearchFragment.setTotalAmount(fragment.totalAmount)
        }
        fragment.todaySomeCount = response.optInt("today_some_cnt")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        // This is reset for each response; the first row of a slice gets a date header only
        // when its date differs from the last row already in the list.
        var beforeDate: Date? = null
        // Date of the row now at the end of the list, or null when the list is empty; it only
        // decides whether the first new row repeats the header.
        val lastDate = (fragment.resultArr.lastOrNull() as? JSONObject)?.optString("likeDate")?.let { dateFormat.parse(it) }
        val data = response.optJSONArray("list_data")
        if (data != null) {
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                item.put("likeDate", item.optString("like_date", "2000-01-01"))
                val isTodaySome = item.optBoolean("isTodaySome")

                if (beforeDate == null) {
                    beforeDate = dateFormat.parse(item.optString("likeDate"))
                    // Example: the list ends on date A and the slice holds A, A, B. The first row
                    // gets false here, the second false in the else branch, and the third true.
                    item.put("isShowDate", lastDate == null || lastDate.compareTo(beforeDate) != 0)
                    if (isTodaySome) {
                        item.put("showTodayText", true)
                    }
                } else {
                    val date = dateFormat.parse(item.optString("likeDate"))
                    if (beforeDate.compareTo(date) == 0) {
                        item.put("isShowDate", false)
                    } else {
                        beforeDate = dateFormat.parse(item.optString("likeDate"))
                        item.put("isShowDate", true)
                    }
                }
                fragment.resultArr.add(item)
            }
            // pageNo counts the rows loaded so far and is sent as the next request's offset; a
            // missing list_data leaves it unchanged.
            fragment.pageNo += data.length()
            fragment.resultAdapter.notifyDataSetChanged()
        }
        fragment.updateEmptyState()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        super.onFailure(call, t)
        fragment.loading = false
    }
}
