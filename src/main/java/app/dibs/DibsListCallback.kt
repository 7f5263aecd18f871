/*
 * Handles the answer to a list request from DibsListFragment.loadDibsList by writing straight into
 * that fragment's rows, adapter, offset and total. An answer to offset 0 replaces the rows and
 * later pages are appended. Success and failure both clear the fragment's loading flag.
 */
package app.dibs

import android.app.Activity
import app.api.ApiCallback
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call

class DibsListCallback(
    path: String,
    private val fragment: DibsListFragment,
    activity: Activity
) : ApiCallback(activity, path) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        fragment.loading = false

        val offset = fragment.getOffset()

        // Offset 0 means the first page was requested, so rows from an earlier load are dropped
        // before the new ones arrive.
        if (offset == 0) {
            fragment.resultArr.clear()
            fragment.resultAdapter.notifyDataSetChanged()
        }

        val totalAmount = response.optString("total_amt")

        if (totalAmount != "") {
            fragment.totalAmount = totalAmount
            (fragment.parentFragment as PartnerSearchFragment).setTotalAmount(fragment.totalAmount)
        }

        val dibsListData = response.optJSONArray("list_data")

        if (dibsListData != null) {
            val length = dibsListData.length()

            for (i in 0 until length) {
                val item: JSONObject = dibsListData.getJSONObject(i)
                fragment.resultArr.add(item)
            }

            // Receiving 15 rows at offset 15 moves the offset to 30, the start of the next
            // request.
            fragment.setOffset(fragment.getOffset() + dibsListData.length())
            fragment.resultAdapter.notifyDataSetChanged()
        }

        fragment.updateEmptyView()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        super.onFailure(call, t)
        fragment.loading = false
    }
}
