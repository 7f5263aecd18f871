/*
 * Shows paged partner-search results in a RecyclerView and sends the profile-open and dibs actions
 * made on them to the server. setFilter stores the search criteria, resets the offset and bumps a
 * generation counter, then loadResults sends the request. SearchResultCallback appends the
 * returned rows to resultArr and advances page by the number received, and the scroll listener
 * asks for the next page when the list reaches its bottom. Tapping a card runs checkUserStatus,
 * whose callback may call openUserProfile, and the dibs button runs sendDibsRequest, whose
 * callback updates that row. The parent must be a PartnerSearchFragment, because counts and scroll
 * state are reported to it.
 */
package app.dibs

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiService
import app.profile.BaseFragment
import app.util.AppPrefs
import app.util.DialogHelper
import app.util.DisplayUtil
import app.util.Logger
import app.util.TextUtil

import com.peldavio.someday.R
import com.peldavio.someday.SomeDayApp
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import com.peldavio.someday.widget.CircleImageView
import com.squareup.picasso.Picasso

import retrofit2.Call
import com.google.gson.JsonObject

import org.json.JSONArray
import org.json.JSONObject

/**
 * Most fields here are lateinit and set in onViewCreated, so the adapter, scrollToTop and the
 * callbacks that read resultArr or resultAdapter need that method to have run first; reading them
 * earlier throws UninitializedPropertyAccessException.
 */
class SearchResultFragment : BaseFragment() {

    /**
     * Offset of the next page, not a page index: each successful load adds the number of rows
     * received, so 20 rows take it from 0 to 20, and setFilter sets it back to 0.
     */
    private var page: Int = 0
    /**
     * Last non-empty "total_amt" the server sent; it is passed to the parent on each scroll event
     * and when it changes.
     */
    private var totalAmount: String = ""
    /**
     * Rows from the server in display order, with one JSONObject per result; adapter positions
     * below its size index straight into it.
     */
    private lateinit var resultArr: ArrayList<JSONObject>
    private lateinit var someDayApp: SomeDayApp
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Shared scratch builders that both holder types reuse on every bind; each is cleared before
     * it is filled, so no text carries over from one row to the next.
     */
    private lateinit var stringBuilder: StringBuilder
    private lateinit var areaBuilder: StringBuilder
    private lateinit var cardBuilder: SpannableStringBuilder
    /**
     * Set when the screen is at most 360dp wide; it limits how many appeal tags fit on one card.
     */
    private var narrowScreen: Boolean = false
    private var highlightColor: Int = 0
    private var accentColor: Int = 0
    private var secondaryColor: Int = 0
    private var minAge: Int = 0
    private var maxAge: Int = 0
    private var selectedAreas: String = ""
    private var minHeight: Int = 0
    private var maxHeight: Int = 0
    private var minIncome: Int = 0
    private var maxIncome: Int = 0
    private var minExtraFilter: Int = 0
    private var maxExtraFilter: Int = 0
    private var selectedBloodTypes: String = ""
    private var selectedSmoke: String = ""
    private var selectedDrinkCount: String = ""
    private var selectedDrinkAmount: String = ""
    private var selectedEducation: String = ""
    private var selectedJob: String = ""
    private var selectedSalary: String = ""
    private var selectedReligion: String = ""
    private var selectedProfileView: String = ""
    /**
     * Defaults to "-1", which has two characters, so loadResults takes its else branch and sends
     * -1 without parsing.
     */
    private var selectedMarriages: String = "-1"
    /**
     * True while a search request is in flight. loadResults sets it, and SearchResultCallback
     * clears it, on success or on failure. setFilter also clears it to start a new search.
     */
    private var loading: Boolean = false
    /**
     * Counts calls to setFilter; each SearchResultCallback keeps the value it saw when it was
     * created, so a response to an older filter can be recognised and dropped.
     */
    private var searchGeneration: Int = 0
    private lateinit var resultAdapter: ResultAdapter

    /**
     * Builds the colors, builders, list and adapter, then attaches a scroll listener that drives
     * paging and tells the parent about scroll position.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        someDayApp = activity.application as SomeDayApp
        // A width of 360dp or less sets narrowScreen, and 361dp leaves it false.
        val screenWidth = DisplayUtil.getScreenWidthDp(activity)
        if (screenWidth <= 360) {
            narrowScreen = true
        }
        highlightColor = Color.parseColor("#517DFF")
        areaBuilder = StringBuilder()
        stringBuilder = StringBuilder()
        cardBuilder = SpannableStringBuilder()
        accentColor = ContextCompat.getColor(activity, R.color.colorAccent)
        secondaryColor = ContextCompat.getColor(activity, R.color.colorSecondary)
        resultArr = ArrayList()
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_search_result)
        recyclerView.setLayoutManager(linearLayoutManager)
        resultAdapter = ResultAdapter()
        recyclerView.setAdapter(resultAdapter)
        // onScrolled runs on every scroll step, so everything below must stay cheap and
        // repeat-safe; the loading flag keeps repeated bottom hits from sending more than one
        // request.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the last row is on screen, and that is when the next page is requested.
                val canScrollVertically = recyclerView.canScrollVertically(1)
                if (!canScrollVertically) {
                    loadResults()
                }
                // Holds the adapter position of the first visible row, not a count; the parent
                // receives it with totalAmount.
                val itemCount: Int = linearLayoutManager.findFirstVisibleItemPosition()
                // The parentFragment must be a PartnerSearchFragment, or the cast throws
                // ClassCastException. The other casts in this file rely on the same thing.
                val partnerFragment = parentFragment as PartnerSearchFragment
                partnerFragment.onResultScrolled(itemCount, totalAmount)
                // Past the sixth row (index 6 or more) the parent is told the list has left the
                // top; otherwise it is told the list is at the top.
                if (itemCount > 5) {
                    partnerFragment.onScrolledAway(false)
                } else {
                    partnerFragment.onScrolledToTop(true)
                }
            }
        })
    }

    /**
     * Only inflates the layout; all view lookups wait for onViewCreated, which receives this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    fun getPage(): Int {
        return page
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Asks the server whether both the current user and the tapped partner can proceed; the answer
     * is handled in UserStatusCallback, which opens the profile only if both are allowed.
     * showLoading is called before the request, and the callback calls restartDismissTimer on both
     * success and failure.
     */
    fun checkUserStatus(userNo: Int, partnerNick: String, jsonObject: JSONObject, position: Int) {
        val service = ApiClient.getInstance().create(ApiService::class.java)
        val call = service.requestUserStatus("user/user_status_v2", AppPrefs.getUserNo(activity), userNo, 0)
        showLoading()
        call.enqueue(SearchResultFragment.UserStatusCallback("user/user_status_v2", this, partnerNick, userNo, jsonObject, position, activity))
    }

    /**
     * Static nested callback that carries the tapped row's data, position and nickname through to
     * the response, so the fragment does not need to keep them as state.
     */
    class UserStatusCallback(url: String, private val owner: SearchResultFragment, private val partnerNick: String, private val partnerNo: Int, private val item: JSONObject, private val position: Int, activity: Activity) : ApiCallback(activity, url) {

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            super.onFailure(call, t)
            owner.restartDismissTimer()
        }

        override fun onSuccess(result: JSONObject) {
            super.onSuccess(result)
            owner.restartDismissTimer()
            // Both flags default to false when the key is missing, so a reply without them is
            // handled as "not available".
            val my_available = result.optBoolean("available_u", false)
            val partner_available = result.optBoolean("available_p", false)
            // The current user's own status is checked first; when it fails, the server's "msg" is
            // shown as is and the partner flag is never looked at.
            if (!my_available) {
                val error_msg = result.optString("msg", "")
                DialogHelper().showAlert(owner.activity, error_msg)
                return
            }
            // When the partner is unavailable, the alert text is the nickname followed by the
            // R.string.available_p text with one space between them.
            if (!partner_available) {
                val msgAvailable = owner.getString(R.string.available_p)
                val message = "$partnerNick $msgAvailable"
                DialogHelper().showAlert(owner.context, message)
                return
            }
            owner.openUserProfile(partnerNo, item, position)
        }
    }

    /**
     * Sends one search request with the stored filters at the current page offset. It returns at
     * once while another request is in flight. The loading flag is cleared only by
     * SearchResultCallback or by setFilter.
     */
    fun loadResults() {
        if (loading) {
            return
        }
        if (!loading) {
            loading = true
        }
        val service = ApiClient.getInstance().create(ApiService::class.java)
        // Marriages, smoke and profile view are sent as one int: a one-character selection such as
        // "2" is parsed to 2, and anything else, such as "" or "1,2", becomes -1. A single
        // non-digit character would make parseInt throw NumberFormatException.
        val marriages: Int
        if (selectedMarriages.length == 1) {
            marriages = Integer.parseInt(selectedMarriages)
        } else {
            marriages = -1
        }
        val smoke: Int
        if (selectedSmoke.length == 1) {
            smoke = Integer.parseInt(selectedSmoke)
        } else {
            smoke = -1
        }
        val profile_view: Int
        if (selectedProfileView.length == 1) {
            profile_view = Integer.parseInt(selectedProfileView)
        } else {
            profile_view = -1
        }
        // Reads the user's own area from the parent for this request; the call throws
        // ClassCastException if the parent is not a PartnerSearchFragment.
        val partnerSearchFragment = parentFragment as PartnerSearchFragment
        val own_area = partnerSearchFragment.getOwnArea()
        val call = service.requestSearchResult("search/result", AppPrefs.getUserNo(activity).toString(),
                page,
                minAge,
                maxAge,  // Areas
                selectedAreas,  // Marriages
                marriages,
                minHeight,
                maxHeight,
                minIncome,
                maxIncome,
                minExtraFilter,
                maxExtraFilter,  // Blood Types
                selectedBloodTypes,  // Smoke
                smoke,  // Drink Count
                selectedDrinkCount,  // Drink Amount
                selectedDrinkAmount,  // Education
                selectedEducation,  // Job
                selectedJob,  // Salary
                selectedSalary,  // Religion
                selectedReligion,  // Profile View
                profile_view,
                own_area,
                1)
        // The URL string passed to the callback is the same one given to requestSearchResult.
        showLoading()
        call.enqueue(SearchResultFragment.SearchResultCallback("search/result", this, activity))
    }

    /**
     * Takes the search response, adds its rows to resultArr and advances the offset; responses
     * from an older filter generation are ignored.
     */
    class SearchResultCallback(url: String, private val owner: SearchResultFragment, activity: Activity) : ApiCallback(activity, url) {
        /**
         * Read at construction, that is when loadResults enqueues the call, so the value matches
         * the filter the request was built from.
         */
        private val generation: Int = owner.searchGeneration

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            super.onFailure(call, t)
            owner.restartDismissTimer()
            // Only the current generation clears loading. After setFilter, a failure of the older
            // request must not reset the flag, because the newer request still owns it.
            if (generation == owner.searchGeneration) {
                owner.setLoading(false)
            }
        }

        override fun onSuccess(result: JSONObject) {
            super.onSuccess(result)
            owner.restartDismissTimer()
            // Example: a request is sent at generation 3, then setFilter raises it to 4; the late
            // reply carries 3 and returns here, so neither resultArr nor page changes.
            if (generation != owner.searchGeneration) {
                return
            }
            // An offset of 0 means this reply is the first page of a search, so the previous rows
            // are dropped before the new ones go in.
            val page: Int = owner.getPage()
            if (page == 0) {
                owner.resultArr.clear()
                owner.resultAdapter.notifyDataSetChanged()
            }
            // optString gives "" when the key is missing, and then the previous totalAmount is
            // kept and the parent is not told.
            val total_amount = result.optString("total_amt")
            if (total_amount != "") {
                owner.totalAmount = total_amount
                val partnerFragment: PartnerSearchFragment = owner.parentFragment as PartnerSearchFragment
                partnerFragment.setTotalAmount(owner.totalAmount)
            }
            // A reply without "list_data" leaves the list and the offset unchanged but still
            // clears loading below.
            val member_arr = result.optJSONArray("list_data")
            if (member_arr != null) {
                val n = member_arr.length()
                for (i in 0 until n) {
                    val item = member_arr.getJSONObject(i)
                    owner.resultArr.add(item)
                }
                // The offset grows by the number of rows received: a reply of 15 rows at page 20
                // sets page to 35. An empty array leaves it unchanged, so the next bottom scroll
                // asks for the same offset again.
                owner.setPage(owner.getPage() + member_arr.length())
                owner.resultAdapter.notifyDataSetChanged()
            }
            owner.setLoading(false)
        }
    }

    /**
     * Replaces every filter value and starts a new search from offset 0. Raising searchGeneration
     * makes any reply still in flight stale, and clearing loading lets the new request go out at
     * once instead of waiting for it.
     */
    fun setFilter(minAge: Int, maxAge: Int, selectedAreas: String, selectedMarriages: String, minHeight: Int, maxHeight: Int, minIncome: Int, maxIncome: Int, minExtraFilter: Int, maxExtraFilter: Int, selectedBloodTypes: String, selectedSmoke: String, selectedDrinkCount: String, selectedDrinkAmount: String, selectedEducation: String, selectedJob: String, selectedSalary: String, selectedReligion: String, selectedProfileView: String) {
        page = 0
        searchGeneration++
        loading = false
        this.minAge = minAge
        this.maxAge = maxAge
        this.minHeight = minHeight
        this.maxHeight = maxHeight
        this.minIncome = minIncome
        this.maxIncome = maxIncome
        this.minExtraFilter = minExtraFilter
        this.maxExtraFilter = maxExtraFilter
        this.selectedAreas = selectedAreas
        this.selectedMarriages = selectedMarriages
        this.selectedBloodTypes = selectedBloodTypes
        this.selectedSmoke = selectedSmoke
        this.selectedDrinkCount = selectedDrinkCount
        this.selectedDrinkAmount = selectedDrinkAmount
        this.selectedEducation = selectedEducation
        this.selectedJob = selectedJob
        this.selectedSalary = selectedSalary
        this.selectedReligion = selectedReligion
        this.selectedProfileView = selectedProfileView
        // resultArr is not cleared here; it is cleared when the first reply of the new generation
        // arrives with page 0.
        loadResults()
    }

    /**
     * Moves to the first row without animation.
     */
    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Updates the view count on the tapped row and then opens the profile page through
     * MainActivity. The counter is kept as a string: "" becomes "1", numbers go up by one, and a
     * value that reaches 10 is stored as "10+".
     */
    fun openUserProfile(user_no: Int, jsonObject: JSONObject, position: Int) {
        var item_modified: Boolean = false
        // views is read from resultArr at position, while the page arguments come from jsonObject;
        // UserStatusCallback passes in the same row object for both.
        var views: String = resultArr[position].optString("views")
        if (views == "") {
            val partnerFragment: PartnerSearchFragment = parentFragment as PartnerSearchFragment
            partnerFragment.onNewProfileViewed()
            views = "1"
            item_modified = true
        } else {
            // Values starting with "10", such as "10+", are no longer counted. Example: "9" is
            // parsed to 9, goes up to 10 and is stored as "10+"; "3" becomes "4".
            if (!views.startsWith("10")) {
                var v: Int = Integer.parseInt(views)
                v++
                views = v.toString()
                if (v == 10) {
                    views = "10+"
                }
                item_modified = true
            }
        }
        // The row is written and redrawn only when the count changed, so an item already at "10+"
        // is not rebound.
        if (item_modified) {
            resultArr[position].put("views", views)
            resultAdapter.notifyItemChanged(position)
        }
        // The profile page receives the user number, the row position and the nickname, plus the
        // two sub-area public flags, which default to false when missing.
        val args = Bundle()
        args.putBoolean("from_search_result", true)
        args.putInt("from", 2)
        args.putInt("user_no", user_no)
        args.putInt("user_pos_int", position)
        args.putString("user_name", jsonObject.optString("nickname"))
        args.putBoolean("sub_area_1_public", jsonObject.optBoolean("sub_area_1_public"))
        args.putBoolean("sub_area_2_public", jsonObject.optBoolean("sub_area_2_public"))
        val mainActivity: MainActivity = activity as MainActivity
        mainActivity.openPage(3, args)
    }

    /**
     * Removes a row by position. A negative position is ignored, and the caller must pass an index
     * below resultArr.size or removeAt throws.
     */
    fun removeResult(dibsPosition: Int) {
        if (dibsPosition >= 0) {
            resultArr.removeAt(dibsPosition)
            if (resultArr.size == 0) {
                // When the last result is removed, getItemCount drops from 2 to 0, since the extra
                // end row disappears too; the two rows starting at the removed position are
                // reported as removed.
                resultAdapter.notifyItemRangeRemoved(dibsPosition, 2)
            } else {
                resultAdapter.notifyItemRemoved(dibsPosition)
            }
        }
    }

    /**
     * Shows each result as a normal or appeal card and adds one extra row after them built from
     * the header layout. It reads resultArr and the fragment's shared builders and colors directly
     * as an inner class.
     */
    inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val typeNormal: Int = 0
        private val typeAppeal: Int = 1
        private val typeHeader: Int = 2
        private val cardClickListener = CardClickListener()
        private val dibsClickListener = DibsClickListener()

        /**
         * Example: 20 results give 21 rows, and the extra row sits at position 20. An empty list
         * shows nothing, not even the extra row.
         */
        override fun getItemCount(): Int {
            if (resultArr.size == 0) {
                return 0
            }
            return resultArr.size + 1
        }

        /**
         * The extra row is at position resultArr.size. A result counts as an appeal card whenever
         * "appeal_tags" holds an array, even an empty one.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == resultArr.size) {
                return typeHeader
            }
            val appealTagsArr: JSONArray? = resultArr[position].optJSONArray("appeal_tags")
            return if (appealTagsArr == null) {
                typeNormal
            } else {
                typeAppeal
            }
        }

        /**
         * The header text and its spans are set once here, so binding the header has nothing to
         * do. Both card types share one click listener for the card and one for the dibs button;
         * these look up the position at click time instead of storing it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            lateinit var itemViewHolder: RecyclerView.ViewHolder
            if (viewType == typeHeader) {
                val headerView = LayoutInflater.from(parent.context).inflate(R.layout.gridview_item_dibs_header, parent, false)!!
                val tv_header = headerView.findViewById<AnyTextView>(R.id.ATV_text)
                // R.string.ps_result_list_info must contain both marked phrases; if one is absent,
                // indexOf returns -1 and setSpan throws IndexOutOfBoundsException. The lengths 4
                // and 9 are the lengths of the two searched texts.
                val str_hateu: String = getString(R.string.ps_result_list_info)
                val str_append_hateu: String = "검색결과에서 제외"
                val str_shana: SpannableStringBuilder = SpannableStringBuilder(str_hateu)
                val color_ff0000 = Color.parseColor("#ff0000")
                str_shana.setSpan(ForegroundColorSpan(color_ff0000), str_hateu.indexOf("좋아요!"), str_hateu.indexOf("좋아요!") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                str_shana.setSpan(ForegroundColorSpan(color_ff0000), str_hateu.indexOf(str_append_hateu), str_hateu.indexOf(str_append_hateu) + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_header.setText(str_shana)
                itemViewHolder = HeaderViewHolder(headerView)
            } else if (viewType == typeAppeal) {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gridview_item_dibs_result_appeal, parent, false)!!
                itemView.setOnClickListener(cardClickListener)
                itemView.findViewById<ImageButton>(R.id.IB_dibs).setOnClickListener(dibsClickListener)
                itemViewHolder = AppealViewHolder(itemView, viewType)
            } else {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gridview_item_dibs_result, parent, false)!!
                itemView.setOnClickListener(cardClickListener)
                itemView.findViewById<ImageButton>(R.id.IB_dibs).setOnClickListener(dibsClickListener)
                itemViewHolder = ResultViewHolder(itemView, viewType)
            }
            return itemViewHolder
        }

        /**
         * Branches on getItemViewType instead of the holder class; the type used here matches the
         * one onCreateViewHolder built for this position.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val viewType: Int = getItemViewType(position)
            // The header row has no per-position content, so binding leaves it as it is.
            if (viewType == typeHeader) {

            } else if (viewType == typeAppeal) {
                val holder = viewHolder as SearchResultFragment.ResultAdapter.AppealViewHolder
                holder.bind(position)
            } else {
				val holder = viewHolder as SearchResultFragment.ResultAdapter.ResultViewHolder
                holder.bind(position)
            }
        }

        /**
         * Opening a profile goes through checkUserStatus first, so this listener only resolves the
         * row and passes its user number, nickname and object on.
         */
        inner class CardClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    // getChildAdapterPosition returns NO_POSITION (-1) for a view whose row is
                    // being removed or updated; the bound check below skips it, as well as the
                    // extra end row at position resultArr.size.
                    val position = recyclerView.getChildAdapterPosition(v)
                    if (position >= 0 && resultArr.size > position) {
                        val user_no: Int = resultArr[position].optInt("user_no")
                        val nickname = resultArr[position].optString("nickname")
                        checkUserStatus(user_no, nickname, resultArr[position], position)
                    }
                }
            }
        }

        /**
         * Toggles the dibs state of the row that holds the tapped button, sending the opposite of
         * the state stored in resultArr.
         */
        inner class DibsClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    // The position is read from the row's holder at the time of the click.
                    val user_pos = recyclerView.findContainingViewHolder(v)?.adapterPosition ?: RecyclerView.NO_POSITION
                    if (user_pos == RecyclerView.NO_POSITION) {
                        return
                    }
                    // No upper-bound check is done here: the header layout gets no dibs listener,
                    // so only card rows reach this point.
                    val member_no: Int = resultArr[user_pos].optInt("user_no")
                    val old_dibs_on: Int = resultArr[user_pos].optInt("dibs_on")
                    var new_dibs_on: Int
                    // Any value other than 1, including a missing key read as 0, is treated as
                    // off, so a tap turns it on.
                    if (old_dibs_on == 1) {
                        new_dibs_on = 0
                    } else {
                        new_dibs_on = 1
                    }
                    sendDibsRequest(user_pos, v, member_no, new_dibs_on)
                }
            }
        }

        /**
         * Holds the extra end row; it has no fields because its text is set when it is created.
         */
        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Holder for cards without appeal tags; bind fills photo, nickname, age and area line, the
         * two interview lines, dibs state and view count.
         */
        inner class ResultViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
            private val photoView: CircleImageView = itemView.findViewById(R.id.CIV_photo)
            private val nicknameView: AnyTextView = itemView.findViewById(R.id.ATV_nickname)
            private val ageAreaView: AnyTextView = itemView.findViewById(R.id.ATV_age_area)
            private val interview1View: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)
            private val interview2View: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)
            private val dibsButton: ImageButton = itemView.findViewById(R.id.IB_dibs)
            private val dibsIcon: ImageView = itemView.findViewById(R.id.IV_dibs)
            private val viewsView: AnyTextView = itemView.findViewById(R.id.ATV_views)

            /**
             * Reads everything from resultArr at the given position. Several values are read but
             * not shown. Because holders are recycled, each view is set on every path so that
             * nothing from an earlier row stays visible.
             */
            fun bind(adapterPosition: Int) {
                val item = resultArr[adapterPosition]
                val interview_1 = item.optString("interview_1")
                val interview_2 = item.optString("interview_2")
                val matching_type = item.optInt("matching_type")
                val nickname = item.optString("nickname")
                val real_name = item.optString("name")
                val join_state = item.optString("f_join_state")
                val photo_nos = item.optInt("photo_nos")
                val photo_url = item.optString("photo_url")
                val birthday = item.optString("birthday")
                val age = item.optInt("age")
                val area_code_1 = item.optInt("area_code1")
                val area_code_2 = item.optInt("area_code2")
                val is_photo_private = item.optBoolean("is_photo_private")
                val is_age_public = item.optBoolean("is_age_public")
                val dibs_on = item.optInt("dibs_on")
                val views = item.optString("views")
                val appealTagsArr: JSONArray? = item.optJSONArray("appeal_tags")
                // Private photos cancel any pending Picasso load into this view first, so an older
                // request for a recycled row cannot replace the private placeholder later.
                if (is_photo_private) {
                    Picasso.get().cancelRequest(photoView)
                    photoView.setImageResource(R.drawable.noimage_profile_private)
                } else if (photo_url == "") {
                    Picasso.get().load(R.drawable.noimage_profile_d).fit().into(photoView)
                } else {
                    // Remote photos are requested only when Logger.isDebug is false; the
                    // placeholder shows until the image arrives.
                    if (!Logger.isDebug) {
                        Picasso.get().load(photo_url)
                        .fit()
                        .placeholder(R.drawable.noimage_profile_d)
                        .into(photoView)
                    }
                }
                nicknameView.setText(nickname)
                // Area names come from someDayApp's cache for codes above 0 and are joined with ",
                // ". With both codes 0 the area part is empty.
                areaBuilder.delete(0, areaBuilder.length)
                if (area_code_1 > 0) {
                    areaBuilder.append(someDayApp.findCachedItem(area_code_1).name)
                }
                if (area_code_2 > 0) {
                    areaBuilder.append(", ")
                    areaBuilder.append(someDayApp.findCachedItem(area_code_2).name)
                }
                // Example: age 29 with public age gives the age, the age suffix, the separator and
                // then the area text; a hidden age swaps the number for the two string resources
                // in the form undisclosed(10s).
                stringBuilder.delete(0, stringBuilder.length)
                if (is_age_public) {
                    stringBuilder.append(age)
                    stringBuilder.append("세")
                    stringBuilder.append("\u30fb")
                    stringBuilder.append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.age_undisclosed))
                    stringBuilder.append("(")
                    stringBuilder.append(getString(R.string.age_10s))
                    stringBuilder.append(")")
                    stringBuilder.append("\u30fb")
                    stringBuilder.append(areaBuilder)
                }

                ageAreaView.setText(stringBuilder.toString())
                // The same builder is cleared and refilled for each interview line and handed to
                // setText after each fill.
                cardBuilder.delete(0, cardBuilder.length)
                cardBuilder.append(interview_1)
                // The first character of interview_1 and interview_2 is colored with accentColor;
                // an empty text colors nothing.
                val firstInitialLength = 1
                var firstInitial = interview_1.take(firstInitialLength)
                TextUtil.setTextColorSpan(cardBuilder, interview_1, firstInitial, accentColor)
                interview1View.setText(cardBuilder)
                cardBuilder.delete(0, cardBuilder.length)
                cardBuilder.append(interview_2)
                firstInitial = interview_2.take(firstInitialLength)
                TextUtil.setTextColorSpan(cardBuilder, interview_2, firstInitial, accentColor)
                interview2View.setText(cardBuilder)
                // dibs_on of exactly 1 selects the button and shows the filled icon; any other
                // value shows the empty one.
                if (dibs_on == 1) {
                    dibsButton.setSelected(true)
                    dibsIcon.setImageResource(R.drawable.ic_dibs_fill)
                } else {
                    dibsButton.setSelected(false)
                    dibsIcon.setImageResource(R.drawable.ic_dibs_empty_trans)
                }
                // A missing count is shown as "0", matching openUserProfile, which turns "" into
                // "1" on the first view.
                if (views == "") {
                    viewsView.setText("0")
                } else {
                    viewsView.setText(views)
                }
            }
        }

        /**
         * Holder for cards that have "appeal_tags"; it binds the same fields as ResultViewHolder
         * and adds up to three tag labels.
         */
        inner class AppealViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
            private val photoView: CircleImageView = itemView.findViewById(R.id.CIV_photo)
            private val nicknameView: AnyTextView = itemView.findViewById(R.id.ATV_nickname)
            private val ageAreaView: AnyTextView = itemView.findViewById(R.id.ATV_age_area)
            private val interview1View: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)
            private val interview2View: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)
            private val dibsButton: ImageButton = itemView.findViewById(R.id.IB_dibs)
            private val dibsIcon: ImageView = itemView.findViewById(R.id.IV_dibs)
            private val viewsView: AnyTextView = itemView.findViewById(R.id.ATV_views)
            private val appealTag1View: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_1)
            private val appealTag2View: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_2)
            private val appealTag3View: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_3)

            /**
             * Matches ResultViewHolder.bind field for field, then fills the tag labels. When there
             * are fewer tags shown than labels, the extra labels are hidden so that recycled
             * holders do not keep an earlier row's tags.
             */
            fun bind(adapterPosition: Int) {
                val item = resultArr[adapterPosition]
                val interview_1 = item.optString("interview_1")
                val interview_2 = item.optString("interview_2")
                val matching_type = item.optInt("matching_type")
                val nickname = item.optString("nickname")
                val real_name = item.optString("name")
                val join_state = item.optString("f_join_state")
                val photo_nos = item.optInt("photo_nos")
                val photo_url = item.optString("photo_url")
                val birthday = item.optString("birthday")
                val age = item.optInt("age")
                val height = item.optString("height")
                val area_code_1 = item.optInt("area_code1")
                val area_code_2 = item.optInt("area_code2")
                val job = item.optString("job")
                val is_photo_private = item.optBoolean("is_photo_private")
                val is_age_public = item.optBoolean("is_age_public")
                val dibs_on = item.optInt("dibs_on")
                val views = item.optString("views")
                val appealTagsArr: JSONArray? = item.optJSONArray("appeal_tags")
                if (is_photo_private) {
                    Picasso.get().cancelRequest(photoView)
                    photoView.setImageResource(R.drawable.noimage_profile_private)
                } else if (photo_url == "") {
                    Picasso.get().load(R.drawable.noimage_profile_d).fit().into(photoView)
                } else {
                    if (!Logger.isDebug) {
                        Picasso.get().load(photo_url)
                        .fit()
                        .placeholder(R.drawable.noimage_profile_d)
                        .into(photoView)}
                }
                nicknameView.setText(nickname)
                areaBuilder.delete(0, areaBuilder.length)
                if (area_code_1 > 0) {
                    areaBuilder.append(someDayApp.findCachedItem(area_code_1).name)
                }
                if (area_code_2 > 0) {
                    areaBuilder.append(", ")
                    areaBuilder.append(someDayApp.findCachedItem(area_code_2).name)
                }
                stringBuilder.delete(0, stringBuilder.length)
                if (is_age_public) {
                    stringBuilder.append(age)
                    stringBuilder.append("세")
                    stringBuilder.append("\u30fb")
                    stringBuilder.append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.age_undisclosed))
                    stringBuilder.append("(")
                    stringBuilder.append(getString(R.string.age_10s))
                    stringBuilder.append(")")
                    stringBuilder.append("\u30fb")
                    stringBuilder.append(areaBuilder)
                }

                ageAreaView.setText(stringBuilder.toString())
                // The interview lines are styled the same way as in ResultViewHolder, with the
                // first character in accentColor.
                cardBuilder.delete(0, cardBuilder.length)
                cardBuilder.append(interview_1)
				val firstInitialLength = 1
                var firstInitial = interview_1.take(firstInitialLength)
                TextUtil.setTextColorSpan(cardBuilder, interview_1, firstInitial, accentColor)
                interview1View.setText(cardBuilder)
                cardBuilder.delete(0, cardBuilder.length)
                cardBuilder.append(interview_2)
                firstInitial = interview_2.take(firstInitialLength)
                TextUtil.setTextColorSpan(cardBuilder, interview_2, firstInitial, accentColor)
                interview2View.setText(cardBuilder)
                if (dibs_on == 1) {
                    dibsButton.setSelected(true)
                    dibsIcon.setImageResource(R.drawable.ic_dibs_fill)
                } else {
                    dibsButton.setSelected(false)
                    dibsIcon.setImageResource(R.drawable.ic_dibs_empty_trans)
                }
                if (views == "") {
                    viewsView.setText("0")
                } else {
                    viewsView.setText(views)
                }
                // n stays -1 when there is no array, and then the loop below does not run, so
                // shown remains 0.
                var n: Int = -1
                if (appealTagsArr != null) {
                    n = appealTagsArr.length()
                }
                // shown counts the tags accepted before any narrow-screen cutoff, and charCount is
                // the running sum of their lengths.
                var shown: Int = 0
                var charCount: Int = 0
                // On narrow screens, stop adding tags once their total length exceeds 12 characters
                for (i in 0 until n) {
                    val tagItem: String = appealTagsArr!!.optString(i)
                    charCount += tagItem.length
                    // Example on a narrow screen: tags of length 5, 6 and 4 add up to 5, 11 and
                    // 15, so the third one stops the loop and shown is 2. On wider screens the
                    // length never stops the loop.
                    if (charCount > 12 && narrowScreen) {
                        break
                    }
                    shown += 1
					// Only indices 0 to 2 have labels; later tags still raise shown but are not
					// drawn.
					when (i) {
                        0 -> {
                            appealTag1View.setText(tagItem)
                            appealTag1View.setVisibility(View.VISIBLE)
                            appealTag1View.setTextColor(highlightColor)
                        }
                        1 -> {
                            appealTag2View.setText(tagItem)
                            appealTag2View.setVisibility(View.VISIBLE)
                            appealTag2View.setTextColor(highlightColor)
                        }
                        2 -> {
                            appealTag3View.setText(tagItem)
                            appealTag3View.setVisibility(View.VISIBLE)
                            appealTag3View.setTextColor(highlightColor)
                        }
                    }
                }
                // Hides the labels after the last one shown; when shown is 3 or more, every label
                // was just made visible and nothing is hidden.
                when (shown) {
                    0 -> {
                        appealTag1View.setVisibility(View.GONE)
                        appealTag2View.setVisibility(View.GONE)
                        appealTag3View.setVisibility(View.GONE)
                    }
                    1 -> {
                        appealTag2View.setVisibility(View.GONE)
                        appealTag3View.setVisibility(View.GONE)
                    }
                    2 -> appealTag3View.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * The dibs position is captured when the request is sent and is used as is when the reply
     * arrives.
     */
    private fun sendDibsRequest(dibsPosition: Int, view: View, memberNo: Int, dibsOnInt: Int) {
        val service = ApiClient.getInstance().create(ApiService::class.java)
        val call = service.requestDibs("search/dibs", AppPrefs.getUserNo(activity), memberNo, dibsOnInt)
        call.enqueue(SearchResultFragment.DibsCallback("search/dibs", this, dibsPosition, activity))
    }

    /**
     * On success it stores the server's dibs state in the row, passes the new total to the parent
     * and redraws that row. No onFailure override is declared here, so failures follow
     * ApiCallback's default handling.
     */
    class DibsCallback(url: String, private val owner: SearchResultFragment, private val dibsPosition: Int, activity: Activity) : ApiCallback(activity, url) {

        override fun onSuccess(result: JSONObject) {
            super.onSuccess(result)
            // The server's own dibs_on is stored instead of the value that was sent, so the row
            // shows the state the server confirmed.
            val new_dibs_on = result.optInt("dibs_on")
            val total_cnt = result.optString("total_cnt")
            // dibsPosition must still be a valid index into resultArr, or the lookup throws
            // IndexOutOfBoundsException.
            owner.resultArr[dibsPosition].put("dibs_on", new_dibs_on)
            val partnerFragment: PartnerSearchFragment = owner.parentFragment as PartnerSearchFragment
            partnerFragment.setDibsTotalCount(total_cnt)
            owner.resultAdapter.notifyItemChanged(dibsPosition)
            // The short toast is shown only when dibs turned on; turning it off gives no message.
            if (new_dibs_on == 1) {
                val msgLike = R.string.alert_like
                Toast.makeText(owner.activity, msgLike, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
