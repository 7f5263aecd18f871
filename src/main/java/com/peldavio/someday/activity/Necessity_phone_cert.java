/*
 * Shows a screen explaining why phone verification is needed, fills it from a server response, and
 * records a user-activity event when the screen is left other than by going back. onCreate sets
 * the layout, starts the content request and binds a local service. The response handler writes
 * into the views looked up in initViews, and compacts the layout when the third left item is
 * empty. The backPressed flag is set by each back path and read in onStop to decide whether
 * sendActivityLog runs. That method in turn needs the service binding to have arrived.
 */
package com.peldavio.someday.activity;

import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.Logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.service.UserActivityInPhoneAuthService;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

public class Necessity_phone_cert extends BaseActivity {

    /**
     * Uses the pen font loaded from assets in initViews and gets its text from the response's
     * besides_rabbit key.
     */
    private TextView besidesRabbit;

    private AnyTextView title;

    private AnyTextView leftTitle1;

    private AnyTextView leftTitle2;

    private AnyTextView rightTitle1;

    private AnyTextView rightTitle2;

    private AnyTextView left1;

    private AnyTextView left2;

    private AnyTextView left3;

    private AnyTextView right1;

    private AnyTextView right2;

    private AnyTextView right3;

    private AnyTextView leftSubTitle1;

    private AnyTextView leftSubTitle2;

    private AnyTextView rightSubTitle1;

    private AnyTextView rightSubTitle2;

    private AnyButton bottomButton;

    /**
     * Rows of the content table. When the response has no left_3 text, row four is hidden and rows
     * one, two, five and six are made taller.
     */
    private LinearLayout rowOne;
    private LinearLayout rowTwo;
    private LinearLayout rowThree;
    private LinearLayout rowFour;
    private LinearLayout rowSix;
    private LinearLayout rowFive;

    private ImageButton backButton;

    /**
     * Set to the activity in onCreate before the request starts, and handed to ApiCallback as its
     * context.
     */
    private Context context;

    /**
     * Filled only through serviceConnection, and read by sendActivityLog only while bound is true.
     */
    private UserActivityInPhoneAuthService service;

    /**
     * True between onServiceConnected and onServiceDisconnected. It keeps sendActivityLog from
     * calling a null service before the binding is delivered.
     */
    private boolean bound = false;

    /**
     * Set by each way of going back, so onStop can tell leaving by back apart from being stopped
     * for another reason. Nothing resets it to false.
     */
    private boolean backPressed = false;

    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The cast holds because the binder comes from the local service named in
            // bindPhoneAuthService.
            UserActivityInPhoneAuthService.PhoneAuthBinder binder = (UserActivityInPhoneAuthService.PhoneAuthBinder) iBinder;
            service = binder.getService();
            bound = true;
            Logger.debug("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // The service reference is kept, but the cleared flag now stops sendActivityLog from
            // using it.
            bound = false;
            Logger.debug("onServiceDisconnected");
        }
    };

    private void bindPhoneAuthService()
    {
        Intent intent = new Intent(this, UserActivityInPhoneAuthService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives
        // asynchronously, so bound stays false until onServiceConnected runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void requestPhoneNecessityReason()
    {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The call is asynchronous: onSuccess runs later and touches the views only when the
        // response sets available.
        apiService.getPhoneNecessityReason("getPhoneNecessityReason", AppConstants.COMPANY_NO, 1).enqueue(new ApiCallback(context, "getPhoneNecessityReason") {

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                // When available is false or missing, nothing is written, and the layout keeps its
                // default texts and row sizes.
                if(json.optBoolean("available"))
                {
                    // optString yields an empty string for a missing key, so every view gets text
                    // even when the server omits a field. These locals shadow the view fields of
                    // the same names, which is why the assignments below qualify the fields with
                    // Necessity_phone_cert.this.
                    String mainTitle = json.optString("title");
                    String leftTitle1 = json.optString("left_title_1");
                    String leftTitle2 = json.optString("left_title_2");
                    String rightTitle1 = json.optString("right_title_1");
                    String rightTitle2 = json.optString("right_title_2");
                    String left1 = json.optString("left_1");
                    String left2 = json.optString("left_2");
                    String left3 = json.optString("left_3");
                    String right1 = json.optString("right_1");
                    String right2 = json.optString("right_2");
                    String right3 = json.optString("right_3");
                    String leftSubTitle1 = json.optString("left_sub_title_1");
                    String leftSubTitle2 = json.optString("left_sub_title_2");
                    String rightSubTitle1 = json.optString("right_sub_title_1");
                    String rightSubTitle2 = json.optString("right_sub_title_2");
                    String besidesRabbit = json.optString("besides_rabbit");
                    String bottomButton = json.optString("bottom_title");

                    title.setText(mainTitle);
                    Necessity_phone_cert.this.leftTitle1.setText(leftTitle1);
                    Necessity_phone_cert.this.leftTitle2.setText(leftTitle2);
                    Necessity_phone_cert.this.rightTitle1.setText(rightTitle1);
                    Necessity_phone_cert.this.rightTitle2.setText(rightTitle2);
                    Necessity_phone_cert.this.left1.setText(left1);
                    Necessity_phone_cert.this.left2.setText(left2);
                    Necessity_phone_cert.this.left3.setText(left3);
                    Necessity_phone_cert.this.right1.setText(right1);
                    Necessity_phone_cert.this.right2.setText(right2);
                    Necessity_phone_cert.this.right3.setText(right3);
                    Necessity_phone_cert.this.leftSubTitle1.setText(leftSubTitle1);
                    Necessity_phone_cert.this.leftSubTitle2.setText(leftSubTitle2);
                    Necessity_phone_cert.this.rightSubTitle1.setText(rightSubTitle1);
                    Necessity_phone_cert.this.rightSubTitle2.setText(rightSubTitle2);
                    Necessity_phone_cert.this.besidesRabbit.setText(besidesRabbit);
                    Necessity_phone_cert.this.bottomButton.setText(bottomButton);


                    // An empty or missing left_3 hides row four and makes four other rows 1.2
                    // times taller each.
                    if(left3.equals(""))
                    {
                        rowFour.setVisibility(View.GONE);
                        {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowFive.getLayoutParams();
                            // The compound assignment truncates back to int: a 33 px row becomes
                            // 39 (from 39.6), and a 100 px row becomes 120. Size constants survive
                            // it: MATCH_PARENT -1 gives -1.2 and WRAP_CONTENT -2 gives -2.4, and
                            // both truncate back to themselves.
                            params.height *= 1.2;
                            // Setting the params again is what makes the row re-measure with the
                            // new height.
                            rowFive.setLayoutParams(params);
                        }
                        {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowOne.getLayoutParams();
                            params.height *= 1.2;
                            rowOne.setLayoutParams(params);
                        }
                        {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowTwo.getLayoutParams();
                            params.height *= 1.2;
                            rowTwo.setLayoutParams(params);
                        }
                        {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowSix.getLayoutParams();
                            params.height *= 1.2;
                            rowSix.setLayoutParams(params);
                        }
                    }
                }

            }
        });
    }

    private void sendActivityLog(int eventType)
    {
        // Returns silently until the service binding has arrived, so an early stop logs nothing.
        if(!bound) return;

        // A stored company number of 0 falls back to the app-wide COMPANY_NO.
        int companyNo = AppPrefs.getCompanyNo(this);
        if (companyNo == 0)
            companyNo = AppConstants.COMPANY_NO;

        String associatedNumber = AppPrefs.getAssociatedNumber(this);

        // Only the company number, the associated number and the event type vary here; every other
        // argument is fixed.
        service.logActivity(companyNo,"",0,associatedNumber,-1,-1,true,"",0,0,"",0, 0L, 0L, 0L, -1, 0L,eventType);
    }

    @Override
    public void initViews()
    {
        super.initViews();

        backButton = (ImageButton)findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flagged before onBackPressed, which sets it too, so onStop does not log this
                // exit.
                backPressed = true;
                onBackPressed();
            }
        });

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/NanumPen.ttf");

        besidesRabbit = (TextView)findViewById(R.id.left_6);
        besidesRabbit.setTypeface(typeface);

        title = (AnyTextView)findViewById(R.id.title);
        leftTitle1 = (AnyTextView)findViewById(R.id.leftTitle1);
        leftTitle2 = (AnyTextView)findViewById(R.id.leftTitle2);
        rightTitle1 = (AnyTextView)findViewById(R.id.rightTitle1);
        rightTitle2 = (AnyTextView)findViewById(R.id.rightTitle2);
        left1 = (AnyTextView)findViewById(R.id.left_1);
        left2 = (AnyTextView)findViewById(R.id.left_2);
        left3 = (AnyTextView)findViewById(R.id.left_3);
        right1 = (AnyTextView)findViewById(R.id.right_1);
        right2 = (AnyTextView)findViewById(R.id.right_2);
        right3 = (AnyTextView)findViewById(R.id.right_3);
        leftSubTitle1 = (AnyTextView)findViewById(R.id.leftSubTitle1);
        leftSubTitle2 = (AnyTextView)findViewById(R.id.leftSubTitle2);
        rightSubTitle1 = (AnyTextView)findViewById(R.id.rightSubTitle1);
        rightSubTitle2 = (AnyTextView)findViewById(R.id.rightSubTitle2);

        rowFive = (LinearLayout)findViewById(R.id.row5);
        rowFour = (LinearLayout)findViewById(R.id.row4);
        rowOne = (LinearLayout)findViewById(R.id.row1);
        rowTwo = (LinearLayout)findViewById(R.id.row2);
        rowThree = (LinearLayout)findViewById(R.id.row3);
        rowSix = (LinearLayout)findViewById(R.id.row6);

        bottomButton = (AnyButton) findViewById(R.id.last_btn);
        // The bottom button leaves the screen exactly as the back button does.
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                backPressed = true;
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Covers the system back key as well as the two buttons that call this method.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.act_phone_necessity_cert);

        // The request starts before the binding. Its callback needs only the views, while the
        // service is needed only once the screen stops.
        requestPhoneNecessityReason();

        bindPhoneAuthService();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Unbinding can throw, for example if the connection is not registered. Any exception
            // is printed so that destruction still completes.
            unbindService(serviceConnection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Event 0 is logged only when the screen stops without any back action, such as when
        // another screen comes to the front. After a back action no log is sent.
        if(backPressed == false)
        {
            sendActivityLog(0);
        }
    }
}
