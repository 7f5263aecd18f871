/*
 * Handles a successful dibs request sent from DibsListFragment.sendDibs by removing the tapped row
 * and pushing the new total to the parent. When the total is above 15, it trims the list back to
 * whole pages of 15, rewinds the offset and reloads that page. Otherwise it only refreshes the
 * adapter and the empty view.
 */
package app.dibs

import android.app.Activity
import app.api.ApiCallback
import org.json.JSONObject

class DibsRemoveCallback(
    path: String,
    private val fragment: DibsListFragment,
    private val position: Int,
    activity: Activity
) : ApiCallback(activity, path) {

    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)

        val totalAmount = response.optString("total_cnt")

        fragment.resultArr.removeAt(position)

        var loadNewPage = 0
        // toInt throws when total_cnt is missing or empty.
        val totalCount = totalAmount.replace(",", "").toInt()

        // Drop the partial last page and rewind the offset so that page is loaded again
        if (totalCount > 15) {
            for (i in 0 until 15) {
                if ((fragment.resultArr.size % 15) <= 0) {
                    break
                }

                fragment.resultArr.removeLast()
                fragment.setOffset(fragment.getOffset() - 1)

                loadNewPage = 1
            }

            // Example: 29 rows with offset 30. The first loop removes 14 rows, leaving 15 rows and
            // offset 16. This loop then rewinds the offset to 15, so that page is requested again.
            for (i in 0 until 15) {
                if ((fragment.getOffset() % 15) == 0) {
                    break
                }

                fragment.setOffset(fragment.getOffset() - 1)
            }

            if (fragment.getOffset() < 0) {
                fragment.setOffset(0)
            }
        }

        fragment.totalAmount = totalAmount
        (fragment.parentFragment as PartnerSearchFragment).setTotalAmount(fragment.totalAmount)

        (fragment.parentFragment as PartnerSearchFragment).updateScrollInfo(-1, fragment.totalAmount)

        if (loadNewPage == 1) {
            fragment.loadDibsList()
        } else {
            fragment.resultAdapter.notifyDataSetChanged()
            fragment.updateEmptyView()
        }

    }
}
