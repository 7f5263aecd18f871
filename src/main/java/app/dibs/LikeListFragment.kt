/*
 * Shows a paged list of like entries as cards in a RecyclerView inside a PartnerSearchFragment
 * parent. loadLikeList sends the current row offset with the parent's filter, and LikeListCallback
 * appends the returned rows to resultArr, advances pageNo and clears loading. The scroll listener
 * asks for the next slice once the bottom is reached and no request is pending. ResultAdapter
 * picks a plain card, an appeal-tag card or a trailing footer for each position, and a tap on a
 * card requests that user's status through LikeUserStatusCallback. Countdown timers started while
 * binding are tracked in runningTimers so that onDestroyView can stop them all.
 */
package app.dibs

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.profile.BaseFragment
import app.util.AppConfig
import app.util.AppPrefs
import app.util.DisplayUtil
import app.util.TextUtil
import com.peldavio.someday.R
import com.peldavio.someday.SomeDayApp
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import com.peldavio.someday.widget.CircleImageView
import com.squareup.picasso.Picasso
import app.api.ApiClient
import app.api.ApiService
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONObject

class LikeListFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partner_like_list, container, false)
    }

    /**
     * Rows as received from the server, each extended by LikeListCallback with likeDate,
     * isShowDate and sometimes showTodayText; adapter positions map one to one onto it, with the
     * footer after the last row.
     */
    lateinit var resultArr: ArrayList<JSONObject>
    /**
     * Created in onViewCreated; LikeListCallback notifies it after changing resultArr, so a load
     * must not finish before the view is created.
     */
    lateinit var resultAdapter: ResultAdapter
    private lateinit var someDayApp: SomeDayApp
    /**
     * areaBuilder, stringBuilder and spannableStringBuilderCard are shared by every holder bind
     * and are emptied at the start of each use.
     */
    private lateinit var areaBuilder: StringBuilder
    private lateinit var stringBuilder: StringBuilder
    private lateinit var spannableStringBuilderCard: SpannableStringBuilder
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var highlightColor = 0
    private var textColor = 0
    /**
     * Offset of the next request counted in rows, not a page index: LikeListCallback adds each
     * slice's size, and a value of zero makes it clear resultArr first.
     */
    var pageNo = 0
    // Set while a list request is in flight; LikeListCallback clears it on every answer.
    var loading = false
    /**
     * Latest total from the server, set by LikeListCallback and passed to the parent on every
     * scroll event.
     */
    var totalAmount = ""
    /**
     * True when the screen is 360dp wide or less; it limits how many appeal tags fit on a card.
     */
    private var narrowScreen = false
    private var tagColor = 0
    var todaySomeCount = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyListLayout: ConstraintLayout
    private lateinit var cardsDisappearingText: AnyTextView
    /**
     * Holds every countdown started by a bind; a holder removes its own timer when it is rebound.
     */
    private val runningTimers = HashSet<CountDownTimer>()

    /**
     * Cancels the timers before the view goes away, so none keeps ticking into detached text
     * views.
     */
    override fun onDestroyView() {
        for (t in runningTimers) {
            t.cancel()
        }
        runningTimers.clear()
        super.onDestroyView()
    }

    /**
     * Shows the loading indicator and then sends the status request; LikeUserStatusCallback
     * receives the nickname, the user number and the full row to act on the answer.
     */
    fun requestUserStatus(userNo: Int, partnerNick: String, jsonObject: JSONObject) {
        val endpoint = "user/user_status_v2"
        val call = ApiClient.getInstance().create(ApiService::class.java)
        val call1 = call.getUserStatus(endpoint, AppPrefs.getUserToken(parentActivity), userNo, 0)
        showLoading()
        call1.enqueue(LikeUserStatusCallback(endpoint, this, partnerNick, userNo, jsonObject, parentActivity))
    }

    /**
     * Requests the slice starting at pageNo with the parent's current filter. loading is raised
     * before enqueue, so the scroll listener sends no second request until LikeListCallback clears
     * the flag. parentFragment must be a PartnerSearchFragment, or the cast throws.
     */
    fun loadLikeList() {
        val endpoint = "search/like_list"
        val call = ApiClient.getInstance().create(ApiService::class.java)
        val partnerSearchFragment = parentFragment as PartnerSearchFragment
        val filter = partnerSearchFragment.getListFilter()
        val call1 = call.getLikeList(endpoint, AppPrefs.getUserToken(parentActivity), pageNo, filter)
        loading = true
        call1.enqueue(LikeListCallback(endpoint, this, parentActivity))
    }

    /**
     * Packs the row's nickname, today flag and area visibility flags into a bundle, stores
     * match_no in AppConfig (0 when the key is missing) and hands the bundle to
     * MainActivity.openPage.
     */
    fun openUserProfile(userNo: Int, jsonObject: JSONObject) {
        val bundle = Bundle()
        bundle.putBoolean("from_search_result", true)
        bundle.putBoolean("from_ps_like_list", true)
        bundle.putInt("from", 2)
        bundle.putInt("user_no", userNo)
        bundle.putString("user_name", jsonObject.optString("nickname"))
        bundle.putBoolean("is_today_some", jsonObject.optBoolean("isTodaySome"))
        bundle.putBoolean("sub_area_1_public", jsonObject.optBoolean("sub_area_1_public"))
        bundle.putBoolean("sub_area_2_public", jsonObject.optBoolean("sub_area_2_public"))
        AppConfig.matchNo = jsonObject.optLong("match_no")
        val mainActivity = parentActivity as MainActivity
        mainActivity.openPage(3, bundle)
    }

    /**
     * Sets colors and builders first, then resultArr, then the adapter and the scroll listener;
     * resultArr must exist before the adapter binds. pageNo is reset last so that a recreated view
     * starts again from the first slice.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        someDayApp = parentActivity.application as SomeDayApp
        if (DisplayUtil.getScreenWidthDp(parentActivity) <= 360) {
            narrowScreen = true
        }
        tagColor = Color.parseColor("#517DFF")
        areaBuilder = StringBuilder()
        stringBuilder = StringBuilder()
        spannableStringBuilderCard = SpannableStringBuilder()
        highlightColor = ContextCompat.getColor(parentActivity, R.color.fcm_highlight_color)
        textColor = ContextCompat.getColor(parentActivity, R.color.fcm_text_color)
        resultArr = ArrayList()
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView = view.findViewById(R.id.RV_list)
        emptyListLayout = view.findViewById(R.id.CL_empty_list)
        cardsDisappearingText = view.findViewById(R.id.ATV_cards_disappearing)
        recyclerView.layoutManager = linearLayoutManager
        resultAdapter = ResultAdapter()
        recyclerView.adapter = resultAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) turns false once the bottom of the list is reached, which
                // triggers loading the next slice unless a request is still in flight.
                if (!recyclerView.canScrollVertically(1) && !loading) {
                    loadLikeList()
                }
                // Each scroll event reports the first visible position and the current total to
                // the parent.
                val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                val partnerSearchFragment = parentFragment as PartnerSearchFragment
                partnerSearchFragment.onListScrolled(firstVisibleItem, totalAmount)

                // Once the first visible position is above 5 the parent gets
                // onScrolledAway(false); otherwise it gets onScrolledNearTop(true), on every
                // event.
                if (firstVisibleItem > 5) {
                    (parentFragment as PartnerSearchFragment).onScrolledAway(false)
                } else {
                    (parentFragment as PartnerSearchFragment).onScrolledNearTop(true)
                }
            }
        })
        pageNo = 0
    }

    /**
     * Adapter over resultArr plus one footer row; the type from getItemViewType decides both the
     * layout that is inflated and the holder that is bound.
     */
    inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var cardType = 0
        private val footerType = 2
        private val appealType = 1
        /**
         * A single listener shared by all card views; it finds the tapped row from the view's
         * adapter position.
         */
        private val itemClickListener = ItemClickListener()
        /**
         * Indexed by Calendar.DAY_OF_WEEK minus one, so the first entry labels Sunday.
         */
        val weekdayNames = arrayOf("일", "월", "화", "수", "목", "금", "토")
        /**
         * Only the two card layouts get the click listener, so the footer cannot be tapped.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == footerType) {
                return FooterHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_footer, parent, false))
            } else if (viewType == appealType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_partner_appeal_card, parent, false)
                view.setOnClickListener(itemClickListener)
                return AppealCardHolder(view, viewType)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_partner_like_card, parent, false)
                view.setOnClickListener(itemClickListener)
                return CardHolder(view, viewType)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var viewType = getItemViewType(position)
            if (viewType == footerType) {
                (holder as FooterHolder).bind(position)
            } else if (viewType == appealType) {
                (holder as AppealCardHolder).bind(position)
            } else {
                (holder as CardHolder).bind(position)
            }
        }

        /**
         * The footer is added only when there is at least one row. Example: 4 rows give 5 items,
         * with the footer at position 4. With no rows the count is 0 and updateEmptyState shows
         * the empty layout instead.
         */
        override fun getItemCount(): Int {
            if (resultArr.size == 0) {
                return 0
            }
            return resultArr.size + 1
        }

        /**
         * The position just past the last row is the footer. A row with an appeal_tags array uses
         * the appeal card, and any other row uses the plain card.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == resultArr.size) {
                return footerType
            }
            return if (resultArr[position].optJSONArray("appeal_tags") == null) {
                cardType
            } else appealType
        }

        /**
         * Binds a plain card. The view is reused for other rows, so every part that varies is set
         * or hidden again on each bind.
         */
        inner class CardHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
            private val dateLayout: LinearLayout = itemView.findViewById(R.id.LL_date)
            private val dateText: AnyTextView = itemView.findViewById(R.id.ATV_date)
            private val todayText: AnyTextView = itemView.findViewById(R.id.ATV_today)
            private val timerLayout: LinearLayout = itemView.findViewById(R.id.LL_timer)
            val remainTimeText: AnyTextView = itemView.findViewById(R.id.ATV_time_remain)
            private val dDayText: AnyTextView = itemView.findViewById(R.id.ATV_d_day)
            private var photoView: CircleImageView = itemView.findViewById(R.id.CIV_photo)
            private var nicknameText: AnyTextView = itemView.findViewById(R.id.ATV_nickname)
            private var ageAreaText: AnyTextView = itemView.findViewById(R.id.ATV_age_area)
            private var interview1Text: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)
            private var interview2Text: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)
            private val contactText: AnyTextView = itemView.findViewById(R.id.ATV_contact_value)
            private val likeStateIcon: ImageView = itemView.findViewById(R.id.IV_like_state)
            private var countDownTimer: CountDownTimer? = null

            fun bind(position: Int) {
                val item = resultArr[position]
                // A recycled holder may still run the timer of its previous row; cancelling it
                // stops it from writing into this row's text, and removing it keeps runningTimers
                // to live timers.
                countDownTimer?.let {
                    it.cancel()
                    runningTimers.remove(it)
                }
                countDownTimer = null

                // The opt getters give an empty string, 0 or false for a missing key instead of
                // throwing.
                val interview1 = item.optString("interview_1")
                val interview2 = item.optString("interview_2")
                val matchingType = item.optInt("matching_type")
                val nickname = item.optString("nickname")
                val name = item.optString("name")
                val state = item.optString("f_join_state")
                val photoCount = item.optInt("photo_nos")
                val photoCode = item.optString("photo_url")
                val birthday = item.optString("birthday")
                val age = item.optInt("age")
                val height = item.optString("height")
                val areaCode_1 = item.optInt("area_code1")
                val areaCode_2 = item.optInt("area_code2")
                val job = item.optString("job")
                val isPhotoPrivate = item.optBoolean("is_photo_private")
                val isHeightPublic = item.optBoolean("is_height_public")
                val isAgePublic = item.optBoolean("is_age_public")
                val likeState = item.optInt("like_state")
                val dDay = item.optString("d_day")
                val contactType = item.optInt("contact_type")
                val contactValue = item.optString("contact_value")

                // Because of the flags set by LikeListCallback, the date strip shows only on the
                // first row of each date group, and the today label and timer only on a slice's
                // first row marked isTodaySome.
                val isShowDate = item.optBoolean("isShowDate")
                if (isShowDate) {
                    dateLayout.visibility = View.VISIBLE
                    val showTodayText = item.optBoolean("showTodayText")
                    if (showTodayText) {
                        todayText.visibility = View.VISIBLE
                        timerLayout.visibility = View.VISIBLE
                        // A missing remain_sec gives 0, so the timer has no duration and
                        // CountDownTimer goes straight to onFinish, showing all zeros.
                        var remainSec = item.optLong("remain_sec", 0L)
                        // 타이머 설정
                        val timer: CountDownTimer = object : CountDownTimer(remainSec * 1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                remainTimeText.text = "남은 시간 " + remainSec // timer
                                --remainSec

                                // Worked value: remainSec 3725 drops to 3724, giving hour 1, min
                                // (3724 % 3600) / 60 = 2 and second 124 % 60 = 4, which the 00
                                // pattern shows as 01:02:04.
                                val hour = remainSec.div(3600)
                                val min = (remainSec % 3600).div(60)
                                val second = (remainSec % 3600 % 60)
                                val format: NumberFormat = DecimalFormat("00")
                                remainTimeText.text = "남은 시간 " + format.format(hour).toString() + ":" + format.format(min).toString() + ":" + format.format(second).toString()
                            }

                            override fun onFinish() {
                                remainTimeText.text = "남은 시간 00:00:00"
                            }
                        }
                        timer.start()
                        countDownTimer = timer
                        // Registered so that onDestroyView can cancel it if the view goes away
                        // before the next bind.
                        runningTimers.add(timer)

                    } else {
                        // INVISIBLE rather than GONE keeps the space of the today label and the
                        // timer inside the strip.
                        todayText.visibility = View.INVISIBLE
                        timerLayout.visibility = View.INVISIBLE
                    }
                    dateText.text = ""
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val dateString = item.optString("likeDate")
                    val date = dateFormat.parse(dateString)
                    calendar.time = date
                    // Calendar months are zero-based, hence the +1; the result has the form
                    // month/day(weekday label).
                    val dateStr = String.format("%d/%d(%s)", calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH], weekdayNames[calendar[Calendar.DAY_OF_WEEK] - 1])
                    dateText.text = dateStr
                } else {
                    dateLayout.visibility = View.GONE
                }
                if (isPhotoPrivate) {
                    // Cancelling keeps an earlier Picasso load for this recycled view from
                    // replacing the private-photo image.
                    Picasso.get().cancelRequest(photoView)
                    photoView.setImageResource(R.drawable.photo_private_small)
                } else {
                    // An empty photo_url loads the default drawable; otherwise that drawable is
                    // the placeholder while the URL loads.
                    if (photoCode == "") {
                        Picasso.get().load(R.drawable.v4_profile_image_default).fit().into(photoView)
                    } else {
                        Picasso.get().load(photoCode).fit().placeholder(R.drawable.v4_profile_image_default).into(photoView)
                    }
                }
                nicknameText.text = nickname
                // A d_day value such as D--3 is shown as D+3.
                dDayText.text = dDay.replace("--", "+")
                // The area text is the name for area_code1, then ", " and the name for area_code2,
                // each only when its code is above zero; with only the second code set, the text
                // starts with the separator.
                areaBuilder.delete(0, areaBuilder.length)
                if (areaCode_1 > 0) {
                    val area_1 = someDayApp.findCachedItem(areaCode_1)
                    areaBuilder.append(area_1.name)
                }
                if (areaCode_2 > 0) {
                    areaBuilder.append(", ")
                    val area_2 = someDayApp.findCachedItem(areaCode_2)
                    areaBuilder.append(area_2.name)
                }
                stringBuilder.delete(0, stringBuilder.length)
                // With a public age the line reads age, unit suffix, separator and area; otherwise
                // a not-public label with the age label in parentheses takes the place of the
                // number.
                if (isAgePublic) {
                    stringBuilder.append(age)
                    stringBuilder.append("세").append("・").append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.text_unpublic))
                    stringBuilder.append("(").append(getString(R.string.text_age)).append(")").append("・").append(areaBuilder)
                }
                ageAreaText.text = stringBuilder.toString()

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview1)
                // The first character of each interview text is passed to TextUtil.setColorSpan
                // with highlightColor; an empty text colors nothing.
                var pos = interview1.take(1)
                TextUtil.setColorSpan(spannableStringBuilderCard, interview1, pos, highlightColor)
                interview1Text.text = spannableStringBuilderCard

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview2)
                pos = interview2.take(1)
                TextUtil.setColorSpan(spannableStringBuilderCard, interview2, pos, highlightColor)
                interview2Text.text = spannableStringBuilderCard

                // like_state 1 shows the contact line in place of the second interview text.
                // Contact type 1 shows the number through formatPhoneNumber with the phone icon,
                // and type 2 shows the raw value with the other icon.
                if (likeState == 1) {
                    likeStateIcon.setImageResource(R.drawable.key_on_black_small)
                    contactText.visibility = View.VISIBLE
                    interview2Text.visibility = View.GONE
                    when (contactType) {
                        1 -> {
                            contactText.text = formatPhoneNumber(contactValue)
                            contactText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_tel_icon, 0, 0, 0)
                        }
                        2 -> {
                            contactText.text = contactValue
                            contactText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_kakao_icon, 0, 0, 0)
                        }
                    }
                } else {
                    likeStateIcon.setImageResource(R.drawable.key_off_black)
                    contactText.visibility = View.GONE
                    interview2Text.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Binds a row that has appeal_tags. The shared parts are bound as in CardHolder, and up to
         * three tag views are filled from the array.
         */
        inner class AppealCardHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
            private val dateLayout: LinearLayout = itemView.findViewById(R.id.LL_date)
            private val dateText: AnyTextView = itemView.findViewById(R.id.ATV_date)
            private val todayText: AnyTextView = itemView.findViewById(R.id.ATV_today)
            private val timerLayout: LinearLayout = itemView.findViewById(R.id.LL_timer)
            val remainTimeText: AnyTextView = itemView.findViewById(R.id.ATV_time_remain)
            private val dDayText: AnyTextView = itemView.findViewById(R.id.ATV_d_day)
            private var photoView: CircleImageView = itemView.findViewById(R.id.CIV_photo)
            private var nicknameText: AnyTextView = itemView.findViewById(R.id.ATV_nickname)
            private var ageAreaText: AnyTextView = itemView.findViewById(R.id.ATV_age_area)
            private var interview1Text: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)
            private var interview2Text: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)
            private val contactText: AnyTextView = itemView.findViewById(R.id.ATV_contact_value)
            private val likeStateIcon: ImageView = itemView.findViewById(R.id.IV_like_state)
            private val appealTag1Text: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_1)
            private val appealTag2Text: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_2)
            private val appealTag3Text: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_3)
            private var countDownTimer: CountDownTimer? = null

            fun bind(position: Int) {
                val item = resultArr[position]
                // As in CardHolder, the previous row's timer is stopped and unregistered before
                // this row can start its own.
                countDownTimer?.let {
                    it.cancel()
                    runningTimers.remove(it)
                }
                countDownTimer = null

                val interview1 = item.optString("interview_1")
                val interview2 = item.optString("interview_2")
                val matchingType = item.optInt("matching_type")
                val nickname = item.optString("nickname")
                val name = item.optString("name")
                val state = item.optString("f_join_state")
                val photoCount = item.optInt("photo_nos")
                val photoCode = item.optString("photo_url")
                val birthday = item.optString("birthday")
                val age = item.optInt("age")
                val height = item.optString("height")
                val areaCode_1 = item.optInt("area_code1")
                val areaCode_2 = item.optInt("area_code2")
                val job = item.optString("job")
                val isPhotoPrivate = item.optBoolean("is_photo_private")
                val isHeightPublic = item.optBoolean("is_height_public")
                val isAgePublic = item.optBoolean("is_age_public")
                val likeState = item.optInt("like_state")
                val dDay = item.optString("d_day")
                val contactType = item.optInt("contact_type")
                val contactValue = item.optString("contact_value")
                val appealTags = item.optJSONArray("appeal_tags")

                val isShowDate = item.optBoolean("isShowDate")
                if (isShowDate) {
                    dateLayout.visibility = View.VISIBLE
                    val showTodayText = item.optBoolean("showTodayText")
                    if (showTodayText) {
                        todayText.visibility = View.VISIBLE
                        timerLayout.visibility = View.VISIBLE
                        var remainSec = item.optLong("remain_sec", 0L)
                        // 타이머 설정
                        val timer: CountDownTimer = object : CountDownTimer(remainSec * 1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                remainTimeText.text = "남은 시간 " + remainSec // timer
                                --remainSec

                                val hour = remainSec.div(3600)
                                val min = (remainSec % 3600).div(60)
                                val second = (remainSec % 3600 % 60)
                                val format: NumberFormat = DecimalFormat("00")
                                remainTimeText.text = "남은 시간 " + format.format(hour).toString() + ":" + format.format(min).toString() + ":" + format.format(second).toString()
                            }

                            override fun onFinish() {
                                remainTimeText.text = "남은 시간 00:00:00"
                            }
                        }
                        timer.start()
                        countDownTimer = timer
                        runningTimers.add(timer)

                    } else {
                        todayText.visibility = View.INVISIBLE
                        timerLayout.visibility = View.INVISIBLE
                    }
                    dateText.text = ""
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val dateString = item.optString("likeDate")
                    val date = dateFormat.parse(dateString)
                    calendar.time = date
                    val dateStr = String.format("%d/%d(%s)", calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH], weekdayNames[calendar[Calendar.DAY_OF_WEEK] - 1])
                    dateText.text = dateStr
                } else {
                    dateLayout.visibility = View.GONE
                }
                if (isPhotoPrivate) {
                    Picasso.get().cancelRequest(photoView)
                    photoView.setImageResource(R.drawable.photo_private_small)
                } else {
                    if (photoCode == "") {
                        Picasso.get().load(R.drawable.v4_profile_image_default).fit().into(photoView)
                    } else {
                        Picasso.get().load(photoCode).fit().placeholder(R.drawable.v4_profile_image_default).into(photoView)
                    }
                }
                nicknameText.text = nickname
                dDayText.text = dDay.replace("--", "+")
                areaBuilder.delete(0, areaBuilder.length)
                if (areaCode_1 > 0) {
                    val area_1 = someDayApp.findCachedItem(areaCode_1)
                    areaBuilder.append(area_1.name)
                }
                if (areaCode_2 > 0) {
                    areaBuilder.append(", ")
                    val area_2 = someDayApp.findCachedItem(areaCode_2)
                    areaBuilder.append(area_2.name)
                }
                stringBuilder.delete(0, stringBuilder.length)
                if (isAgePublic) {
                    stringBuilder.append(age)
                    stringBuilder.append("세").append("・").append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.text_unpublic))
                    stringBuilder.append("(").append(getString(R.string.text_age)).append(")").append("・").append(areaBuilder)
                }
                ageAreaText.text = stringBuilder.toString()

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview1)
                var pos = interview1.take(1)
                TextUtil.setColorSpan(spannableStringBuilderCard, interview1, pos, highlightColor)
                interview1Text.text = spannableStringBuilderCard

                spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
                spannableStringBuilderCard.append(interview2)
                pos = interview2.take(1)
                TextUtil.setColorSpan(spannableStringBuilderCard, interview2, pos, highlightColor)
                interview2Text.text = spannableStringBuilderCard

                if (likeState == 1) {
                    likeStateIcon.setImageResource(R.drawable.key_on_black_small)
                    contactText.visibility = View.VISIBLE
                    interview2Text.visibility = View.GONE
                    when (contactType) {
                        1 -> {
                            contactText.text = formatPhoneNumber(contactValue)
                            contactText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_tel_icon, 0, 0, 0)
                        }
                        2 -> {
                            contactText.text = contactValue
                            contactText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_kakao_icon, 0, 0, 0)
                        }
                    }
                } else {
                    likeStateIcon.setImageResource(R.drawable.key_off_black)
                    contactText.visibility = View.GONE
                    interview2Text.visibility = View.VISIBLE
                }

                // tagCount counts the tags accepted so far, and text_length sums their characters,
                // including the tag that breaks the loop.
                var tagCount: Int = 0
                var tagText: String
                var text_length = 0
                if (appealTags != null) {
                    var tagsCount = appealTags.length()
                    for (i in 0 until tagsCount) {
                        tagText = appealTags.optString(i)
                        text_length += tagText.length
                        // On narrow screens the tags stop once their combined length goes over 12
                        // characters. Example: lengths 5, 4 and 6 sum to 5, 9 and 15, so the third
                        // tag breaks the loop and tagCount is 2.
                        if (text_length > 12 && narrowScreen) {
                            break
                        }
                        tagCount += 1
                        // Only indexes 0 to 2 have views; further tags still raise tagCount but
                        // are not shown.
                        when (i) {
                            0 -> {
                                appealTag1Text.text = tagText
                                appealTag1Text.visibility = View.VISIBLE
                                appealTag1Text.setTextColor(tagColor)
                            }
                            1 -> {
                                appealTag2Text.text = tagText
                                appealTag2Text.visibility = View.VISIBLE
                                appealTag2Text.setTextColor(tagColor)
                            }
                            2 -> {
                                appealTag3Text.text = tagText
                                appealTag3Text.visibility = View.VISIBLE
                                appealTag3Text.setTextColor(tagColor)
                            }
                        }
                    }
                }
                // Hides the tag views this bind did not fill, since a recycled view keeps the
                // visibility of its last row; a count of three or more leaves all three visible.
                when (tagCount) {
                    2 -> appealTag3Text.visibility = View.GONE
                    1 -> {
                        appealTag2Text.visibility = View.GONE
                        appealTag3Text.visibility = View.GONE
                    }
                    0 -> {
                        appealTag1Text.visibility = View.GONE
                        appealTag2Text.visibility = View.GONE
                        appealTag3Text.visibility = View.GONE
                    }
                }
            }
        }

        inner class ItemClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    // NO_POSITION comes back while the view has no bound adapter position, and the
                    // tap is then ignored.
                    val vh = recyclerView.getChildAdapterPosition(v)
                    if (vh == RecyclerView.NO_POSITION) {
                        return
                    }
                    val position = vh
                    val userNo = resultArr[position].optInt("user_no")
                    val partnerNick = resultArr[position].optString("nickname")
                    println("userNo : " + userNo)
                    requestUserStatus(userNo, partnerNick, resultArr[position])
                }
            }
        }

        /**
         * Footer row under the last card; it shows the same colored advice text as the empty
         * state.
         */
        inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val adviceText: AnyTextView =  itemView.findViewById(R.id.ATV_text)
            fun bind(position: Int) {
                val builder = SpannableStringBuilder()
                val text = getString(R.string.txt_today_some_footer_advice3)
                builder.append(text)
                // The advice string is split at fixed offsets into five ranges colored gray, red,
                // gray, red and gray; it must be at least 52 characters long, or substring throws.
                var sp = text.substring(0, 13)
                TextUtil.setColorSpan(builder, text, sp, Color.GRAY)
                sp = text.substring(13, 15)
                TextUtil.setColorSpan(builder, text, sp, Color.RED)
                sp = text.substring(15, 49)
                TextUtil.setColorSpan(builder, text, sp, Color.GRAY)
                sp = text.substring(49, 52)
                TextUtil.setColorSpan(builder, text, sp, Color.RED)
                sp = text.substring(52)
                TextUtil.setColorSpan(builder, text, sp, Color.GRAY)
                adviceText.text = builder
            }
        }
    }

    /**
     * Called by LikeListCallback after each successful answer. With no rows it shows the empty
     * layout with the colored advice text, otherwise it hides that layout.
     */
    fun updateEmptyState() {
        if (resultArr.size == 0) {
            emptyListLayout.visibility = View.VISIBLE
            val builder = SpannableStringBuilder()
            val text = getString(R.string.txt_today_some_footer_advice3)
            builder.append(text)
            var pos = text.substring(0, 13)
            TextUtil.setColorSpan(builder, text, pos, Color.GRAY)
            pos = text.substring(13, 15)
            TextUtil.setColorSpan(builder, text, pos, Color.RED)
            pos = text.substring(15, 49)
            TextUtil.setColorSpan(builder, text, pos, Color.GRAY)
            pos = text.substring(49, 52)
            TextUtil.setColorSpan(builder, text, pos, Color.RED)
            pos = text.substring(52)
            TextUtil.setColorSpan(builder, text, pos, Color.GRAY)
            cardsDisappearingText.text = builder
        } else {
            emptyListLayout.visibility = View.GONE
        }
    }
}
