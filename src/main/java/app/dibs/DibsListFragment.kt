/*
 * Shows a paged list of partner cards built from raw JSON rows and loads more rows when the list
 * is scrolled to its end. loadDibsList sends the current offset, and DibsListCallback appends the
 * answer and advances that offset. A card tap first checks the partner through requestUserStatus
 * and UserStatusCallback, which then calls openProfile. A tap on the card's button goes through
 * sendDibs, and DibsRemoveCallback removes that row and may rewind the offset and reload a page.
 * The parent PartnerSearchFragment is read for the search type and told the total and the scroll
 * position.
 */
package app.dibs

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.ApiService
import app.profile.BaseFragment
import app.util.AppPrefs
import app.util.DisplayUtil
import app.util.TextUtil
import com.peldavio.someday.R
import com.peldavio.someday.SomeDayApp
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import com.peldavio.someday.widget.CircleImageView
import com.squareup.picasso.Picasso
import org.json.JSONObject

class DibsListFragment : BaseFragment() {

    private lateinit var someDayApp: SomeDayApp

    /**
     * Rows exactly as the server sent them, shared with the callbacks. For cards, an index here is
     * also the adapter position, and the one extra adapter row sits at index resultArr.size.
     */
    lateinit var resultArr: ArrayList<JSONObject>
    lateinit var resultAdapter: ResultAdapter
    /**
     * Scratch builders shared by every bind. Each bind clears a builder before reusing it, so text
     * from the previous card never leaks into the next one.
     */
    private lateinit var areaBuilder: StringBuilder
    private lateinit var stringBuilder: StringBuilder
    private lateinit var spannableStringBuilderCard : SpannableStringBuilder

    private lateinit var linearLayoutManager: LinearLayoutManager

    private var primaryColor: Int = 0
    private var secondaryColor: Int = 0

    /**
     * Number of rows already requested, sent as the start of the next page. DibsListCallback
     * advances it and DibsRemoveCallback rewinds it through getOffset and setOffset.
     */
    private var offset = 0

    // Set while a list request is in flight; DibsListCallback clears it on every answer.
    var loading = false

    /**
     * Set in onViewCreated when the screen is 360dp wide or less. On such screens bindAppealCard
     * shows fewer appeal tags.
     */
    private var smallScreen = false
    private var highlightColor = 0

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyListLayout: ConstraintLayout

    /**
     * Total as a server string, possibly with thousands separators such as "1,234". It stays empty
     * until the first answer that carries a total.
     */
    var totalAmount = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dibs_list, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        someDayApp = mActivity.application as SomeDayApp

        // A width of exactly 360dp also counts as small.
        if (DisplayUtil.getWidthDp(mActivity) <= 360) {
            smallScreen = true
        }

        highlightColor = Color.parseColor("#517DFF")

        areaBuilder = StringBuilder()
        stringBuilder = StringBuilder()
        spannableStringBuilderCard = SpannableStringBuilder()

        primaryColor = ContextCompat.getColor(mActivity, R.color.color_start_date)
        secondaryColor = ContextCompat.getColor(mActivity, R.color.color_dday_dday)

        resultArr = ArrayList()

        linearLayoutManager = LinearLayoutManager(requireContext())

        recyclerView = view.findViewById(R.id.recyclerView)
        emptyListLayout = view.findViewById(R.id.CL_empty_list)

        recyclerView.layoutManager = linearLayoutManager
        resultAdapter = ResultAdapter()
        recyclerView.adapter = resultAdapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The list cannot scroll further down, so the next page is requested from the
                // current offset, unless a request is still in flight.
                if (recyclerView.canScrollVertically(1) == false && !loading) {
                    loadDibsList()
                }

                // The first visible position, together with the current total, is passed to the
                // parent on every scroll so that it can update its own controls.
                val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()

                val partnerSearchFragment  = parentFragment as PartnerSearchFragment
                partnerSearchFragment.updateScrollInfo(firstVisible, totalAmount)

                // The parent is told to hide one control once the first visible row is past index
                // 5, and to show another control otherwise.
                if (firstVisible > 5) {
                    partnerSearchFragment.setScrollTopVisible(false)
                } else {
                    partnerSearchFragment.setFabVisible(true)
                }
            }
        })

        // Starting from zero makes the first request ask for the first page, which
        // DibsListCallback treats as a full replacement.
        offset = 0
    }

    /**
     * Shows one card per row and then a single info row after the last card. A row becomes an
     * appeal card or a plain card depending on whether it carries an appeal_tags array.
     */
    inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var viewTypeCard = 0
        private val viewTypeAppeal = 1
        private val viewTypeHeader = 2

        private val cardClickListener = CardClickListener()
        private val dibsClickListener = ResultItemClickListener()

        override fun getItemCount(): Int {

            // An empty list shows no rows at all, not even the info row, so updateEmptyView's
            // layout can be seen alone. With 3 rows the count is 4, and position 3 is the info
            // row.
            if (resultArr.size == 0) return 0

            return resultArr.size + 1
        }

        override fun getItemViewType(position: Int): Int {

            if (position == resultArr.size) {
                return viewTypeHeader
            }

            // optJSONArray returns null when the key is missing or is not an array, so only a real
            // array selects the appeal layout.
            val appealTags = resultArr[position].optJSONArray("appeal_tags")
            if (appealTags == null) {
                return viewTypeCard
            } else {
                return viewTypeAppeal
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)

            if (viewType == viewTypeHeader) {
                (holder as HeaderHolder).bindHeader(position)
            } else {
                if (viewType == viewTypeAppeal) {
                    val appealHolder = holder as AppealCardHolder
                    appealHolder.bindAppealCard(position)
                } else {
                    val cardHolder = holder as CardHolder
                    cardHolder.bindCard(position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            if (viewType == viewTypeHeader) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_result_header, parent, false)
                return HeaderHolder(view)
            } else {
                if (viewType == viewTypeAppeal) {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_result_appeal_card, parent, false)

                    // Both layouts share the same two listeners, attached once per created view.
                    // The row position is worked out when the click happens, not when the listener
                    // is attached.
                    view.setOnClickListener(cardClickListener)
                    val ibDibs = view.findViewById<ImageButton>(R.id.IB_dibs)
                    ibDibs.setOnClickListener(dibsClickListener)
                    val appealCardHolder = AppealCardHolder(view, viewType)
                    return appealCardHolder
                }else {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_result_card, parent, false)

                    view.setOnClickListener(cardClickListener)
                    val ibDibs = view.findViewById<ImageButton>(R.id.IB_dibs)
                    ibDibs.setOnClickListener(dibsClickListener)
                    return CardHolder(view, viewType)
                }
            }
        }

        /**
         * Turns a tap on a card's button into a dibs request for that row's user, sending the
         * opposite of the row's current dibs_on value.
         */
        inner class ResultItemClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                if (view != null) {
                    // The row position comes from the button's tag, which bindCard and
                    // bindAppealCard set on every bind.
                    val position = view.tag.toString().toInt()

                    val userNo = resultArr[position].optInt("user_no")
                    val dibsOn = resultArr[position].optInt("dibs_on")

                    var newDibsOn = dibsOn
                    // A value of 1 is sent as 0, and any other value, including a missing one read
                    // as 0, is sent as 1.
                    if (dibsOn == 1) {
                        newDibsOn = 0
                    } else {
                        newDibsOn =1
                    }

                    // When this request succeeds, DibsRemoveCallback removes this row from
                    // resultArr, whichever value was sent.
                    sendDibs(position, view, userNo, newDibsOn)
                }
            }
        }

        inner class CardClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                if (view != null) {
                    // The position is read from the RecyclerView at click time. NO_POSITION covers
                    // a view whose position is not known, for example while it is being removed.
                    val position = recyclerView.getChildAdapterPosition(view)
                    if (position == RecyclerView.NO_POSITION) return
                    val userNo = resultArr[position].optInt("user_no")
                    val nickname = resultArr[position].optString("nickname")

                    println("userNo" + " : " + userNo)
                    requestUserStatus(userNo, nickname, resultArr[position], position)
                }
            }
        }

        inner class CardHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {

            private var photo = itemView.findViewById<CircleImageView>(R.id.CIV_photo)
            private var nickname: AnyTextView = itemView.findViewById(R.id.ATV_nickname)
            private var ageArea: AnyTextView = itemView.findViewById(R.id.ATV_age_area)
            private var interview1: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)
            private var interview2: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)
            private val dibsButton: ImageButton = itemView.findViewById(R.id.IB_dibs)
            private val dibsIcon: ImageView = itemView.findViewById(R.id.IV_dibs)
            private val views: AnyTextView = itemView.findViewById(R.id.ATV_views)

            /**
             * Fills a plain card from the JSON row at this position. Every field is reset on every
             * bind because holders are recycled between rows.
             */
            fun bindCard(position: Int) {
                val item = resultArr[position]

                val interview1 = item.optString("interview_1")
                val interview2 = item.optString("interview_2")
                val matchingType = item.optInt("matching_type")
                val nickname = item.optString("nickname")
                val name = item.optString("name")
                val joinType = item.optString("f_join_state")
                val photoNos = item.optInt("photo_nos")
                val photoUrl = item.optString("photo_url")
                val birth = item.optString("birthday")
                val age = item.optInt("age")
                val height = item.optString("height")
                val area1 = item.optInt("area_code1")
                val area2 = item.optInt("area_code2")
                val occupation = item.optString("job")
                val isPhotoPrivate = item.optBoolean("is_photo_private")
                val isAgePublic = item.optBoolean("is_age_public")
                val dibsOn = item.optInt("dibs_on")
                val viewCount = item.optString("views")

                // A private photo cancels any Picasso load still pending for this view before the
                // fixed image is set, so a load started for an earlier row cannot replace it. An
                // empty URL loads the default avatar, and any other URL loads with that avatar as
                // the placeholder.
                if (isPhotoPrivate) {
                    Picasso.get().cancelRequest(photo)
                    photo.setImageResource(R.drawable.mp_bg_img_type_00_02)
                } else if (photoUrl.equals("")) {
                    Picasso.get().load(R.drawable.default_avatar).fit().into(photo)
                } else {
                    Picasso.get().load(photoUrl).fit().placeholder(R.drawable.default_avatar).into(photo)
                }

                this.nickname.text = nickname

                // Area codes above 0 are resolved through someDayApp.findCachedItem. With both
                // codes set the text reads "name1, name2", and with only the first set it reads
                // "name1".
                areaBuilder.delete(0, areaBuilder.length)
                if (area1 > 0) {
                    val item = someDayApp.findCachedItem(area1)
                    areaBuilder.append(item.name)
                }
                if (area2 > 0) {
                    areaBuilder.append(", ")
                    val item = someDayApp.findCachedItem(area2)
                    areaBuilder.append(item.name)
                }

                stringBuilder.delete(0, stringBuilder.length)
                // A public age is written as the age, a suffix, a separator and the area text.
                // Otherwise two string resources in parentheses take the age's place before the
                // separator and the area text.
                if (isAgePublic) {
                    stringBuilder.append(age)
                    stringBuilder.append("세")
                    stringBuilder.append("・")
                    stringBuilder.append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.profile_age_none))
                    stringBuilder.append("(")
                    stringBuilder.append(getString(R.string.profile_age_public))
                    stringBuilder.append(")")
                    stringBuilder.append("・")
                    stringBuilder.append(areaBuilder)
                }

                ageArea.text = stringBuilder.toString()

                // Each interview answer is rebuilt in the shared spannable builder, and its first
                // character, or an empty string for an empty answer, goes to
                // TextUtil.highlightFirstChar with primaryColor.
                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview1)
                val targetString1 = interview1.take(1)
                TextUtil.highlightFirstChar(spannableStringBuilderCard, interview1, targetString1, primaryColor)
                this.interview1.text = spannableStringBuilderCard

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview2)
                val targetString2 = interview2.take(1)
                TextUtil.highlightFirstChar(spannableStringBuilderCard, interview2, targetString2, primaryColor)
                this.interview2.text = spannableStringBuilderCard

                // The tag is read back by ResultItemClickListener to find this row. The selected
                // state and the icon follow dibs_on, and any value other than 1 shows the
                // unselected icon.
                dibsButton.tag = position
                if (dibsOn == 1) {
                    dibsButton.isSelected = true
                    dibsIcon.setImageResource(R.drawable.icon_dibs_on_p)
                } else {
                    dibsButton.isSelected = false
                    dibsIcon.setImageResource(R.drawable.icon_dibs_on_n)
                }

                // A missing or empty view count is shown as 0.
                if (viewCount == "") {
                    views.text = "0"
                } else {
                    views.text = viewCount
                }
            }
        }

        inner class AppealCardHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {

            private var photo = itemView.findViewById<CircleImageView>(R.id.CIV_photo)
            private var nickname: AnyTextView = itemView.findViewById(R.id.ATV_nickname)
            private var ageArea: AnyTextView = itemView.findViewById(R.id.ATV_age_area)
            private var interview1: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)
            private var interview2: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)
            private val dibsButton: ImageButton = itemView.findViewById(R.id.IB_dibs)
            private val dibsIcon: ImageView = itemView.findViewById(R.id.IV_dibs)
            private val views: AnyTextView = itemView.findViewById(R.id.ATV_views)
            private val appealTag1: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_1)
            private val appealTag2: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_2)
            private val appealTag3: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_3)

            /**
             * Fills an appeal card in the same way as bindCard, then adds up to three appeal tags
             * from the row's appeal_tags array.
             */
            fun bindAppealCard(position: Int) {
                val item = resultArr[position]

                val interview1 = item.optString("interview_1")
                val interview2 = item.optString("interview_2")
                val matchingType = item.optInt("matching_type")
                val nickname = item.optString("nickname")
                val name = item.optString("name")
                val joinType = item.optString("f_join_state")
                val photoNos = item.optInt("photo_nos")
                val photoUrl = item.optString("photo_url")
                val birth = item.optString("birthday")
                val age = item.optInt("age")
                val height = item.optString("height")
                val area1 = item.optInt("area_code1")
                val area2 = item.optInt("area_code2")
                val occupation = item.optString("job")
                val isPhotoPrivate = item.optBoolean("is_photo_private")
                val isHeightPublic = item.optBoolean("is_height_public")
                val isAgePublic = item.optBoolean("is_age_public")
                val dibsOn = item.optInt("dibs_on")
                val viewCount = item.optString("views")
                val appeals = item.optJSONArray("appeal_tags")

                if (isPhotoPrivate) {
                    Picasso.get().cancelRequest(photo)
                    photo.setImageResource(R.drawable.mp_bg_img_type_00_02)
                } else if (photoUrl.equals("")) {
                    Picasso.get().load(R.drawable.default_avatar).fit().into(photo)
                } else {
                    Picasso.get().load(photoUrl).fit().placeholder(R.drawable.default_avatar).into(photo)
                }

                this.nickname.text = nickname

                areaBuilder.delete(0, areaBuilder.length)
                if (area1 > 0) {
                    val item = someDayApp.findCachedItem(area1)
                    areaBuilder.append(item.name)
                }
                if (area2 > 0) {
                    areaBuilder.append(", ")
                    val item = someDayApp.findCachedItem(area2)
                    areaBuilder.append(item.name)
                }

                stringBuilder.delete(0, stringBuilder.length)
                if (isAgePublic) {
                    stringBuilder.append(age)
                    stringBuilder.append("세")
                    stringBuilder.append("・")
                    stringBuilder.append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.profile_age_none))
                    stringBuilder.append("(")
                    stringBuilder.append(getString(R.string.profile_age_public))
                    stringBuilder.append(")")
                    stringBuilder.append("・")
                    stringBuilder.append(areaBuilder)
                }

                ageArea.text = stringBuilder.toString()

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview1)
                val targetString1 = interview1.take(1)
                TextUtil.highlightFirstChar(spannableStringBuilderCard, interview1, targetString1, primaryColor)
                this.interview1.text = spannableStringBuilderCard

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview2)
                val targetString2 = interview2.take(1)
                TextUtil.highlightFirstChar(spannableStringBuilderCard, interview2, targetString2, primaryColor)
                this.interview2.text = spannableStringBuilderCard

                dibsButton.tag = position
                if (dibsOn == 1) {
                    dibsButton.isSelected = true
                    dibsIcon.setImageResource(R.drawable.icon_dibs_on_p)
                } else {
                    dibsButton.isSelected = false
                    dibsIcon.setImageResource(R.drawable.icon_dibs_on_n)
                }

                if (viewCount == "") {
                    views.text = "0"
                } else {
                    views.text = viewCount
                }

                // tagCount ends as the number of leading tags that fit. On a small screen the loop
                // stops at the first tag that takes the running length past 12 characters.
                if (appeals != null) {
                    val appealsCount = appeals.length()
                    var accumulatedLength = 0

                    var tagCount = 0

                    for (i in 0 until appealsCount) {
                        val tag = appeals.optString(i)
                        accumulatedLength += tag.length

                        // Example on a small screen with tags of 5, 5 and 3 characters: the
                        // running length goes 5, 10, 13, so the third tag breaks the loop,
                        // tagCount is 2, and only two tags are shown.
                        if (smallScreen && accumulatedLength > 12) {
                            break
                        } else {
                            tagCount += 1
                        }

                        // Only indexes 0 to 2 have a view. A fourth tag still counts toward
                        // tagCount but is not shown.
                        when (i) {
                            0 -> {
                                appealTag1.text = tag
                                appealTag1.visibility = View.VISIBLE
                                appealTag1.setTextColor(highlightColor)
                            }
                            1 -> {
                                appealTag2.text = tag
                                appealTag2.visibility = View.VISIBLE
                                appealTag2.setTextColor(highlightColor)
                            }
                            2 -> {
                                appealTag3.text = tag
                                appealTag3.visibility = View.VISIBLE
                                appealTag3.setTextColor(highlightColor)
                            }
                        }
                    }

                    // The loop only makes tag views visible, so views left visible by an earlier
                    // row in this recycled holder are hidden here according to tagCount. A count
                    // of 3 or more hides nothing.
                    if (tagCount == 0) {
                        appealTag1.visibility = View.GONE
                        appealTag2.visibility = View.GONE
                        appealTag3.visibility = View.GONE
                        //no tags
                    } else if (tagCount == 1) {
                        appealTag2.visibility = View.GONE
                        appealTag3.visibility = View.GONE
                        //only 1 tag
                    } else if (tagCount == 2) {
                        appealTag3.visibility = View.GONE
                        //only two tags
                    }
                } else {
                    // A row without an appeal_tags array hides all three tag views.
                    appealTag1.visibility = View.GONE
                    appealTag2.visibility = View.GONE
                    appealTag3.visibility = View.GONE
                }
            }
        }

        inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val infoText: AnyTextView = itemView.findViewById(R.id.ATV_text)

            /**
             * Builds a new spannable from a string resource on every bind and passes two fixed
             * keywords to TextUtil.highlightKeyword with the same color. The position is not used.
             */
            fun bindHeader(position: Int) {
                var spannableStringBuilder = SpannableStringBuilder()
                val infoString = getString(R.string.ps_dibs_list_info)
                spannableStringBuilder.append(infoString)
                TextUtil.highlightKeyword(spannableStringBuilder, infoString,"좋아요!", "#ff0000")
                TextUtil.highlightKeyword(spannableStringBuilder, infoString,"리스트에서 제외", "#ff0000")

                infoText.text = spannableStringBuilder
            }
        }
    }

    // Checks that the partner's account and profile are available before opening the profile
    fun requestUserStatus(userNo: Int, partnerNick: String, jsonObject: JSONObject, position: Int) {
        val apiService = ApiClient.getRetrofit().create(ApiService::class.java)
        val accessToken = AppPrefs.getAccessToken(mActivity)

        val call = apiService.userStatus("user/user_status_v2", accessToken, userNo, 0)
        // The progress shown here is followed by restartDismissTimer in UserStatusCallback on both
        // success and failure.
        showProgress()
        call.enqueue(UserStatusCallback("user/user_status_v2", this, partnerNick, userNo, jsonObject, position, mActivity))
    }

    /**
     * Updates the row's view count locally before opening the profile page with the row's user
     * number, nickname and sub-area flags.
     */
    fun openProfile(userNo: Int, jsonObject: JSONObject, position: Int) {
        var views = resultArr[position].optString("views")
        var viewsUpdated = false

        // Example counts: an empty value becomes "1", "3" becomes "4", and "9" becomes "10+". Any
        // value containing "10", such as "10+", is left as it is.
        if (views == "") {
            views = "1"
            viewsUpdated = true

        } else if (views.contains("10")) {
        } else {
            // The count must parse as an integer at this point, because toInt throws on any other
            // text.
            var intView = views.toInt()
            intView++
            views = intView.toString()
            if (intView == 10) {
                views = "10+"
            }
            viewsUpdated = true
        }

        // Only the changed row is rebound, so its card shows the new count.
        if (viewsUpdated) {
            resultArr[position].put("views", views)
            resultAdapter.notifyItemChanged(position)
        }

        val bundle = Bundle()
        bundle.putBoolean("from_search_result", true)
        bundle.putInt("from", 2)
        bundle.putInt("user_no", userNo)
        bundle.putString("user_name", jsonObject.optString("nickname"))
        bundle.putBoolean("sub_area_1_public", jsonObject.optBoolean("sub_area_1_public"))
        bundle.putBoolean("sub_area_2_public", jsonObject.optBoolean("sub_area_2_public"))

        (mActivity as MainActivity).openPage(3, bundle)
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun loadDibsList() {
        val apiService = ApiClient.getRetrofit().create(ApiService::class.java)
        val accessToken = AppPrefs.getAccessToken(mActivity)

        val searchFragment  = this.parentFragment as PartnerSearchFragment
        var searchType = searchFragment.getSearchType()

        // When the known total is 15 or less, the offset goes back to 0. Every later request then
        // refetches the first page, and DibsListCallback replaces the whole list with it.
        if (totalAmount != "") {
            val totalCount = totalAmount.replace(",", "").toInt()
            if (totalCount <= 15) {
                offset = 0
            }
        }

        val call =
            apiService.dibsList("search/dibs_list", accessToken, offset, searchType)
        // The flag is set before the request is queued, so scroll events that arrive meanwhile do
        // not start a second request for the same offset.
        loading = true
        call.enqueue(DibsListCallback("search/dibs_list", this, mActivity))
    }

    /**
     * The empty layout follows resultArr, so it is only right after the adapter rows have been
     * updated.
     */
    fun updateEmptyView() {
        if (resultArr.size == 0) {
            emptyListLayout.visibility = View.VISIBLE
        } else {
            emptyListLayout.visibility = View.GONE
        }
    }

    /**
     * Read and written by DibsListCallback and DibsRemoveCallback to advance or rewind paging.
     */
    fun getOffset(): Int {
        return offset
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    /**
     * The position travels with the request so that DibsRemoveCallback knows which row to remove
     * when the answer arrives.
     */
    fun sendDibs(position: Int, view: View, userNo: Int, dibsOn: Int) {
        val apiService = ApiClient.getRetrofit().create(ApiService::class.java)
        val accessToken = AppPrefs.getAccessToken(mActivity)

        val call = apiService.searchDibs("search/dibs", accessToken, userNo, dibsOn)
        call.enqueue(DibsRemoveCallback("search/dibs", this, position, mActivity))
    }
}
