/*
 * Declares the server's requests as a Retrofit interface: each method builds one POST and returns
 * an unstarted Call<JsonObject>, which can be run with an ApiCallback so that a 2xx JSON reply
 * reaches onSuccess. Most methods put their endpoint argument into the path unescaped, because
 * encoded is true, so "store/getItems_v7" keeps its slash and is resolved against the Retrofit
 * base URL; the remaining arguments become form fields. A few methods name a fixed path and take
 * no endpoint, and the @Multipart ones send parts instead of fields. Field and part names come
 * from the annotation strings, not the Java parameter names, so renaming a parameter leaves the
 * request unchanged. A null boxed or String argument drops its field, while primitives are always
 * sent.
 */
package app.api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The server's API. The first argument is the endpoint (for example "login" or
 * "store/getItems_v7"), the others are sent as form fields named as the server reads them.
 */
public interface ApiService {
    /**
     * Fixed path, so the endpoint argument is absent. The int parts go through the Retrofit's
     * request body converter, and content and is_bug are sent as the RequestBody given. Retrofit
     * skips a null part, so a report with two photos passes null for photo3 to photo5, and those
     * parts are then left out of the multipart body.
     */
    @Multipart @POST("askProposal")
    Call<JsonObject> askProposal(@Part("user_no") int userNo, @Part("type") int type, @Part("content") RequestBody content,
            @Part MultipartBody.Part photo1, @Part MultipartBody.Part photo2, @Part MultipartBody.Part photo3,
            @Part MultipartBody.Part photo4, @Part MultipartBody.Part photo5, @Part("is_bug") RequestBody isBug);

    /**
     * Java picks this six-argument overload by arity. The parameter bonusType is sent under the
     * name show_free_gift_with_buy_item. Every value is a primitive, so all five fields are always
     * present, as decimal text.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> buyItem(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sku") String sku, @Field("is_buy_with_heart") int isBuyWithHeart,
            @Field("show_free_gift_with_buy_item") int bonusType, @Field("is_exp_bonus_on") int isExpBonusOn);

    /**
     * Sends the same first ten fields as chargeHeart, plus show_free_gift_with_buy_item and
     * is_buy_with_heart. ptime is a long, so a millisecond time such as 1700000000000, which does
     * not fit in an int, goes out as those exact digits.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> buyItem(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type, @Field("example_order_id") String exampleOrderId, @Field("item_type") String itemType,
            @Field("order_id") String orderId, @Field("price") int price, @Field("ptime") long ptime, @Field("sku") String sku,
            @Field("token") String token, @Field("repaired") int repaired,
            @Field("show_free_gift_with_buy_item") int showFreeGift, @Field("is_buy_with_heart") int isBuyWithHeart);

    /**
     * Sends only user_no. This is the same request shape as post(endpoint, int), request(endpoint,
     * int), requestWithUserNo, requestWithToken, requestPath and powerOn, so choosing among them
     * changes nothing on the wire except the endpoint passed.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> callAction(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * phone goes out as the string given. A null phone leaves the phone field out entirely, while
     * user_no and type are always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> callActionWithPhone(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("phone") String phone, @Field("type") int type);

    /**
     * Builds the same request as checkCertCode for the same arguments, in the same parameter
     * order.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> callValidateCode(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("cert_code") String certCode, @Field("type") int type, @Field("phone") String phone);

    /**
     * pw is placed in the form body exactly as passed; nothing in this interface changes the
     * value.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> changePassword(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("pw") String pw);

    /**
     * sex is an int here but a String in checkPhoneExist and checkUser. Both are sent as text, so
     * 1 and "1" arrive the same way.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> changePhone(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("name") String name, @Field("birthday") String birthday, @Field("phone") String phone, @Field("sex") int sex);

    /**
     * Both settings are ints, so neither field can be left out.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> changePublicStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("area_type") int areaType, @Field("public_status") int publicStatus);

    /**
     * Carries the same ten purchase fields as the long buyItem overload, without the two extra
     * flags. ptime is a long and repaired is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> chargeHeart(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type, @Field("example_order_id") String exampleOrderId, @Field("item_type") String itemType,
            @Field("order_id") String orderId, @Field("price") int price, @Field("ptime") long ptime, @Field("sku") String sku,
            @Field("token") String token, @Field("repaired") int repaired);

    /**
     * type is a String here, while many other methods send type as an int. value1 and value2 are
     * ints here and Strings in getNoticeCount.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkAlert(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") String type, @Field("value1") int value1, @Field("value2") int value2);

    /**
     * Every parameter is primitive, so all thirteen fields are always sent. review_available, a
     * boolean, goes out as "true" or "false". Use checkAvailablePopup when some fields must be
     * omitted.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkAvailable(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("timestamp") long timestamp, @Field("target") String target, @Field("popup_no") int popupNo,
            @Field("page_target") int pageTarget, @Field("reply_no") int replyNo, @Field("last_available_time") long lastAvailableTime,
            @Field("app_version") int appVersion, @Field("review_available") boolean reviewAvailable, @Field("auth_level") int authLevel,
            @Field("reply_from_sd") int replyFromSd, @Field("reward_use") int rewardUse);

    /**
     * Same fields as checkAvailable, but nine are boxed. A null Integer or Boolean drops that one
     * field instead of sending 0 or false. user_no, timestamp, target and last_available_time have
     * primitive or String types; of these, only a null target can be dropped.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkAvailablePopup(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("timestamp") long timestamp, @Field("target") String target, @Field("popup_no") Integer popupNo,
            @Field("page_target") Integer pageTarget, @Field("reply_no") Integer replyNo,
            @Field("last_available_time") long lastAvailableTime, @Field("app_version") Integer appVersion,
            @Field("review_available") Boolean reviewAvailable, @Field("auth_level") Integer authLevel,
            @Field("reply_from_sd") Integer replyFromSd, @Field("reward_use") Integer rewardUse);

    /**
     * Sends user_no and sku. checkIfUserHasItems and checkItems build the same request for the
     * same endpoint.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkBuyable(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sku") String sku);

    /**
     * The cert_code, type and phone fields match callValidateCode.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkCertCode(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("cert_code") String certCode, @Field("type") int type, @Field("phone") String phone);

    /**
     * Sends no user_no. It sends ticket, init_setting and type only, so it can be called before a
     * user number exists.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkCondition(@Path(value = "endpoint", encoded = true) String endpoint, @Field("ticket") String ticket,
            @Field("init_setting") int initSetting, @Field("type") int type);

    /**
     * type is a String; a null type leaves only user_no in the body.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkExamMsg(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") String type);

    /**
     * The same shape as checkBuyable: user_no and sku.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkIfUserHasItems(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sku") String sku);

    /**
     * The same shape as checkBuyable and checkIfUserHasItems; only the endpoint passed tells them
     * apart.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkItems(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sku") String sku);

    /**
     * Sends no user_no. sex is a String here, and install_time is a long, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkPhoneExist(@Path(value = "endpoint", encoded = true) String endpoint, @Field("phone") String phone,
            @Field("sex") String sex, @Field("cert_type") int certType, @Field("install_time") long installTime);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkSignoutDefenseCondition(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * Fourteen fields. user_no, login_type and install_time are primitives and always go out.
     * Passing null for any of the eleven String fields, such as email or pw_hash, removes that
     * field, so a lookup by one key can leave the others null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkUser(@Path(value = "endpoint", encoded = true) String endpoint, @Field("type") String type,
            @Field("key_type") String keyType, @Field("email") String email, @Field("phone") String phone,
            @Field("login_type") int loginType, @Field("login_id") String loginId, @Field("user_no") int userNo,
            @Field("nickname") String nickname, @Field("name") String name, @Field("pw") String pw,
            @Field("pw_hash") String pwHash, @Field("link") String link, @Field("install_time") long installTime);

    /**
     * from_search is an int flag, always sent together with both user numbers.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkUserLikeEach(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("from_search") int fromSearch);

    /**
     * store is text and os is an int here, while getAlertStatus sends os as a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> checkVersion(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("store") String store, @Field("os") int os, @Field("version") int version);

    /**
     * from is a String; a null from sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> compareLikeOnce(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("from") String from);

    /**
     * user_no is a String here. "42" and the int 42 produce the same field text, but a null String
     * drops user_no altogether.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> convertSnsToEmail(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> countUnreadNotifications(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * user_no is a String, while offset and search_type are ints and always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> dibsList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("offset") int offset, @Field("search_type") int searchType);

    /**
     * The same fields as getInterviewAnswerSample, both carried as Strings.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> fetchInterviewSample(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") String userNo, @Field("question_no") String questionNo);

    /**
     * Sends only user_no; the same shape as getNextPhotoCharmTarget.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> fetchPhotoCharmTarget(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * user_no is a boxed Integer, so a null drops the user_no field, while install_time, value1
     * and value2 are always sent. A null screen is also dropped.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> fetchRemoteConfig(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") Integer userNo,
            @Field("install_time") long installTime, @Field("screen") String screen, @Field("value1") int value1,
            @Field("value2") int value2);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> fetchStartDay(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends no user_no, only version and id as ints. ApiResponse keeps fields with the same names,
     * id and version.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> fetchText(@Path(value = "endpoint", encoded = true) String endpoint, @Field("version") int version,
            @Field("id") int id);

    /**
     * os and pt are Strings here, unlike the int os of checkVersion.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getAlertStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("os") String os, @Field("pt") String pt);

    @POST("{endpoint}")
    Call<JsonObject> getAreas(@Path(value = "endpoint", encoded = true) String endpoint);

    /**
     * Sends area_code only, with no user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getAreaSub(@Path(value = "endpoint", encoded = true) String endpoint, @Field("area_code") int areaCode);

    /**
     * flag is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getBannerList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("flag") int flag);

    /**
     * today_some is a String, so null leaves it out.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getCharmRate(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("today_some") String todaySome);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getCoupleRank(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getEventFor20s(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * gender and status are ints, always sent along with user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getExpPopup(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("gender") int gender, @Field("status") int status);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getFaqQuickList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * page and mode are ints; paging is driven by the page the caller passes.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getFirstCards(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("page") int page, @Field("mode") int mode);

    /**
     * service_mode is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getHeartActionList(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("service_mode") int serviceMode);

    /**
     * Java picks between the two getHeartSaveList overloads by argument count. This one sends no
     * gender field at all, which differs from sending gender 0.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getHeartSaveList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Adds gender as an int beside user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getHeartSaveList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("gender") int gender);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getIdealTypeInfo(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getIdealTypePrioritySet(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * user_no is a String here; a null value leaves an empty form body apart from the path.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getInitialData(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo);

    /**
     * The same fields as fetchInterviewSample; both numbers are Strings.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getInterviewAnswerSample(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") String userNo, @Field("question_no") String questionNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getInviteMessage(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * user_no is a String, while page_no and filter are ints.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getLikeList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("page_no") int pageNo, @Field("filter") int filter);

    /**
     * Sends no user_no; offer_id, status and campaign_id are all ints and always present.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getLimitedOfferOptions(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("offer_id") int offerId, @Field("status") int status, @Field("campaign_id") int campaignId);

    /**
     * Sends only type, with no user number.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getLoveStylesQuestions(@Path(value = "endpoint", encoded = true) String endpoint, @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getLoveStylesVoteHistory(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * All four values are ints, so every field is always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMatchingState(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("matching_mode") int matchingMode, @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMeetPreventCompanies(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMeetPreventPhones(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMsgWithdraw(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends both user numbers as ints.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMylifeHistory(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo);

    /**
     * Sends the same fields as request(endpoint, int, String, String). A null sku or extra drops
     * that field.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMyProfile(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sku") String sku, @Field("extra") String extra);

    /**
     * The same shape as getMyProfileCert; only the endpoint differs.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMyProfileBasic(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo);

    /**
     * The same shape as getMyProfileBasic.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getMyProfileCert(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo);

    /**
     * Sends only user_no; the same shape as fetchPhotoCharmTarget.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getNextPhotoCharmTarget(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * value1 and value2 are Strings here, so either can be dropped with null. checkAlert sends
     * fields with the same names as ints, which are always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getNoticeCount(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("value1") String value1, @Field("value2") String value2);

    /**
     * Every field is a String, including offset and count, so each one can be omitted by passing
     * null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getNoticeList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("offset") String offset, @Field("count") String count);

    /**
     * All four fields are Strings. getUnreadNotifications sends the same field names with an int
     * user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getNotificationList(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") String userNo, @Field("service_type") String serviceType, @Field("page") String page,
            @Field("count") String count);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getPaidAmount(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends company_no and type, with no user number.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getPhoneNecessityReason(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("company_no") int companyNo, @Field("type") int type);

    /**
     * target_user_no is a String here, while user_no is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getPhotoCharm(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") String targetUserNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getPhotoRateInfo(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * time is a long, so a millisecond timestamp is sent in full.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getPhotosRatedInfo(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") String targetUserNo, @Field("time") long time);

    /**
     * Uses the same thirteen field names as checkAvailable. Only review_available is boxed, so a
     * null Boolean drops just that field while the other twelve are always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getPopup(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("timestamp") long timestamp, @Field("target") String target, @Field("popup_no") int popupNo,
            @Field("page_target") int pageTarget, @Field("reply_no") int replyNo, @Field("last_available_time") long lastAvailableTime,
            @Field("app_version") int appVersion, @Field("review_available") Boolean reviewAvailable, @Field("auth_level") int authLevel,
            @Field("reply_from_sd") int replyFromSd, @Field("reward_use") int rewardUse);

    /**
     * Sends the same fields, in the same order, as requestCoupleReviews.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getRenviLin(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("best") String best, @Field("page") int page, @Field("seq_type") int seqType,
            @Field("marriage_review") int marriageReview);

    /**
     * Twenty-two fields. All index and numeric values are ints and always go out, while a null
     * String, such as area, blood_type, drink_count, education, education_text, job or checked, is
     * dropped rather than sent empty.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getResultCount(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("job_index") int jobIndex, @Field("blood_type_index") int bloodTypeIndex, @Field("area") String area,
            @Field("filter") int filter, @Field("age_index") int ageIndex, @Field("drink_index") int drinkIndex,
            @Field("drink_amount_index") int drinkAmountIndex, @Field("hobby_index") int hobbyIndex,
            @Field("last_job_index") int lastJobIndex, @Field("house_index") int houseIndex, @Field("blood_type") String bloodType,
            @Field("drink_amount") int drinkAmount, @Field("drink_count") String drinkCount, @Field("education") String education,
            @Field("education_text") String educationText, @Field("job") String job, @Field("salary") int salary,
            @Field("checked") String checked, @Field("blood_type_num") int bloodTypeNum, @Field("type") int type);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getReward(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getStoreItems(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * survey_no is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getSurveyResult(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("survey_no") int surveyNo);

    /**
     * offset, count and tab are Strings and user_type is an int, so only user_type and the
     * non-null Strings reach the server.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getSurveyQuestions(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") String userNo, @Field("offset") String offset, @Field("count") String count,
            @Field("tab") String tab, @Field("user_type") int userType);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getSurveyRemainCount(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("type") int type);

    /**
     * The same fields as getSurveyVoteAllHistory; the two differ only by the endpoint passed. tab
     * is the only field that a null can drop.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getSurveyVoteAll(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("offset") int offset, @Field("count") int count,
            @Field("tab") String tab, @Field("test") int test);

    /**
     * The same shape as getSurveyVoteAll.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getSurveyVoteAllHistory(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("target_user_no") int targetUserNo, @Field("offset") int offset,
            @Field("count") int count, @Field("tab") String tab, @Field("test") int test);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUnOpenMatchedUserCnt(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * user_no is an int, unlike getNotificationList, while service_type, page and count are
     * Strings that are dropped when null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUnreadNotifications(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("service_type") String serviceType, @Field("page") String page,
            @Field("count") String count);

    /**
     * sex is a String, as in checkPhoneExist.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserCharmRate(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sex") String sex);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserDetail(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserItems(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * from_search and from_noti are int flags, both always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserProfile(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("from_search") int fromSearch, @Field("from_noti") int fromNoti);

    /**
     * This one-argument getUserStatus sends only user_no. The two longer overloads also send
     * target_user_no and type.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Java chooses this overload for an int user number and the next one for a String. Both send
     * the same field names, so the body text matches when "7" and 7 are passed.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("type") int type);

    /**
     * With a String user_no, a null drops the field; the int overload cannot do that.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getUserStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("target_user_no") int targetUserNo, @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getVoteHistory(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * type is an int here but a String in getWordPleaseReview.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getWordBestReview(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * type and from are Strings, so either can be left out with null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> getWordPleaseReview(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("type") String type, @Field("from") String from);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> givePresentToUser(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * group_no is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> groupPresentOkPressed(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("group_no") int groupNo);

    /**
     * token comes first and is an int here, unlike the String token of registerPushToken. user_no,
     * page and count are Strings.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> listReportAnswers(@Path(value = "endpoint", encoded = true) String endpoint, @Field("token") int token,
            @Field("user_no") String userNo, @Field("page") String page, @Field("count") String count);

    /**
     * user_no is a long here. sendClickLog builds the same request.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> logClick(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") long userNo,
            @Field("screen") int screen, @Field("button") int button);

    /**
     * Sends no user_no. allowed_time is a long, and a null pw, email or reg_id is omitted. It
     * differs from loginWithType only by the login_type field.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> login(@Path(value = "endpoint", encoded = true) String endpoint, @Field("email") String email,
            @Field("pw") String pw, @Field("model") String model, @Field("os_version") String osVersion,
            @Field("sdk") int sdk, @Field("app_version") String appVersion, @Field("reg_id") String regId,
            @Field("device_type") int deviceType, @Field("allowed_time") long allowedTime);

    /**
     * Adds login_type as the first field; the other ten match login.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> loginWithType(@Path(value = "endpoint", encoded = true) String endpoint, @Field("login_type") int loginType,
            @Field("email") String email, @Field("pw") String pw, @Field("model") String model,
            @Field("os_version") String osVersion, @Field("sdk") int sdk, @Field("app_version") String appVersion,
            @Field("reg_id") String regId, @Field("device_type") int deviceType, @Field("allowed_time") long allowedTime);

    /**
     * Nineteen fields. The parameters agreeCount, birthDate and gender are sent as agree_cnt,
     * birthday and sex. The four time values are longs; the two Strings can be null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> logSignupActivity(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("name") String name, @Field("name_type") int nameType, @Field("device_info") String deviceInfo,
            @Field("agree_cnt") int agreeCount, @Field("make_account") int makeAccount, @Field("is_korean") int isKorean,
            @Field("birthday") String birthDate, @Field("sex") int gender, @Field("carrier") int carrier,
            @Field("phone") String phone, @Field("phone_filled") int phoneFilled, @Field("start_time") long startTime,
            @Field("last_send_time") long lastSendTime, @Field("last_verify_time") long lastVerifyTime,
            @Field("content") int content, @Field("last_input_time") long lastInputTime, @Field("info") int info);

    /**
     * Sends the same request as pushTouchAction. action comes before user_no in both.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> logPushTouchAction(@Path(value = "endpoint", encoded = true) String endpoint, @Field("action") String action,
            @Field("user_no") int userNo, @Field("push_no") int pushNo);

    /**
     * Sends the same request as the int overload of readNotification.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> markNotificationRead(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("no") int no);

    /**
     * Sends the same request as requestMatchCharmRate. mode and expected are Strings and
     * charm_point is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> matchCharmRateTop(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("mode") String mode, @Field("charm_point") int charmPoint,
            @Field("expected") String expected);

    /**
     * Sends the same request as requestMatchSomePlus.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> matchSomePlus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") String type, @Field("count") int count, @Field("is_next_time") int isNextTime);

    /**
     * Twenty-one fields. Every bound, such as min_age1 or min_height, is an int with no null
     * state, so it is always sent. Only the String fields, such as age or religions, can be
     * dropped by passing null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> modifyIdealType(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("marriage") int marriage, @Field("age") String age, @Field("min_age1") int minAge1,
            @Field("min_age2") int minAge2, @Field("max_age1") int maxAge1, @Field("max_age2") int maxAge2,
            @Field("min_height") int minHeight, @Field("max_height") int maxHeight, @Field("min_weight") int minWeight,
            @Field("max_weight") int maxWeight, @Field("body_type") String bodyType, @Field("blood_type") String bloodType,
            @Field("smoking") int smoking, @Field("drinking") String drinking, @Field("drinking_amount") String drinkingAmount,
            @Field("education") String education, @Field("job") String job, @Field("annual_income") int annualIncome,
            @Field("religions") String religions, @Field("age_type") int ageType);

    /**
     * Fixed path. One file part per call for the given slot; a null photo sends only user_no and
     * slot.
     */
    @Multipart @POST("modifyPhoto")
    Call<JsonObject> modifyPhoto(@Part("user_no") int userNo, @Part("slot") int slot, @Part MultipartBody.Part photo);

    /**
     * Fixed path with twenty-three parts, grouped as five slots: photo_urlN, answerN, photoN and
     * originN for N from 1 to 5. Retrofit skips every null part, so unused slots can be passed as
     * null. user_no, question_no and skip_alert are always present.
     */
    @Multipart @POST("modifyInterview")
    Call<JsonObject> modifyInterview(@Part("user_no") int userNo, @Part("question_no") int questionNo,
            @Part("skip_alert") int skipAlert, @Part("photo_url1") RequestBody photoUrl1, @Part("photo_url2") RequestBody photoUrl2,
            @Part("photo_url3") RequestBody photoUrl3, @Part("photo_url4") RequestBody photoUrl4,
            @Part("photo_url5") RequestBody photoUrl5, @Part("answer1") RequestBody answer1, @Part("answer2") RequestBody answer2,
            @Part("answer3") RequestBody answer3, @Part("answer4") RequestBody answer4, @Part("answer5") RequestBody answer5,
            @Part MultipartBody.Part photo1, @Part MultipartBody.Part photo2, @Part MultipartBody.Part photo3,
            @Part MultipartBody.Part photo4, @Part MultipartBody.Part photo5, @Part("origin1") RequestBody origin1,
            @Part("origin2") RequestBody origin2, @Part("origin3") RequestBody origin3, @Part("origin4") RequestBody origin4,
            @Part("origin5") RequestBody origin5);

    /**
     * no1 to no5 line up with content1 to content5 by index. Each is a String and is omitted when
     * null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> modifyLife(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("life") String life, @Field("no1") String no1, @Field("no2") String no2, @Field("no3") String no3,
            @Field("no4") String no4, @Field("no5") String no5, @Field("content1") String content1,
            @Field("content2") String content2, @Field("content3") String content3, @Field("content4") String content4,
            @Field("content5") String content5);

    /**
     * Two area pairs: area_code1 with sub_area_code1 and area_code2 with sub_area_code2. All are
     * ints, so all four are always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> modifyMainInfo(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("nickname") String nickname, @Field("area_code1") int areaCode1, @Field("area_code2") int areaCode2,
            @Field("sub_area_code1") int subAreaCode1, @Field("sub_area_code2") int subAreaCode2);

    /**
     * This one-argument post sends only user_no; the five-argument overload below adds four
     * fields.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> post(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Adds user_type, first_code and second_code as ints, plus reason as a String that is dropped
     * when null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> post(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("user_type") int userType, @Field("first_code") int firstCode, @Field("second_code") int secondCode,
            @Field("reason") String reason);

    /**
     * The parameter setId is sent as contact_set_id, and namePublic as name_public.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setContact(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("contact_set_id") String setId, @Field("name_public") int namePublic, @Field("contact_type") String contactType,
            @Field("contact_value") String contactValue);

    /**
     * banner_no is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> postEvent(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("banner_no") int bannerNo);

    /**
     * answers goes out as one String, so any list must already be joined or serialized by the
     * caller.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> postRequest(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("answers") String answers, @Field("type") int type);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> powerOn(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Fixed path. This overload takes user_no as a String, which goes through the request body
     * converter like the int form.
     */
    @Multipart @POST("publishCertFile")
    Call<JsonObject> publishCertFile(@Part("user_no") String userNo, @Part("cert_type") int certType,
            @Part("phone") RequestBody phone, @Part MultipartBody.Part photo);

    /**
     * Fixed path. It builds the same multipart request as uploadCertFile; a null photo sends only
     * the three non-file parts.
     */
    @Multipart @POST("publishCertFile")
    Call<JsonObject> publishCertFile(@Part("user_no") int userNo, @Part("cert_type") int certType,
            @Part("phone") RequestBody phone, @Part MultipartBody.Part photo);

    /**
     * Sends the same request as logPushTouchAction.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> pushTouchAction(@Path(value = "endpoint", encoded = true) String endpoint, @Field("action") String action,
            @Field("user_no") int userNo, @Field("push_no") int pushNo);

    /**
     * no is a String here, while readNotification sends no as an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> readNotice(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("no") String no);

    /**
     * The String user_no overload of readNotification; a null value drops user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> readNotification(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("no") int no);

    /**
     * The int user_no overload; it matches markNotificationRead.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> readNotification(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("no") int no);

    /**
     * Each map entry becomes its own form field after user_no, in the map's iteration order, with
     * keys used as field names. A null key or value makes Retrofit throw IllegalArgumentException
     * while the request is built. An empty map sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> registerMeetPreventCompany(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @FieldMap Map<String, Object> companies);

    /**
     * prefix and number are sent as separate Strings, and user_no is a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> registerPreventPhone(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") String userNo, @Field("prefix") String prefix, @Field("number") String number, @Field("type") int type);

    /**
     * The two-argument form sends user_no and token.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> registerPushToken(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("token") String token);

    /**
     * This form sends no user_no, only the token and device fields, so it fits calls made without
     * a user number.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> registerPushToken(@Path(value = "endpoint", encoded = true) String endpoint, @Field("token") String token,
            @Field("model") String model, @Field("os_version") String osVersion, @Field("sdk") int sdk,
            @Field("app_version") String appVersion);

    /**
     * Fixed path report_v2. photo_cnt is sent as passed and does not depend on how many photo
     * parts are non-null; null photo parts are skipped. room_no is a long.
     */
    @Multipart @POST("report_v2")
    Call<JsonObject> report(@Part("action_type") RequestBody actionType, @Part("user_no") String userNo,
            @Part("target_user_no") int targetUserNo, @Part("code") int code, @Part("content") RequestBody content,
            @Part("room_no") long roomNo, @Part("is_first") int isFirst, @Part("from_search") int fromSearch,
            @Part("photo_cnt") int photoCount, @Part MultipartBody.Part photo1, @Part MultipartBody.Part photo2,
            @Part MultipartBody.Part photo3, @Part MultipartBody.Part photo4, @Part MultipartBody.Part photo5);

    /**
     * start_time and end_time are longs, so full millisecond values fit.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> reportSession(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("start_time") long startTime, @Field("end_time") long endTime);

    /**
     * Has no form encoding and no fields, so this sends a POST with an empty body, the same as
     * getAreas.
     */
    @POST("{endpoint}")
    Call<JsonObject> request(@Path(value = "endpoint", encoded = true) String endpoint);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> request(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends user_no plus sku and extra, the same as getMyProfile.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> request(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("sku") String sku, @Field("extra") String extra);

    /**
     * The endpoint form of requestCertCode, with four arguments. Java separates it from the
     * nine-argument fixed-path overload by arity.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestCertCode(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("phone") String phone, @Field("type") int type);

    /**
     * Fixed path. It builds the same request as requestPhoneCertCode, using nine fields and no
     * user_no. send_count is an int.
     */
    @FormUrlEncoded @POST("request_phone_cert_code_v2")
    Call<JsonObject> requestCertCode(@Field("name") String name, @Field("birthday") String birthday, @Field("sex") int sex,
            @Field("phone") String phone, @Field("carrier") int carrier, @Field("req_type") int reqType,
            @Field("is_korean") int isKorean, @Field("request_id") String requestId, @Field("send_count") int sendCount);

    /**
     * The same fields as getRenviLin. best is a String, and the other values are ints.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestCoupleReviews(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("best") String best, @Field("page") int page, @Field("seq_type") int seqType,
            @Field("marriage_review") int marriageReview);

    /**
     * The same fields as searchDibs, with user_no as an int instead of a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestDibs(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("dibs_on") int dibsOn);

    /**
     * offset and count are Strings, and open_no is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestFaqList(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("offset") String offset, @Field("count") String count, @Field("open_no") int openNo);

    /**
     * type and duration are Strings, so either can be dropped with null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestHolding(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") String type, @Field("duration") String duration);

    /**
     * Sends the same request as matchCharmRateTop.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestMatchCharmRate(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("mode") String mode, @Field("charm_point") int charmPoint,
            @Field("expected") String expected);

    /**
     * Sends the same request as matchSomePlus.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestMatchSomePlus(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("type") String type, @Field("count") int count,
            @Field("is_next_time") int isNextTime);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestPath(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Fixed path. It matches the nine-argument requestCertCode field for field.
     */
    @FormUrlEncoded @POST("request_phone_cert_code_v2")
    Call<JsonObject> requestPhoneCertCode(@Field("name") String name, @Field("birthday") String birthday, @Field("sex") int sex,
            @Field("phone") String phone, @Field("carrier") int carrier, @Field("req_type") int reqType,
            @Field("is_korean") int isKorean, @Field("request_id") String requestId, @Field("send_count") int sendCount);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestProducts(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * no is sent before user_no, and user_no is a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestReadFaq(@Path(value = "endpoint", encoded = true) String endpoint, @Field("no") int no,
            @Field("user_no") String userNo);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestScreen(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * Twenty-four fields. Ranges are int min and max pairs that are always sent, while
     * multi-choice values such as areas, blood_types and religion are Strings that a null can
     * drop.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestSearchResult(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") String userNo, @Field("page") int page, @Field("min_age") int minAge, @Field("max_age") int maxAge,
            @Field("areas") String areas, @Field("marriage") int marriage, @Field("min_height") int minHeight,
            @Field("max_height") int maxHeight, @Field("min_income") int minIncome, @Field("max_income") int maxIncome,
            @Field("min_extra") int minExtra, @Field("max_extra") int maxExtra, @Field("blood_types") String bloodTypes,
            @Field("smoke") int smoke, @Field("drink_count") String drinkCount, @Field("drink_amount") String drinkAmount,
            @Field("education") String education, @Field("job") String job, @Field("salary") String salary,
            @Field("religion") String religion, @Field("profile_view") int profileView, @Field("own_area") int ownArea,
            @Field("type") int type);

    /**
     * Builds the same request as signupStep0.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestSignupStep0(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("birthday") String birthday, @Field("sex") int sex, @Field("name") String name, @Field("phone") String phone,
            @Field("type") int type, @Field("tel_com_cd") String telComCd, @Field("ntv_frnr_cd") String ntvFrnrCd);

    /**
     * Builds the same request as signup and signupStepB. intro_qr_code is a long, and marketing
     * and debug are ints.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestSignupStepBDefault(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("login_type") int loginType, @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email,
            @Field("model") String model, @Field("os_version") String osVersion, @Field("sdk") int sdk,
            @Field("app_version") String appVersion, @Field("device_id") String deviceId, @Field("intro_qr_code") long introQrCode,
            @Field("user_info") String userInfo, @Field("marketing") int marketing, @Field("debug") int debug);

    /**
     * Builds the same request as signupWithCert. It has no marketing field, and sex is a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestSignupStepBWithCert(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("login_type") int loginType, @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email,
            @Field("model") String model, @Field("os_version") String osVersion, @Field("sdk") int sdk,
            @Field("app_version") String appVersion, @Field("device_id") String deviceId, @Field("phone") String phone,
            @Field("name") String name, @Field("sex") String sex, @Field("birthday") String birthday,
            @Field("ntv_frnr_cd") String ntvFrnrCd, @Field("tel_com_cd") String telComCd, @Field("intro_qr_code") long introQrCode,
            @Field("user_info") String userInfo, @Field("debug") int debug);

    /**
     * Builds the same request as signupWithSnsProfile, adding birthyear next to birthday.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestSignupStepBWithEmail(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("login_type") int loginType, @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email,
            @Field("model") String model, @Field("os_version") String osVersion, @Field("sdk") int sdk,
            @Field("app_version") String appVersion, @Field("device_id") String deviceId, @Field("phone") String phone,
            @Field("name") String name, @Field("sex") String sex, @Field("birthyear") String birthyear,
            @Field("birthday") String birthday, @Field("intro_qr_code") long introQrCode, @Field("user_info") String userInfo,
            @Field("debug") int debug);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestTodaySomeProducts(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo);

    /**
     * The same fields as the int getUserStatus overload with four arguments.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestUserStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("type") int type);

    /**
     * Despite the method name, the body holds only user_no and no token field.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestWithToken(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Sends only user_no.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestWithUserNo(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo);

    /**
     * Builds the same request as setAlertStatus.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> requestWithValue(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("key") String key, @Field("value") int value, @Field("type") int type);

    /**
     * log_no is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> saveLog(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("log_no") int logNo);

    /**
     * The fixed path has two segments, so it resolves to Log/saveLogToCloud_v2 under the base URL.
     * A null log part sends only user_no.
     */
    @Multipart @POST("Log/saveLogToCloud_v2")
    Call<JsonObject> saveLogToCloud(@Part("user_no") int userNo, @Part MultipartBody.Part log);

    /**
     * The boxed overload: a null user_no or screen drops that field. device_id is a String here.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> screenAccess(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") Integer userNo,
            @Field("device_id") String deviceId, @Field("screen") Integer screen);

    /**
     * The primitive overload with a long device_id. It builds the same request as sendScreenLog.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> screenAccess(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("device_id") long deviceId, @Field("screen") int screen);

    /**
     * The String user_no counterpart of requestDibs.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> searchDibs(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("target_user_no") int targetUserNo, @Field("dibs_on") int dibsOn);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> searchRecommend(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * action is a String and alt is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> sendLike(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("action") String action, @Field("alt") int alt);

    /**
     * Builds the same request as logClick, with user_no as a long.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> sendClickLog(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") long userNo,
            @Field("screen") int screen, @Field("button") int button);

    /**
     * Builds the same request as the primitive screenAccess overload.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> sendScreenLog(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("device_id") long deviceId, @Field("screen") int screen);

    /**
     * ab_test_id is a long; result_option and type are ints.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setAbResult(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("ab_test_id") long abTestId, @Field("result_option") int resultOption, @Field("type") int type);

    /**
     * Builds the same request as requestWithValue.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setAlertStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("key") String key, @Field("value") int value, @Field("type") int type);

    /**
     * Seven fields. rate, zero and heart_per are ints, always sent; from is a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setCharmRate(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("rate") int rate, @Field("from") String from,
            @Field("zero") int zero, @Field("heart_per") int heartPer);

    /**
     * priority_set goes out as one String, already ordered by the caller.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setIdealTypePriority(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("priority_set") String prioritySet);

    /**
     * lock is an int and lock_pass is a String that is dropped when null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setLockSetting(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("lock") int lock, @Field("lock_pass") String lockPass);

    /**
     * answer is a String and msg_no is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setMsgWithdrawLog(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("msg_no") int msgNo, @Field("answer") String answer);

    /**
     * secret_no is a String and is_public is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setMySecretPublic(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("secret_no") String secretNo, @Field("is_public") int isPublic);

    /**
     * photo_user_no, target_user_no and charm are Strings, while user_no is an int.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setPhotoCharm(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("photo_user_no") String photoUserNo, @Field("target_user_no") String targetUserNo, @Field("charm") String charm);

    /**
     * match_no is a long, so large values are sent in full.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> setProfilePublic(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("target_user_no") int targetUserNo, @Field("is_public") int isPublic, @Field("match_no") long matchNo);

    /**
     * reason_no is an int and reason is a String that is dropped when null.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signOut(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("reason_no") int reasonNo, @Field("reason") String reason);

    /**
     * Builds the same request as signupStepB and requestSignupStepBDefault.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signup(@Path(value = "endpoint", encoded = true) String endpoint, @Field("login_type") int loginType,
            @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email, @Field("model") String model,
            @Field("os_version") String osVersion, @Field("sdk") int sdk, @Field("app_version") String appVersion,
            @Field("device_id") String deviceId, @Field("intro_qr_code") long introQrCode, @Field("user_info") String userInfo,
            @Field("marketing") int marketing, @Field("debug") int debug);

    /**
     * Builds the same request as requestSignupStep0. tel_com_cd and ntv_frnr_cd are Strings.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupStep0(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("birthday") String birthday, @Field("sex") int sex, @Field("name") String name, @Field("phone") String phone,
            @Field("type") int type, @Field("tel_com_cd") String telComCd, @Field("ntv_frnr_cd") String ntvFrnrCd);

    /**
     * There are four signupStep1 overloads, chosen by argument count and types. This nine-argument
     * one sends life1 to life5 and step as a String.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupStep1(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("ip") String ip, @Field("life1") String life1, @Field("life2") String life2, @Field("life3") String life3,
            @Field("life4") String life4, @Field("life5") String life5, @Field("step") String step);

    /**
     * The twelve-argument overload. step is an int here, and the weight and height values are
     * Strings.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupStep1(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("height") String height, @Field("weight") String weight, @Field("is_weight_public") String isWeightPublic,
            @Field("body_type") int bodyType, @Field("body_type2") String bodyType2, @Field("blood_type") int bloodType,
            @Field("smoke") int smoke, @Field("drinking_count") int drinkingCount, @Field("drinking_amount") int drinkingAmount,
            @Field("step") int step);

    /**
     * One of two fifteen-argument overloads; Java picks it because the second argument is the
     * String email rather than an int. It sends no user_no. Parameters run interest1, interest3,
     * interest2, so positional callers must follow that order.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupStep1(@Path(value = "endpoint", encoded = true) String endpoint, @Field("email") String email,
            @Field("nickname") String nickname, @Field("sex") int sex, @Field("area_code1") int areaCode1,
            @Field("area_code2") int areaCode2, @Field("sub_area_code1") int subAreaCode1, @Field("sub_area_code2") int subAreaCode2,
            @Field("marriage") int marriage, @Field("interest1") int interest1, @Field("interest3") int interest3,
            @Field("interest2") int interest2, @Field("recom_code") String recomCode, @Field("step") int step,
            @Field("platform") int platform);

    /**
     * The other fifteen-argument overload, with an int user_no in second place. step is a String,
     * and the is_*_public flags are Strings.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupStep1(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("academic_ability") int academicAbility, @Field("school_name") String schoolName, @Field("job") int job,
            @Field("work") String work, @Field("company_name") String companyName,
            @Field("is_company_name_public") String isCompanyNamePublic, @Field("annual_income") int annualIncome,
            @Field("is_annual_income_public") String isAnnualIncomePublic, @Field("religion") int religion,
            @Field("marriage") int marriage, @Field("brotherhood") String brotherhood,
            @Field("is_brotherhood_public") String isBrotherhoodPublic, @Field("step") String step);

    /**
     * Builds the same request as signup.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupStepB(@Path(value = "endpoint", encoded = true) String endpoint, @Field("login_type") int loginType,
            @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email, @Field("model") String model,
            @Field("os_version") String osVersion, @Field("sdk") int sdk, @Field("app_version") String appVersion,
            @Field("device_id") String deviceId, @Field("intro_qr_code") long introQrCode, @Field("user_info") String userInfo,
            @Field("marketing") int marketing, @Field("debug") int debug);

    /**
     * Builds the same request as requestSignupStepBWithCert.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupWithCert(@Path(value = "endpoint", encoded = true) String endpoint, @Field("login_type") int loginType,
            @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email, @Field("model") String model,
            @Field("os_version") String osVersion, @Field("sdk") int sdk, @Field("app_version") String appVersion,
            @Field("device_id") String deviceId, @Field("phone") String phone, @Field("name") String name,
            @Field("sex") String sex, @Field("birthday") String birthday, @Field("ntv_frnr_cd") String ntvFrnrCd,
            @Field("tel_com_cd") String telComCd, @Field("intro_qr_code") long introQrCode, @Field("user_info") String userInfo,
            @Field("debug") int debug);

    /**
     * Builds the same request as requestSignupStepBWithEmail.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> signupWithSnsProfile(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("login_type") int loginType, @Field("sns_id") String snsId, @Field("pw") String pw, @Field("email") String email,
            @Field("model") String model, @Field("os_version") String osVersion, @Field("sdk") int sdk,
            @Field("app_version") String appVersion, @Field("device_id") String deviceId, @Field("phone") String phone,
            @Field("name") String name, @Field("sex") String sex, @Field("birthyear") String birthyear,
            @Field("birthday") String birthday, @Field("intro_qr_code") long introQrCode, @Field("user_info") String userInfo,
            @Field("debug") int debug);

    /**
     * Matches loginWithType except that sns_id and sns_token replace email and pw.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> socialLogin(@Path(value = "endpoint", encoded = true) String endpoint, @Field("login_type") int loginType,
            @Field("sns_id") String snsId, @Field("sns_token") String snsToken, @Field("model") String model,
            @Field("os_version") String osVersion, @Field("sdk") int sdk, @Field("app_version") String appVersion,
            @Field("reg_id") String regId, @Field("device_type") int deviceType, @Field("allowed_time") long allowedTime);

    /**
     * type is an int, always sent.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> unsuspend(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type);

    /**
     * granted is an int flag, always sent with type.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> updatePermission(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("type") int type, @Field("granted") int granted);

    /**
     * Builds the same request as updateUserHeartCount.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> updateUserHeartCnt(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("heart_cnt") int heartCnt, @Field("type") int type);

    /**
     * Builds the same request as updateUserHeartCnt.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> updateUserHeartCount(@Path(value = "endpoint", encoded = true) String endpoint,
            @Field("user_no") int userNo, @Field("heart_cnt") int heartCnt, @Field("type") int type);

    /**
     * Fixed path publishCertFile, the same as the int publishCertFile overload.
     */
    @Multipart @POST("publishCertFile")
    Call<JsonObject> uploadCertFile(@Part("user_no") int userNo, @Part("cert_type") int certType,
            @Part("phone") RequestBody phone, @Part MultipartBody.Part photo);

    /**
     * Fixed path. It builds the same request as verifyPhoneCertCode, with no user_no.
     */
    @FormUrlEncoded @POST("verify_phone_cert_code_v2")
    Call<JsonObject> verifyCertCode(@Field("code") String code, @Field("request_id") String requestId, @Field("phone") String phone,
            @Field("cert_type") int certType);

    /**
     * Fixed path; it matches verifyCertCode field for field.
     */
    @FormUrlEncoded @POST("verify_phone_cert_code_v2")
    Call<JsonObject> verifyPhoneCertCode(@Field("code") String code, @Field("request_id") String requestId,
            @Field("phone") String phone, @Field("cert_type") int certType);

    /**
     * option_nos and vote_value are Strings, so several choices must already be joined into one
     * value.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> voteSurvey(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") int userNo,
            @Field("survey_no") int surveyNo, @Field("option_nos") String optionNos, @Field("vote_value") String voteValue);

    /**
     * The same request as the String overload of getUserStatus.
     */
    @FormUrlEncoded @POST("{endpoint}")
    Call<JsonObject> userStatus(@Path(value = "endpoint", encoded = true) String endpoint, @Field("user_no") String userNo,
            @Field("target_user_no") int targetUserNo, @Field("type") int type);
}
