/*
 * Collects the second signup step's personal details (education, school, job, job description,
 * company, income, religion, marriage, sibling counts with birth order, and three option toggles)
 * and submits them to the server. Each value is held twice: in this activity's fields and views
 * while editing, and in static AppConstants fields. onCreate reads those fields to restore the
 * form, and onBackPressed and checkLoginBeforeSubmit write them back. Each picker dialog sets an
 * index field and its label together, and some pickers chain into the next empty one. The submit
 * button runs submitIfLoggedIn, then the ordered checks in checkLoginBeforeSubmit and
 * validateEntries, then requestStep1, whose success opens SignupInterviewActivity.
 */
package com.peldavio.someday.activity;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import app.callback.DialogClickListener;
import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses labelProvider, eventBus, inputFilter, showProgress, hideProgress and getDialogContext
 * without declaring them, so they come from BaseActivity.
 */
public class SignupPersonalDetailsInputActivity extends BaseActivity {
	private TextView m_txtAcademicAbility;
	private EditText m_txtSchool;
	private TextView m_txtJob;
	private EditText m_txtJobDesc, m_txtCompany;
	private TextView m_txtIncome, m_txtRelig, m_txtMarriage;
	/**
	 * Holds the brothers, sisters and birth-order views in that order; m_nBrotherhood and
	 * AppConstants.brotherhoodCounts use the same three positions.
	 */
	private TextView[] m_txtBrotherhood = new TextView[3];
	/**
	 * For each option, the selected state is the stored value and the background drawable only
	 * mirrors it, so every place that changes one also sets the other.
	 */
	private ImageView[] checkBox = new ImageView[3];

	/**
	 * Brother labels counting from zero, used when gender is not 1; here the stored list position
	 * equals the count shown.
	 */
	private final String[] m_strBrotherhood = new String[]{
			"0남", "1남", "2남", "3남", "4남", "5남", "6남", "7남", "8남", "9남", "10남"};
	/**
	 * Brother labels starting at one, used when gender is 1; the stored value is the list
	 * position, so "3남" is stored as 2.
	 */
	private final String[] m_strBrotherhoodTwo = new String[]{
			"1남", "2남", "3남", "4남", "5남", "6남", "7남", "8남", "9남", "10남"};
	/**
	 * Sister labels counting from zero, used when gender is 1.
	 */
	private final String[] m_strSister = new String[]{
			"0녀", "1녀", "2녀", "3녀", "4녀", "5녀", "6녀", "7녀", "8녀", "9녀", "10녀"};
	/**
	 * Sister labels starting at one, used when gender is not 1.
	 */
	private final String[] m_strSisterTwo = new String[]{
			"1녀", "2녀", "3녀", "4녀", "5녀", "6녀", "7녀", "8녀", "9녀", "10녀"};

	/**
	 * onBrotherhood3 offers only a prefix of these labels, and its length depends on the two
	 * sibling indices.
	 */
	private final String[] m_strOrder = new String[]{
			"1째", "2째", "3째", "4째", "5째", "6째", "7째", "8째", "9째", "10째",
			"11째", "12째", "13째", "14째", "15째", "16째", "17째", "18째", "19째", "20째"
	};

	/**
	 * Picker positions stay at -1 until a choice is made or restored; the submit checks test the
	 * label text rather than these values.
	 */
	private int m_nAcademicAbility = -1;
	private int m_nJob = -1;
	private int m_nAnnualIncome = -1;
	private int m_nRely = -1;
	private int m_nMarriage = -1;
	/**
	 * Holds the brother index, sister index and birth-order index, which are copied to and from
	 * AppConstants.brotherhoodCounts.
	 */
	private int[] m_nBrotherhood= {0, 0, 0};
	/**
	 * Holds text from the event-18 payload, which is appended to validation errors about school or
	 * company; it stays empty until onNoticeLoaded stores a value.
	 */
	private String notice = "";

	/**
	 * Lists the free-text fields as school, job description, company; the set numbers in
	 * validateEntries and its dialog listener index into this list.
	 */
	private ArrayList<EditText> inputList;
	/**
	 * Records the entries rejected by validateEntries with their set numbers, so the error
	 * dialog's OK button can clear those fields.
	 */
	private JSONArray jsonArray;

	/**
	 * Builds the request from AppConstants, not from the views, so callers must copy the form
	 * there first. The sibling values are joined with commas, so {2, 1, 0} becomes "2,1,0", and
	 * each option flag is sent as "1" or "0".
	 */
	private void requestStep1() {
		String strBirthOrder = "";
		for(int i = 0; i < AppConstants.brotherhoodCounts.length; ++i) {
			if(i == AppConstants.brotherhoodCounts.length - 1)
				strBirthOrder += AppConstants.brotherhoodCounts[i];
			else
				strBirthOrder += AppConstants.brotherhoodCounts[i] + ",";
		}

		Call<JsonObject> apiCall = ApiClient.getInstance().create(ApiService.class).signupStep1(
							"signup_step1_v2",
							AppConstants.userNo,
							AppConstants.academicAbilityIndex,
							AppConstants.schoolName,
							AppConstants.jobIndex,
							AppConstants.jobDescription,
							AppConstants.companyName,
							AppConstants.option1Checked ? "1" : "0",
							AppConstants.annualIncomeIndex,
							AppConstants.option2Checked ? "1" : "0",
							AppConstants.religionIndex,
							AppConstants.marriageIndex,
							strBirthOrder,
							AppConstants.option3Checked ? "1" : "0",
							"4");

		// Hides progress on both outcomes; only success moves on to the interview screen.
		showProgress();
		apiCall.enqueue(new ApiCallback(labelProvider, "signup_step1_v2") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				hideProgress();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				hideProgress();

				startInterviewActivity();
			}
		});
	}

	// Log in first when there is no session yet, otherwise submit directly
	private void submitIfLoggedIn() {
		if (AppConfig.session == null) {
			showProgress();
			// Leaves the progress indicator showing after this call; checkLoginBeforeSubmit begins
			// by hiding it.
			StringUtil.requestLogin(labelProvider, this, null, 8);
		} else {
			checkLoginBeforeSubmit();
		}
	}

	private void startInterviewActivity() {
		Intent next = new Intent(this, SignupInterviewActivity.class);
		startActivity(next);
	}

    /**
     * Runs StringUtil.parseEntry on each field and treats a non-empty result as a rejected entry.
     * Position 0 of the result picks one of three error groups, so it must be 0, 1 or 2; position
     * 1 is quoted in the message and position 2 is stored. Returns true when nothing is rejected.
     * Otherwise it shows a non-cancelable dialog and returns false, and the caller stops.
     * jsonArray is rebuilt on each call, so it holds only this run's entries.
     */
    private boolean validateEntries(ArrayList<EditText> elemViews)
    {
        jsonArray = new JSONArray();

        ArrayList<ArrayList<String>> errorLists = new ArrayList<ArrayList<String>>();
        ArrayList<String> errorListForSchool = new ArrayList<String>();
        ArrayList<String> errorListForJobDesc = new ArrayList<String>();
        ArrayList<String> errorListForCompany = new ArrayList<String>();

        errorLists.add(errorListForSchool);
        errorLists.add(errorListForJobDesc);
        errorLists.add(errorListForCompany);

		// Only school and company rejections set this flag, so a rejected job description alone
		// never adds the notice text.
		boolean bError = false;
		int valueType = 0;

        for(int nSet = 0; nSet < elemViews.size(); nSet++)
        {
			EditText txtElemView = elemViews.get(nSet);
            ArrayList<String> data = StringUtil.parseEntry(this, txtElemView);
			if (data.size() == 0) {
				continue;
			}

			// The group comes from the parsed data rather than from the field, so several fields
			// can fall into the same group.
			valueType = Integer.parseInt(data.get(0));

			JSONObject jsonLabel = new JSONObject();
			try {
				jsonLabel.put("text", data.get(2));
				jsonLabel.put("set", nSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			jsonArray.put(jsonLabel);

			// The set number picks the label. For example, a rejected company value "a" with group
			// 0 adds "회사명 : a" to group 0, with line breaks removed.
			if (nSet == 0) {
				errorLists.get(valueType).add("최종학교명 : " + data.get(1).replaceAll("\n", ""));
				bError = true;
			} else if (nSet == 1) {
				errorLists.get(valueType).add("하는 일 : " + data.get(1).replaceAll("\n", ""));
			} else if (nSet == 2) {
				errorLists.get(valueType).add("회사명 : " + data.get(1).replaceAll("\n", ""));
				bError = true;
			}
        }

        String strErrorMsg = "";
		// section whose header was added last, -1 while none
		int nPrevSection = -1;

        // combine error messages
        for(int i = 0; i < errorLists.size(); i++)
        {
            // Joins a group's entries as "- " lines with newlines only between them, so two
            // entries give "- A\n- B" with no trailing break.
            String strPrintMsg = "";
            ArrayList<String> errorList = errorLists.get(i);
            int count = 0;
            for(String errorMsg : errorList)
            {
                strPrintMsg += "- " + errorMsg;
				++count;

                if(errorList.size() > count)
				{
					strPrintMsg += "\n";
				}

            }

            // Each non-empty group adds its header, then the fixed deletion caption, then its
            // list. Group 1 is preceded by three newlines only if group 0 was added; group 2 is
            // preceded by them if any earlier group was added.
            if(strPrintMsg.isEmpty() == false) {
				if (i == 0) {
					strErrorMsg += getString(R.string.strMsgErrorEntry1);
					nPrevSection = 0;
				} else if (i == 1) {
					if(nPrevSection == 0)
						strErrorMsg += "\n\n\n";
					strErrorMsg += getString(R.string.strMsgErrorEntry2);
					nPrevSection = 1;
				} else if (i == 2) {
					if(nPrevSection >= 0)
						strErrorMsg += "\n\n\n";
					strErrorMsg += getString(R.string.strMsgErrorEntry3);
				}

				strErrorMsg += "\n\n※ 삭제 문구\n";
				strErrorMsg += strPrintMsg;
            }

        }

		// if error occur
		if(bError && (notice.equals("") == false))
			strErrorMsg += notice;

        // if exist error message
        if(strErrorMsg.isEmpty() == false)
        {
			// On OK, clears each reported field by its saved set number; inputList must therefore
			// hold the same fields that were validated.
			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject data = jsonArray.optJSONObject(i);
						data.optString("text");
						int nSet = data.optInt("set", -1);

						if(nSet >= 0) {
							inputList.get(nSet).setText("");
						}
					}
				}
			};

			new AlertDialog.Builder(this)
					.setMessage(strErrorMsg)
					.setPositiveButton(R.string.strOk, dialogListener)
					.setCancelable(false).show();

            return false;
        }
        else
        {
            return true;
        }
    }

	/**
	 * Any position below 1 hides the school row and the military section, the same rule onCreate
	 * applies on restore. When education and job are both at position 0, an alert appears whose
	 * button reopens the education picker through AcademicAbilityRedirect. Picking 0 again repeats
	 * the prompt.
	 */
	private void onAcademicAbilitySelected(DialogInterface dialog, int nItem) {
		m_txtAcademicAbility.setText(labelProvider.getEducationLabel(nItem));
		m_nAcademicAbility = nItem;
		if (m_nAcademicAbility < 1) {
			findViewById(R.id.rlGroupSchool).setVisibility(View.GONE);
			findViewById(R.id.layoutMilitary).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rlGroupSchool).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutMilitary).setVisibility(View.VISIBLE);
		}

		Logger.d("m_nAcademicAbility : " + m_nAcademicAbility);
		Logger.d("m_nJob : " + m_nJob);
		if (m_nAcademicAbility == 0 && m_nJob == 0) {
			DialogHelper dialogHelper = new DialogHelper();
			dialogHelper.setButtonListener(new AcademicAbilityRedirect(this));
			dialogHelper.showAlert(this, getString(R.string.signup_step1_strAlertAcademicAbility));
		}
	}

	/**
	 * Stores the notice from the event-18 payload; a null payload leaves the previous notice in
	 * place.
	 */
	private void onNoticeLoaded(ApiResponse response) {
		if (response != null) {
			notice = response.getNotice();
		}
	}

	/**
	 * Works out age with labelProvider.calculateAge from the first four characters of
	 * AppConstants.birthday, read as a year; a non-numeric prefix makes Integer.valueOf throw. For
	 * ages 20 to 24 with AppConstants.jobIndex at 0, income is forced to position 0 in both
	 * AppConstants and the form. It reads the job from AppConstants, not m_nJob, which is why
	 * onJob writes AppConstants.jobIndex before calling it.
	 */
	private void applyAgeJobRule() {
		if (AppConstants.birthday != null) {
			Logger.i("UserInfoBox.birthday : " + AppConstants.birthday);
			if (AppConstants.birthday.length() >= 4) {
				int nAge = labelProvider.calculateAge(Integer.valueOf(AppConstants.birthday.substring(0, 4)));
				if (nAge >= 20 && nAge <= 24) {
					if (AppConstants.jobIndex == 0) {
						AppConstants.annualIncomeIndex = 0;
						m_nAnnualIncome = 0;
						m_txtIncome.setText(labelProvider.getIncomeLabel(0));
					}
				}
			}
		}
	}

	/**
	 * Toggles the five job-related views as one unit; onCreate, onJob and the student dialog all
	 * go through here.
	 */
	private void updateExtraFieldsVisibility(boolean show) {
		if (show) {
			findViewById(R.id.layoutOrgan).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutPhotoPay).setVisibility(View.VISIBLE);
			findViewById(R.id.line3).setVisibility(View.VISIBLE);
			findViewById(R.id.line4).setVisibility(View.VISIBLE);
			findViewById(R.id.line6).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutOrgan).setVisibility(View.GONE);
			findViewById(R.id.layoutPhotoPay).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);
			findViewById(R.id.line4).setVisibility(View.GONE);
			findViewById(R.id.line6).setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up every view field and installs the input limits. onCreate reads these fields only
	 * after setContentView, so they must be assigned by then.
	 */
	@Override
	public void initViews() {
		super.initViews();

		TextView txtTitle = (TextView)findViewById(R.id.txTitle);
		txtTitle.setText(R.string.strSignupTitleStep2);

		findViewById(R.id.txColorConfig).setVisibility(View.GONE);
		findViewById(R.id.facebook).setVisibility(View.GONE);
		findViewById(R.id.aboutus).setVisibility(View.GONE);

		m_txtAcademicAbility=(TextView)findViewById(R.id.academicability);
		m_txtSchool=(EditText)findViewById(R.id.school);
		// Applies the inherited inputFilter to each free-text field before its length watcher.
		m_txtSchool.setFilters(new InputFilter[] {inputFilter});
		// beforeTextChanged keeps the previous text, and afterTextChanged restores it once the
		// text exceeds 30 characters. Restoring fires the watcher again, but the old text is at
		// most 30 characters, so that second pass returns at once.
		m_txtSchool.addTextChangedListener(new TextWatcher() {
			String oldString;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldString = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() <= 30)
					return;

				m_txtSchool.setText(oldString);

				// After OK, the cursor moves to the end of the trimmed text, which sits before any
				// trailing spaces.
				new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this)
						.setMessage(R.string.strErrorInputLimit)
						.setPositiveButton(R.string.strOk,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										String source = m_txtSchool.getText().toString().trim();
										m_txtSchool.setSelection(source.length());
									}
								}).setCancelable(false).show();
			}
		});

		m_txtJob=(TextView)findViewById(R.id.job);
		m_txtJobDesc=(EditText)findViewById(R.id.jobdesc);
		m_txtJobDesc.setFilters(new InputFilter[] {inputFilter});
		// Applies the same 30-character rule and restore dialog as the school field, here for the
		// job description.
		m_txtJobDesc.addTextChangedListener(new TextWatcher() {
			String old;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
								
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				old = s.toString();
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() <= 30)
					return;

				m_txtJobDesc.setText(old);

				new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this)
				.setMessage(R.string.strErrorInputLimit)
				.setPositiveButton(R.string.strOk,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String source = m_txtJobDesc.getText().toString().trim();
								m_txtJobDesc.setSelection(source.length());
							}
						}).setCancelable(false).show();	
			}
		});
		m_txtCompany=(EditText)findViewById(R.id.company);	
		m_txtCompany.setFilters(new InputFilter[] {inputFilter});
		// Applies the same 30-character rule and restore dialog, here for the company name.
		m_txtCompany.addTextChangedListener(new TextWatcher() {
			String old;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
								
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				old = s.toString();
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() <= 30)
					return;

				m_txtCompany.setText(old);

				new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this)
				.setMessage(R.string.strErrorInputLimit)
				.setPositiveButton(R.string.strOk,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String source = m_txtCompany.getText().toString().trim();
								m_txtCompany.setSelection(source.length());
							}
						}).setCancelable(false).show();	
			}
		});
		
		m_txtIncome=(TextView)findViewById(R.id.income);
		m_txtRelig=(TextView)findViewById(R.id.rely);
		m_txtMarriage=(TextView)findViewById(R.id.marriage);
		
		
		m_txtBrotherhood[0]=(TextView)findViewById(R.id.brotherhood01);
		m_txtBrotherhood[1]=(TextView)findViewById(R.id.brotherhood02);
		m_txtBrotherhood[2]=(TextView)findViewById(R.id.brotherhood03);
		
		checkBox[0]=(ImageView)findViewById(R.id.image_check1);
		checkBox[1]=(ImageView)findViewById(R.id.image_check2);
		checkBox[2]=(ImageView)findViewById(R.id.image_check3);

		// Only starts submitIfLoggedIn; all checks happen further along that path.
		findViewById(R.id.btn_mic_input).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitIfLoggedIn();
			}
		});
	}

	/**
	 * Users aged 20 to 24 get a different education array. The tapped position goes to
	 * onAcademicAbilitySelected unchanged, so positions from either array are read by
	 * labelProvider.getEducationLabel as the same indices.
	 */
	public void onAcademicAbility(View v)
	{
		String[] arrAcademicAbilities = getResources().getStringArray(R.array.academicability_array);

		if (AppConstants.birthday != null && AppConstants.birthday.length() >= 4) {
			int nAge = labelProvider.calculateAge(Integer.parseInt(AppConstants.birthday.substring(0, 4)));
			if (nAge >= 20 && nAge <= 24) {
				arrAcademicAbilities = getResources().getStringArray(R.array.academicability_array_20_24);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this);
		builder.setTitle("학력 선택");

		builder.setItems(arrAcademicAbilities, (dialog, nItem) -> onAcademicAbilitySelected(dialog, nItem));
		builder.setCancelable(false);

		builder.show();

	}

	/**
	 * Stores the tapped position and shows its label from the same array. If no religion is shown
	 * yet, the religion picker opens next, and that picker opens marriage in turn, so a first pass
	 * walks through all three.
	 */
	public void onAnnualIncome(View v)
    {
		final String[] arrIncomeStep = getResources().getStringArray(R.array.incomestep_array);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("연소득 선택");
		
		builder.setItems(arrIncomeStep,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index)
                    {
                    	m_txtIncome.setText(arrIncomeStep[index]);
						m_nAnnualIncome = index;

               			if (StringUtil.isEmptyText(m_txtRelig.getText().toString()))
               				onReligion(null);
                    }
                });

		builder.show();
    }
	
	/**
	 * Copies the form into AppConstants without validating it, so partial input survives and
	 * onCreate restores it next time. With AppConfig.usePhysicalInput set, it starts
	 * SignupPhysicalInputActivity instead of calling super, so this code does not finish the
	 * current screen in that case.
	 */
	@Override
	public void onBackPressed() {
		// Save current state
		AppConstants.academicAbilityIndex = m_nAcademicAbility;
		AppConstants.schoolName = m_txtSchool.getText().toString();
		AppConstants.jobIndex = m_nJob;
		AppConstants.jobDescription = m_txtJobDesc.getText().toString();
		AppConstants.companyName = m_txtCompany.getText().toString();
		AppConstants.option1Checked = checkBox[0].isSelected();
		AppConstants.annualIncomeIndex = m_nAnnualIncome;
		AppConstants.option2Checked = checkBox[1].isSelected();
		AppConstants.religionIndex = m_nRely;
		AppConstants.marriageIndex = m_nMarriage;
		AppConstants.brotherhoodCounts[0] = m_nBrotherhood[0];
		AppConstants.brotherhoodCounts[1] = m_nBrotherhood[1];
		AppConstants.brotherhoodCounts[2] = m_nBrotherhood[2];
		AppConstants.option3Checked = checkBox[2].isSelected();

		if(AppConfig.usePhysicalInput)
		{
			// Go to previous activity
			Intent intent = new Intent(SignupPersonalDetailsInputActivity.this, SignupPhysicalInputActivity.class);
			startActivity(intent);
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Gender 1 sees brothers listed from "1남" and others from "0남". The stored value is the list
	 * position, and syncBirthOrder then shrinks the birth order if it no longer fits.
	 */
	public void onBrotherhood1(View v)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(AppConstants.gender == 1)
		{
			builder.setItems(m_strBrotherhoodTwo,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int index)
	                    {
	                		m_txtBrotherhood[0].setText(m_strBrotherhoodTwo[index]);
	                		m_nBrotherhood[0]=index;
							syncBirthOrder();
	                    }
	                });	
		}
		else
		{
			builder.setItems(m_strBrotherhood,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int index)
	                    {
	                		m_txtBrotherhood[0].setText(m_strBrotherhood[index]);	
	                		m_nBrotherhood[0]=index;
							syncBirthOrder();
	                    }
	                });	
		}
		builder.show();
		
    }

	/**
	 * Mirrors onBrotherhood1 for sisters with the lists swapped: gender 1 counts sisters from
	 * "0녀", others from "1녀".
	 */
	public void onBrotherhood2(View v)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(AppConstants.gender == 1)
		{
			builder.setItems(m_strSister,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int index)
	                    {
	                		m_txtBrotherhood[1].setText(m_strSister[index]);	
	                		m_nBrotherhood[1]=index;
							syncBirthOrder();
	                    }
	                });	
		}
		else
		{
			builder.setItems(m_strSisterTwo,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int index)
	                    {
	                		m_txtBrotherhood[1].setText(m_strSisterTwo[index]);	
	                		m_nBrotherhood[1]=index;
							syncBirthOrder();
	                    }
	                });	
		}
		
		builder.show();
    }

	/**
	 * Offers the first m_nBrotherhood[0] + m_nBrotherhood[1] + 1 order labels; indices 1 and 2
	 * give four choices, "1째" to "4째". The lower bound of 1 covers negative values restored from
	 * AppConstants, such as two -1 values giving -1. The tapped position is stored and indexes
	 * m_strOrder directly.
	 */
	public void onBrotherhood3(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int nMaxOrder = m_nBrotherhood[0] + m_nBrotherhood[1] + 1;
		if(nMaxOrder < 1) nMaxOrder = 1;
		
		builder.setItems(Arrays.copyOfRange(m_strOrder, 0, nMaxOrder),
		        new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int index)
		            {
		        		m_txtBrotherhood[2].setText(m_strOrder[index]);
		        		m_nBrotherhood[2]=index;
		            }
		        });	

		builder.show();
    }

	/**
	 * Allows option 1 to be switched on only once a company name exists: with the company empty
	 * and the option off, a tooltip is shown and nothing changes. Switching it off is always
	 * allowed. The company text is compared untrimmed, so spaces alone count as entered.
	 */
	public void onCheck1(View v)
	{
		String strCompany = m_txtCompany.getText().toString();
		boolean bGiveUpSelected = checkBox[0].isSelected();
		
		if(strCompany.equals("") && !bGiveUpSelected)
		{
			DialogHelper dialog = new DialogHelper();
			dialog.showAlert(this, getString(R.string.signup_step1_strTooltipOptional));
			return ;
		}
		
		checkBox[0].setSelected(!checkBox[0].isSelected());
		if(checkBox[0].isSelected()) checkBox[0].setBackgroundResource(R.drawable.bg_checked);
		else checkBox[0].setBackgroundResource(R.drawable.bg_unchecked);
    }

	/**
	 * Toggles option 2 with no precondition, keeping the selected state and background together.
	 */
	public void onCheck2(View v)
    {
		checkBox[1].setSelected(!checkBox[1].isSelected());
		if(checkBox[1].isSelected()) checkBox[1].setBackgroundResource(R.drawable.bg_checked);
		else checkBox[1].setBackgroundResource(R.drawable.bg_unchecked);

    }
	
	/**
	 * Toggles option 3 with no precondition, keeping the selected state and background together.
	 */
	public void onCheck3(View v)
    {
		checkBox[2].setSelected(!checkBox[2].isSelected());
		if(checkBox[2].isSelected()) checkBox[2].setBackgroundResource(R.drawable.bg_checked);
		else checkBox[2].setBackgroundResource(R.drawable.bg_unchecked);

    }
    
    /**
     * Restores every field from AppConstants, treating -1 as not chosen for the index values, and
     * applies the same visibility rules the pickers use. It also subscribes to event 18 so the
     * notice text arrives through onNoticeLoaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_personal);

		eventBus.subscribe(18).observe(this, event -> {
			onNoticeLoaded(event);
		});

		m_nAcademicAbility = AppConstants.academicAbilityIndex;
		if (m_nAcademicAbility > -1) {
			m_txtAcademicAbility.setText(labelProvider.getEducationLabel(m_nAcademicAbility));
		}
		m_txtSchool.setText(AppConstants.schoolName);
		// Applies the same rule as onAcademicAbilitySelected: education positions below 1 hide the
		// school and military rows.
		if (m_nAcademicAbility < 1) {
			findViewById(R.id.rlGroupSchool).setVisibility(View.GONE);
			findViewById(R.id.layoutMilitary).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rlGroupSchool).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutMilitary).setVisibility(View.VISIBLE);
		}
		m_nJob = AppConstants.jobIndex;
		if (m_nJob > -1) m_txtJob.setText(labelProvider.getJobLabel(m_nJob));
		m_txtJobDesc.setText(AppConstants.jobDescription);
		if (m_nJob < 1) {
			updateExtraFieldsVisibility(false);
		} else {
			updateExtraFieldsVisibility(true);
		}
		m_txtCompany.setText(AppConstants.companyName);
		checkBox[0].setSelected(AppConstants.option1Checked);
		if (AppConstants.option1Checked) checkBox[0].setBackgroundResource(R.drawable.bg_checked);
		else checkBox[0].setBackgroundResource(R.drawable.bg_unchecked);
		m_nAnnualIncome = AppConstants.annualIncomeIndex;
		if (m_nAnnualIncome > -1) m_txtIncome.setText(labelProvider.getIncomeLabel(m_nAnnualIncome + 1));
		// Runs after the income label is set, so the 20-to-24 rule can overwrite it.
		applyAgeJobRule();
		checkBox[1].setSelected(AppConstants.option2Checked);
		if (AppConstants.option2Checked) checkBox[1].setBackgroundResource(R.drawable.bg_checked);
		else checkBox[1].setBackgroundResource(R.drawable.bg_unchecked);

		m_nRely = AppConstants.religionIndex;
		if (m_nRely > -1) m_txtRelig.setText(labelProvider.getReligionLabel(AppConstants.gender, m_nRely));

		m_nMarriage = AppConstants.marriageIndex;
		if (m_nMarriage > -1) m_txtMarriage.setText(labelProvider.getMarriageLabel(m_nMarriage));

		// Fills the working copy here, before the label logic below adjusts AppConstants.
		for (int i = 0; i < m_nBrotherhood.length; i++) {
			m_nBrotherhood[i] = AppConstants.brotherhoodCounts[i];
			Log.i("SomeDay", "UserInfoBox.brotherhood[i]" + AppConstants.brotherhoodCounts[i]);
		}

		// A -1 brother value means nothing was saved, so the first label of each list is shown.
		// Otherwise a -1 in the sister or order slot resets both to 0 so the arrays can be
		// indexed. For example, {2, -1, 3} becomes {2, 0, 0} and shows "3남", "0녀", "1째" for gender
		// 1.
		if (AppConstants.gender == 1) {
			if (AppConstants.brotherhoodCounts[0] == -1) {
				m_txtBrotherhood[0].setText(m_strBrotherhoodTwo[0]);
				m_txtBrotherhood[1].setText(m_strSister[0]);
				m_txtBrotherhood[2].setText(m_strOrder[0]);
			}
			else
			{
				if (AppConstants.brotherhoodCounts[1] == -1
						|| AppConstants.brotherhoodCounts[2] == -1) {
					AppConstants.brotherhoodCounts[1] = 0;
					AppConstants.brotherhoodCounts[2] = 0;
				}

				m_txtBrotherhood[0].setText(m_strBrotherhoodTwo[AppConstants.brotherhoodCounts[0]]);
				m_txtBrotherhood[1].setText(m_strSister[AppConstants.brotherhoodCounts[1]]);
				m_txtBrotherhood[2].setText(m_strOrder[AppConstants.brotherhoodCounts[2]]);
			}
		} else {
			// Performs the same restoration for other genders, with brothers listed from "0남" and
			// sisters from "1녀".
			if (AppConstants.brotherhoodCounts[0] == -1) {
				m_txtBrotherhood[0].setText(m_strBrotherhood[0]);
				m_txtBrotherhood[1].setText(m_strSisterTwo[0]);
				m_txtBrotherhood[2].setText(m_strOrder[0]);
			}
			else
			{
				if (AppConstants.brotherhoodCounts[1] == -1
						|| AppConstants.brotherhoodCounts[2] == -1) {
					AppConstants.brotherhoodCounts[1] = 0;
					AppConstants.brotherhoodCounts[2] = 0;
				}

				m_txtBrotherhood[0].setText(m_strBrotherhood[AppConstants.brotherhoodCounts[0]]);
				m_txtBrotherhood[1].setText(m_strSisterTwo[AppConstants.brotherhoodCounts[1]]);
				m_txtBrotherhood[2].setText(m_strOrder[AppConstants.brotherhoodCounts[2]]);
			}
		}

		checkBox[2].setSelected(AppConstants.option3Checked);
		if (AppConstants.option3Checked) checkBox[2].setBackgroundResource(R.drawable.bg_checked);
		else checkBox[2].setBackgroundResource(R.drawable.bg_unchecked);

	}
    /**
     * Picks the job list by age and education. Ages 40 and over, and ages 30 to 39 with education
     * position 0 and gender 1, use over30_man_job_array. Other ages 30 to 39 use over40_job_array.
     * Younger users, or a missing birthday, use job_array.
     */
    public void onJob(View v)
    {
    	String [] arrJobList = null;

		// decode birth year
		boolean bThirties = false;
		boolean bSenior = false;
		if (AppConstants.birthday != null && AppConstants.birthday.length() >= 4) {
			int nAge = labelProvider.calculateAge(Integer.parseInt(AppConstants.birthday.substring(0, 4)));
			if (nAge >= 40) {
				bSenior = true;
			}
			else if (nAge >= 30) {
				if (m_nAcademicAbility == 0 && AppConstants.gender == 1) {
					bSenior = true;
				} else {
					bThirties = true;
				}
			}
		}

		if (bThirties) {
			arrJobList = getResources().getStringArray(R.array.over40_job_array);
		}
		else if (bSenior) {
			arrJobList = getResources().getStringArray(R.array.over30_man_job_array);
		}
		else {
			arrJobList = getResources().getStringArray(R.array.job_array);
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("직업 선택");

		// Copies the flags into effectively final locals so the click listener can read them.
		boolean finalBThirties = bThirties;
		boolean finalBSenior = bSenior;
		builder.setItems(arrJobList,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int nItem) {
						// the reduced lists start one job later and keep job 0 at position 5
						if (!finalBThirties && !finalBSenior) {
							m_nJob = nItem;
						} else if (nItem == 5) {
							m_nJob = 0;
						} else {
							m_nJob = nItem + 1;
						}

						m_txtJob.setText(labelProvider.getJobLabel(m_nJob));

                    	// Writes AppConstants.jobIndex early only for job 0, because
                    	// applyAgeJobRule reads the job from there when deciding whether to force
                    	// income to 0.
                    	if (m_nJob == 0) {
                    		AppConstants.jobIndex = m_nJob;
                    		applyAgeJobRule();
						}
                    	// Position 0 hides the job-related views and empties the description and
                    	// company, so stale text is not submitted.
                    	if (m_nJob < 1) {
                    		updateExtraFieldsVisibility(false);
                     		m_txtJobDesc.setText("");
                     		m_txtCompany.setText("");
                    	} else {
                    		updateExtraFieldsVisibility(true);
                    	}

						// Prompts for education again if education and job are now both at
						// position 0.
						showAcademicAbilityPrompt();
                    }
                });

		builder.setCancelable(false);

		builder.show();
    }
    
   /**
    * Shows DialogHelper's choice dialog and maps its button index to one of two marriage_array
    * entries. Index 2 shows the entry at position 2 and stores 1; any other index shows the entry
    * at position 1 and stores 0.
    */
   public void onMarriage(View v)
   {
       String [] arrMarriageList = getResources().getStringArray(R.array.marriage_array);

		final String[] arrManMarriageList = new String[arrMarriageList.length-1];
		arrManMarriageList[0] = arrMarriageList[1];
		arrManMarriageList[1] = arrMarriageList[2];

		DialogHelper dialog = new DialogHelper();
		dialog.setButtonListener(new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				int nMarriage = 0;
				if(index == 2)
					nMarriage = 1;

				m_txtMarriage.setText(arrManMarriageList[nMarriage]);
				m_nMarriage = nMarriage;
			}
		});
		dialog.showChoiceDialog(this, true);
   }

	public void onPrev(View v)
	{
	    onBackPressed();
	}

    /**
     * Stores the religion position and opens the marriage picker next while marriage is still
     * empty. On restore, onCreate shows this position through labelProvider.getReligionLabel
     * together with the gender.
     */
    public void onReligion(View v)
    {
		final String [] arrReliList = getResources().getStringArray(R.array.religion_array);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("종교 선택");

        builder.setItems(arrReliList,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int nItem) {
                    	m_txtRelig.setText(arrReliList[nItem]);
                    	m_nRely = nItem;

                    	if (StringUtil.isEmptyText(m_txtMarriage.getText().toString()))
                    		onMarriage(null);
                    }
                });

		builder.show();
    }

	/**
	 * Logs a screen view each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		labelProvider.analytics.logEvent("screen_signup_personal", null);
	}

	/**
	 * Dialog listener that reopens the education picker; it is static and holds the activity in an
	 * explicit field.
	 */
	static class AcademicAbilityRedirect implements DialogClickListener {
		final SignupPersonalDetailsInputActivity activity;

		AcademicAbilityRedirect(SignupPersonalDetailsInputActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int index) {
			activity.onAcademicAbility(null);
		}
	}

	/**
	 * Shows the same education prompt as onAcademicAbilitySelected, reached here after a job
	 * change, so either answer can trigger it.
	 */
	void showAcademicAbilityPrompt() {
		if (m_nAcademicAbility == 0 && m_nJob == 0) {
			DialogHelper dialog = new DialogHelper();
			dialog.setButtonListener(new DialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					onAcademicAbility(null);
				}
			});
			dialog.showAlert(this, getString(R.string.signup_step1_strAlertAcademicAbility));
		}
	}

	/**
	 * Runs ordered checks and stops at the first failure with a toast or dialog: education and job
	 * first, then job-specific text, then one-character fields, then validateEntries, then the
	 * remaining pickers. Only when all pass does it copy the form into AppConstants and call
	 * requestStep1. hideProgress first clears any spinner left by submitIfLoggedIn.
	 */
	public void checkLoginBeforeSubmit() {
		hideProgress();

		String academic = m_txtAcademicAbility.getText().toString();
		String school = m_txtSchool.getText().toString().trim();
		String job = m_txtJob.getText().toString();
		String jobdesc = m_txtJobDesc.getText().toString().trim();
		String company = m_txtCompany.getText().toString().trim();
		String income = m_txtIncome.getText().toString();
		String relig = m_txtRelig.getText().toString();
		String marriage = m_txtMarriage.getText().toString();
		m_txtBrotherhood[0].getText().toString();
		m_txtBrotherhood[1].getText().toString();
		String bro3 = m_txtBrotherhood[2].getText().toString();

		// 학력
		if (academic.equals("")) {
			TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedAcademicAbility);
			return;
		}
		// 직업
		if (job.equals("")) {
			TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedJob);
			return;
		}

		// Cleared before the one-character check below, so a school left from a higher level does
		// not block submission and is not saved.
		if (m_nAcademicAbility == 0) {
			m_txtSchool.setText("");
			school = "";
		}

		// Applies the description rules only to jobs above position 0; position 0 needs neither
		// description nor company.
		if (m_nJob > 0) {
			// 하는일
			if (jobdesc.equals("")) {
				TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedJobDescription);
				return;
			}
			// Clears invalid text before the toast, so the user retypes from empty.
			if (StringUtil.containsInvalidChars(jobdesc)) {
				m_txtJobDesc.setText("");
				TextUtil.showToast(this, R.string.strAttractiveSignupStep2InvalidJobDescription);
				return;
			}
			// A description of exactly "학생" switches the job to position 0 in the dialog's OK
			// handler and ends this attempt, so the user must submit again.
			if (jobdesc.equals("학생")) {
				new AlertDialog.Builder(this)
						.setMessage("현재 학생이시군요?\n\n★ 직업을 학생으로 변경해 드리겠습니다.\n\n참고로 학생은 하는 일을 작성하지 않으셔도 됩니다.")
						.setPositiveButton(R.string.strOk,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
													int which) {
										m_nJob = 0;
										m_txtJob.setText(TextUtil.styleText(labelProvider.getJobLabel(m_nJob),
												0, Color.parseColor("#3c3c3c"),
												TextUtil.dpToPx(getResources(), 15)));
										updateExtraFieldsVisibility(false);

										showAcademicAbilityPrompt();
									}
								}).setCancelable(false).show();
				return;
			}
		}
		// Uses the field's current trimmed text, so a school cleared above for education 0 passes.
		// A one-character school is refused at any job, while the description and company are
		// checked only for jobs above 0; each dialog refocuses its field.
		int nLen = m_txtSchool.getText().toString().trim().length();
		if (nLen == 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
			builder.setMessage(R.string.strMsgForOneByteInput);
			builder.setCancelable(false);

			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_txtSchool.requestFocus();
				}
			};

			builder.setPositiveButton(R.string.strOk, dialogListener);

			builder.show();

			return;
		}
		// 하는일
		int nLen1 = m_txtJobDesc.getText().toString().trim().length();
		if (nLen1 == 1 && m_nJob > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
			builder.setMessage(R.string.strMsgForOneByteInput);
			builder.setCancelable(false);

			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_txtJobDesc.requestFocus();
				}
			};

			builder.setPositiveButton(R.string.strOk, dialogListener);

			builder.show();

			return;
		}

		// 직장명
		int nLen2 = m_txtCompany.getText().toString().trim().length();
		if (nLen2 == 1 && m_nJob > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
			builder.setMessage(R.string.strMsgForOneByteInput);
			builder.setCancelable(false);

			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_txtCompany.requestFocus();
				}
			};

			builder.setPositiveButton(R.string.strOk, dialogListener);

			builder.show();

			return;
		}

        // Rebuilds this list on each submit in school, description, company order, matching the
        // set labels in validateEntries.
        inputList = new ArrayList<EditText>();

		inputList.add(m_txtSchool);
        inputList.add(m_txtJobDesc);
        inputList.add(m_txtCompany);

        boolean bValidation = validateEntries(inputList);
        if(bValidation == false)
            return;

		// 연소득
		if (income.equals("")) {
			TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedAnuualIncome);
			return;
		}
		// 종교
		if (relig.equals("")) {
			TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedReligion);
			return;
		}
		// 결혼
		if (marriage.equals("")) {
			TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedMarriage);
			return;
		}
		// 형제관계
		if (bro3.equals("")) {
			TextUtil.showToast(this, R.string.strAttractiveSignupStep2NeedBrotherhood);
			return;
		}

		// For job 0 the description is dropped before saving, while the company is saved as
		// entered.
		if(m_nJob == 0)
		{
			m_txtJobDesc.setText("");
			jobdesc = "";
		}

		// Must come before requestStep1, which builds the request from these AppConstants fields.
		AppConstants.academicAbilityIndex = m_nAcademicAbility;
		AppConstants.schoolName = school;
		AppConstants.jobIndex = m_nJob;
		AppConstants.jobDescription = jobdesc;
		AppConstants.companyName = company;
		AppConstants.option1Checked = checkBox[0].isSelected();
		AppConstants.annualIncomeIndex = m_nAnnualIncome;
		AppConstants.option2Checked = checkBox[1].isSelected();
		AppConstants.religionIndex = m_nRely;
		AppConstants.marriageIndex = m_nMarriage;
		AppConstants.brotherhoodCounts[0] = m_nBrotherhood[0];
		AppConstants.brotherhoodCounts[1] = m_nBrotherhood[1];
		AppConstants.brotherhoodCounts[2] = m_nBrotherhood[2];
		AppConstants.option3Checked = checkBox[2].isSelected();

		requestStep1();
	}

	/**
	 * Clamps the birth order after a sibling change: if the stored position is not below the new
	 * number of choices, it moves to the last one. For example, brother 0 and sister 1 allow two
	 * choices, so a stored 3 becomes 1, shown as "2째".
	 */
	void syncBirthOrder() {
		int nMaxOrder = m_nBrotherhood[0] + m_nBrotherhood[1] + 1;
		if(nMaxOrder < 1) nMaxOrder = 1;

		if (nMaxOrder <= m_nBrotherhood[2]) {
			m_txtBrotherhood[2].setText(m_strOrder[nMaxOrder - 1]);
			m_nBrotherhood[2] = nMaxOrder - 1;
		}
	}

}
