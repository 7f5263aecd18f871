/*
 * Collects a signup applicant's height, weight, weight visibility switch, body type, blood type,
 * smoking and drinking habits, checks them, and sends them as the first signup step.
 * m_OnInitialize binds the views and installs focus listeners. While a field is edited, the
 * listener strips the cm or kg suffix; when focus leaves, it validates the value and re-appends
 * the suffix. onCreate restores earlier answers from the static AppConstants fields, which serve
 * as the store shared between screens. Picker dialogs chain into one another, and the body type
 * comes back from a separate activity through onActivityResult. onNext repeats the numeric checks,
 * writes every answer back to AppConstants and calls submitSignupStep1, whose success opens the
 * personal details screen.
 */
package com.peldavio.someday.activity;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.StringUtil;
import app.util.TextUtil;
import app.callback.DialogClickListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.ExtensionEditText;
import com.google.gson.JsonObject;

import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import org.json.JSONObject;

public class SignupPhysicalInputActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Height field; shows text such as 170cm when idle and bare digits while focused.
	 */
	private ExtensionEditText m_edtHeight;
	/**
	 * Weight field; shows text such as 72kg when idle and bare digits while focused.
	 */
	private ExtensionEditText m_edtWeight;
	/**
	 * Weight visibility switch; its selected state is what gets stored as
	 * AppConstants.isWeightPublic and sent as 1 or 0.
	 */
	private ImageView m_ivClosed;
	private TextView m_tvBodyType;
	private TextView m_tvBloodType;
	private TextView m_tvSmoking;
	private TextView m_tvDrinkingCount;
	private TextView m_tvDrinkingAmount;
	/**
	 * Index of the chosen body type, passed to and returned from SignupBodyTypeSelectActivity.
	 */
	private int m_nBodyType;
	/**
	 * Index of the chosen item in R.array.arr_bloodtype; onCreate shows it through the label
	 * lookup with one added.
	 */
	private int m_nBloodType;
	private int m_nSmoke;
	private int m_nDrinkingCount;
	private int m_nDrinkingAmount;
	/**
	 * Request code that ties the launch in onBodyType to the result branch in onActivityResult.
	 */
	private final int REQUEST_BODY_TPE = 1000;
	/**
	 * Extra body type flags, one per index passed to getBodyTypeExtraLabel; the array the body
	 * type screen returns replaces it wholesale, so its length follows that array.
	 */
	private boolean[] m_aryBodyType = { false, false, false };

	@Override
	public void m_OnInitialize()
	{
		super.m_OnInitialize();

		((TextView) findViewById(R.id.lb_header_center)).setText(R.string.lb_signup_personaldetails);
		findViewById(R.id.btn_prev).setVisibility(View.GONE);
		findViewById(R.id.btn_exit).setVisibility(View.GONE);
		findViewById(R.id.btn_menu).setVisibility(View.GONE);

		// These fields are assigned only here, so onCreate's restore code and every click handler
		// rely on this method having run first.
		m_edtHeight = (ExtensionEditText) findViewById(R.id.edt_height);
		m_edtWeight = (ExtensionEditText) findViewById(R.id.edt_weight);
		m_ivClosed = (ImageView) findViewById(R.id.iv_closed);
		m_tvBodyType = (TextView) findViewById(R.id.tv_body);
		m_tvBloodType = (TextView) findViewById(R.id.tv_bloodtype);
		m_tvSmoking = (TextView) findViewById(R.id.tv_smoke);
		m_tvDrinkingCount = (TextView) findViewById(R.id.tv_drinking_count);
		m_tvDrinkingAmount = (TextView) findViewById(R.id.tv_drinking_amount);

		// Focus-in strips the unit for editing; focus-out parses the digits and either accepts
		// them as NNNcm or shows one of the alerts below.
		m_edtHeight.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				int nHeight;
				InputFilter[] FilterArray = new InputFilter[1];

				// The 3-character limit is reapplied on every focus change because the accepted
				// branch widens it to 5; Android applies InputFilters to setText too, so the limit
				// decides what text can be set.
				FilterArray[0] = new InputFilter.LengthFilter(3);
				m_edtHeight.setFilters(FilterArray);
				if (hasFocus)
				{
					showEditorWithUnitStripped(m_edtHeight);
				}
				else
				{
					// Empty text counts as 0 and lands in the enter-your-height alert.
					if (m_edtHeight.getText().toString().length() == 0)
					{
						nHeight = 0;
					}
					else
					{
						// Parsed without stripping cm, relying on the focus-in branch having
						// already removed the suffix.
						nHeight = Integer.parseInt(m_edtHeight.getText().toString());
					}

					// The helper's button listener empties the field, so the plain alerts shown
					// through showAlert reset the entry, while the AlertDialog branches keep the
					// text and put the caret back.
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.setButtonListener(new DialogClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_edtHeight.setText("");
						}
					});

					// Checks run in this order and the first match wins: 0, over 999, under 100,
					// 300 or more, 139 or less, then the gender limits; e.g. 95 stops at the
					// 3-digit alert, 135 at the under-139 message, 215 for gender 1 at the
					// over-210 message, and 175 is accepted.
					if (nHeight == 0)
					{
						dialogHelper.showAlert(SignupPhysicalInputActivity.this, "키를 입력해 주세요.");
					}
					else if (nHeight > 999)
					{
						dialogHelper.showAlert(SignupPhysicalInputActivity.this, "키는 3자리 숫자까지 입력하실 수 있습니다.");
					}
					else if (nHeight < 100)
					{
						dialogHelper.showAlert(SignupPhysicalInputActivity.this, "키는 3자리로 입력해 주세요.");
					}
					else if (nHeight >= 300)
					{
						// 키가 300cm 이상일 때
						new AlertDialog.Builder(SignupPhysicalInputActivity.this).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
								.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										// The caret goes to the end and focus returns, so the user
										// corrects the number rather than retyping it.
										m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
										m_edtHeight.requestFocus();
									}
								}).setCancelable(false).show();
					}
					else if (nHeight <= 139)
					{
						// 키가 139cm 이하일 때
						new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_height_under139cm)
								.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
										m_edtHeight.requestFocus();
									}
								}).setCancelable(false).show();
					}
					else
					{
						// AppConstants.gender 1 gets a 211cm ceiling and gender 2 a 200cm ceiling;
						// any other gender value skips both and the height is accepted.
						if (AppConstants.gender == 1 && nHeight >= 211)
						{
							new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_height_m_over210cm)
									.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
											m_edtHeight.requestFocus();
										}
									}).setCancelable(false).show();
						}
						else if (AppConstants.gender == 2 && nHeight >= 200)
						{
							new AlertDialog.Builder(getActivityContext()).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
									.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
											m_edtHeight.requestFocus();
										}
									}).setCancelable(false).show();
						}
						else
						{
							// Widens the limit to 5 before setText, since a limit of 3 would cut
							// 175cm back to 175.
							FilterArray[0] = new InputFilter.LengthFilter(5);
							m_edtHeight.setFilters(FilterArray);
							m_edtHeight.setText(nHeight + "cm");
						}
					}
				}
			}
		});

		// Done on the keyboard hides it and clears focus, which runs the focus-out validation;
		// returning false leaves the event unconsumed.
		m_edtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, final int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					dismissKeyboard(m_edtHeight);
				}
				return false;
			}
		});

		// Back Key를 입력받음. Reason : 키보드를 감추기 위해
		m_edtHeight.setHiddenKeyboardOnBackPressed(true);
		// Back Key를 입력했을 때 처리할 내용
		m_edtHeight.setOnBackPressedHandler(new Handler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				dismissKeyboard(m_edtHeight);
			}
		});

		// Same pattern as the height field but with kg; here parsing strips kg itself, and a parse
		// failure clears the field and counts as 0.
		m_edtWeight.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				int nWeight;
				InputFilter[] FilterArray = new InputFilter[1];

				FilterArray[0] = new InputFilter.LengthFilter(3);
				m_edtWeight.setFilters(FilterArray);

				if (hasFocus)
				{
					showEditorWithUnitStripped(m_edtWeight);
				}
				else
				{
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.setButtonListener(new DialogClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_edtWeight.setText("");
						}
					});

					if (m_edtWeight.getText().toString().length() == 0)
					{
						nWeight = 0;
					}
					else
					{
						try
						{
							// A NumberFormatException, e.g. from non-digit text, empties the field
							// and falls into the missing-weight alert.
							nWeight = Integer.parseInt(m_edtWeight.getText().toString().replace("kg", ""));
						}
						catch (NumberFormatException e)
						{
							m_edtWeight.setText("");
							nWeight = 0;
						}
					}

					// Order is 0, over 999, then the 30 to 199 range with the gender and typo
					// checks; everything else, 1 to 29 and 200 to 999, gets the not-a-human-weight
					// alert, so 25 and 250 both end there.
					if (nWeight == 0)
					{
						dialogHelper.showAlert(SignupPhysicalInputActivity.this, getString(R.string.caution_withoutweight));
					}
					else if (nWeight > 999)
					{
						dialogHelper.showAlert(SignupPhysicalInputActivity.this, "체중은 3자리 숫자까지 입력하실 수 있습니다.");
					}
					else if (nWeight >= 30 && nWeight < 200)
					{
						// Gender 1 limits come before the typo question here, so for gender 1 a
						// weight of 151 to 199 gets the over-150 message and never the typo
						// question; e.g. 38 gets the under-40 message.
						if (AppConstants.gender == 1 && nWeight <= 39)
						{
							new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_weight_m_under40kg)
									.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											m_edtWeight.setSelection(m_edtWeight.getText().toString().length());
											m_edtWeight.requestFocus();
										}
									}).setCancelable(false).show();
						}
						else if (AppConstants.gender == 1 && nWeight >= 151)
						{
							new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_weight_m_over150kg)
									.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											m_edtWeight.setSelection(m_edtWeight.getText().toString().length());
											m_edtWeight.requestFocus();
										}
									}).setCancelable(false).show();
						}
						else if (nWeight >= 140 && nWeight < 200 && m_dlgWarnWeightIsCorrect == null)
						{
							// 체중이 140kg 이상 200kg 미만일 때 오타인지 확인한다.
							final int nTypoWeight = nWeight % 100;
							final String msg = String.format("혹시 %dkg인데 %dkg으로 잘못 입력하셨나요?\n오타라면 바로 수정해 드릴게요.", nTypoWeight, nWeight);
							m_dlgWarnWeightIsCorrect = new DialogHelper();
							m_dlgWarnWeightIsCorrect.setButtonListener(new DialogClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// which == 1 is treated as the 예 answer; the corrected value
									// is written after widening the limit to 5 so 65kg fits, while
									// 아니오 leaves the bare digits with the limit still at 3.
									if (which == 1)
									{
										// '예'를 선택한 경우 오타라고 판단해서 100으로 나눈 나머지 값으로
										// 처리한다.
										InputFilter[] filters = new InputFilter[1];
										filters[0] = new InputFilter.LengthFilter(5);
										m_edtWeight.setFilters(filters);
										m_edtWeight.setText(String.valueOf(nTypoWeight) + "kg");
									}
								}
							});
							m_dlgWarnWeightIsCorrect.showChoiceAlert(SignupPhysicalInputActivity.this, msg, false, "예", "아니오");
						}
						else if (nWeight < 10)
						{
							dialogHelper.showAlert(SignupPhysicalInputActivity.this, "체중은 2자리 이상으로 입력해 주세요.");
						}
						else
						{
							// Accepted weights get the kg suffix after the limit is widened, e.g.
							// 72 becomes 72kg.
							FilterArray[0] = new InputFilter.LengthFilter(5);
							m_edtWeight.setFilters(FilterArray);
							m_edtWeight.setText(nWeight + "kg");
						}
					}
					else
					{
						// 체중이 30kg 미만이거나 200kg 이상일 때
						new AlertDialog.Builder(SignupPhysicalInputActivity.this).setMessage("인간의 체중이 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.")
								.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										m_edtWeight.setSelection(m_edtWeight.getText().toString().length());
										m_edtWeight.requestFocus();
									}
								}).setCancelable(false).show();
					}

				}
			}
		});

		m_edtWeight.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, final int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					dismissKeyboard(m_edtWeight);
				}
				return false;
			}
		});
		// Back Key를 입력받음. Reason : 키보드를 감추기 위해
		m_edtWeight.setHiddenKeyboardOnBackPressed(true);
		// Back Key를 입력했을 때 처리할 내용
		m_edtWeight.setOnBackPressedHandler(new Handler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				dismissKeyboard(m_edtWeight);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REQUEST_BODY_TPE is handled; a cancelled body type screen
		// leaves the previous choice and label untouched.
		if (requestCode == REQUEST_BODY_TPE)
		{
			if (resultCode == RESULT_OK)
			{
				String szText;

				m_nBodyType = data.getIntExtra("body_type", 0);
				// The returned flag array replaces the field, so the loops in onBackPressed and
				// onNext follow its length.
				m_aryBodyType = data.getBooleanArrayExtra("body_type2");
				szText = labelProvider.getBodyTypeLabel(m_nBodyType);
				// The label is the base body type text followed by one comma-separated extra part
				// per true flag; e.g. flags {true, false, true} give base, extra 0, extra 2.
				for (int iBodyType = 0; iBodyType < m_aryBodyType.length; iBodyType++)
				{
					if (m_aryBodyType[iBodyType])
					{
						szText += ", " + labelProvider.getBodyTypeExtraLabel(AppConstants.gender, iBodyType);
					}
				}

				m_tvBodyType.setText(szText);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Saves the current answers with units stripped even when they are invalid or incomplete,
		// so reopening the screen restores them; physicalInputDone is set regardless.
		AppConstants.height = m_edtHeight.getText().toString().replace("cm", "");
		AppConstants.physicalInputDone = true;
		AppConstants.weight = m_edtWeight.getText().toString().replace("kg", "");
		AppConstants.isWeightPublic = m_ivClosed.isSelected();
		AppConstants.bodyType = m_nBodyType;
		// Copies element by element into the existing AppConstants array, which must be at least
		// as long as m_aryBodyType.
		for (int iBodyType = 0; iBodyType < m_aryBodyType.length; iBodyType++)
		{
			AppConstants.bodyTypeFlags[iBodyType] = m_aryBodyType[iBodyType];
		}
		AppConstants.bloodType = m_nBloodType;
		AppConstants.smoke = m_nSmoke;
		AppConstants.drinkingCount = m_nDrinkingCount;
		AppConstants.drinkingAmount = m_nDrinkingAmount;
		// With AppConfig.backToLifeScreen set, back opens SignupLifeActivity as a new activity
		// instead of finishing this one.
		if (AppConfig.backToLifeScreen)

		{
			startActivity(new Intent(this, SignupLifeActivity.class));
		}
		else
		{
			super.onBackPressed();
		}

	}

	/**
	 * Stores the picked index and, if smoking is still unanswered, opens the smoking picker;
	 * smoking chains to drinking count and that to drinking amount, so a first pass walks through
	 * all four pickers.
	 */
	public void onBloodType(View v)
	{
		dismissKeyboard(m_edtHeight);

		final String[] szaryItem = getResources().getStringArray(R.array.arr_bloodtype);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("혈액형 선택");
		builder.setItems(szaryItem, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				m_tvBloodType.setText(szaryItem[which]);
				m_nBloodType = which;
				if (StringUtil.isEmpty(m_tvSmoking.getText().toString()))
				{
					onSmoke(null);
				}
			}
		});

		builder.show();
	}

	/**
	 * Hands over the current index and flags so the selection screen opens on the existing choice;
	 * the answer arrives in onActivityResult.
	 */
	public void onBodyType(View v)
	{
		dismissKeyboard(m_edtHeight);

		Intent intent = new Intent(this, SignupBodyTypeSelectActivity.class);
		intent.putExtra("body_type", m_nBodyType);
		intent.putExtra("body_type2", m_aryBodyType);
		startActivityForResult(intent, REQUEST_BODY_TPE);
	}

	/**
	 * Toggles the weight visibility switch and swaps its drawable to match; the selected state is
	 * read only when answers are saved.
	 */
	public void onClosed(View v)
	{
		dismissKeyboard(m_edtHeight);

		m_ivClosed.setSelected(!m_ivClosed.isSelected());
		Log.i("SomeDay","m_ivClosed.isSelected() = " + m_ivClosed.isSelected());
        if (m_ivClosed.isSelected())
        {
            m_ivClosed.setBackgroundResource(R.drawable.switch_on);
        }
        else
        {
            m_ivClosed.setBackgroundResource(R.drawable.switch_off);
        }
	}

	/**
	 * The view fields used here are bound only in m_OnInitialize, so that method must have run
	 * before the restore code below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		String szText;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_physical_input);
		// A null height means nothing is stored yet, and everything after this, including the
		// popup check at the end, is skipped; a non-null height is taken to mean weight is
		// non-null too.
		if (AppConstants.height == null)
		{
			return;
		}
		if (AppConstants.height.length() > 0)
		{
			m_edtHeight.setText(AppConstants.height + "cm");
		}
		if (AppConstants.weight.length() > 0)
		{
			m_edtWeight.setText(AppConstants.weight + "kg");
		}

		Log.i("SomeDay","UserInfoBox.isWeightPublic = " + AppConstants.isWeightPublic);
        m_ivClosed.setSelected(AppConstants.isWeightPublic);
        if (AppConstants.isWeightPublic)
        {
            m_ivClosed.setBackgroundResource(R.drawable.switch_on);
        }
        else
        {
            m_ivClosed.setBackgroundResource(R.drawable.switch_off);
        }

		// Negative stored values leave the label as laid out; onNext and the picker chain test the
		// label text, not these indices.
		m_nBodyType = AppConstants.bodyType;
		if (m_nBodyType > -1)
		{
			for (int iBodyType = 0; iBodyType < m_aryBodyType.length; iBodyType++)
			{
				m_aryBodyType[iBodyType] = AppConstants.bodyTypeFlags[iBodyType];
			}

			szText = labelProvider.getBodyTypeLabel(m_nBodyType);
			for (int iBodyType = 0; iBodyType < m_aryBodyType.length; iBodyType++)
			{
				if (m_aryBodyType[iBodyType])
				{
					szText += ", " + labelProvider.getBodyTypeExtraLabel(AppConstants.gender, iBodyType);
				}
			}

			m_tvBodyType.setText(szText);
		}

		m_nBloodType = AppConstants.bloodType;
		Log.i("SomeDay","m_nBloodType = " + m_nBloodType);
		if (m_nBloodType > -1)
		{
			// The blood type label lookup takes the stored index plus one, while the smoking and
			// drinking lookups take the index unchanged.
			m_tvBloodType.setText(labelProvider.getBloodTypeLabel(m_nBloodType + 1));
		}

		m_nSmoke = AppConstants.smoke;
		if (m_nSmoke > -1)
		{
			m_tvSmoking.setText(labelProvider.getSmokeLabel(m_nSmoke));
		}

		m_nDrinkingCount = AppConstants.drinkingCount;
		if (m_nDrinkingCount > -1)
		{
			m_tvDrinkingCount.setText(labelProvider.getDrinkingLabel(m_nDrinkingCount));
		}

		m_nDrinkingAmount = AppConstants.drinkingAmount;
		if (m_nDrinkingAmount > -1)
		{
			m_tvDrinkingAmount.setText(labelProvider.getDrinkingAmountLabel(m_nDrinkingAmount));
		}

		labelProvider.checkAvailablePopup("signup_physical", 0, false, 0, 0, 0);
	}

	public void onClick(View v)
	{

	}

	/**
	 * Last picker in the chain; it stores the index without opening anything further.
	 */
	public void onDrinkingAmount(View v)
	{
		dismissKeyboard(m_edtHeight);

		final String[] szaryItem = getResources().getStringArray(R.array.arr_drinking_avg);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("음주량 선택");
		builder.setItems(szaryItem, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				m_tvDrinkingAmount.setText(szaryItem[which]);
				m_nDrinkingAmount = which;
			}
		});

		builder.show();
	}

	/**
	 * Picking a drinking count opens the amount picker only if no amount is shown yet.
	 */
	public void onDrinkingCount(View v)
	{
		dismissKeyboard(m_edtHeight);

		final String[] szaryItem = getResources().getStringArray(R.array.arr_drinking_count);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("음주횟수 선택");
		builder.setItems(szaryItem, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				m_tvDrinkingCount.setText(szaryItem[which]);
				m_nDrinkingCount = which;
				if (StringUtil.isEmpty(m_tvDrinkingAmount.getText().toString()))
				{
					onDrinkingAmount(null);
				}
			}
		});

		builder.show();
	}

	/**
	 * Validates in a fixed order and stops at the first problem: empty height or weight, height
	 * length and range, weight length, range and typo check, then each picker label; only when all
	 * pass are the answers saved and submitted.
	 */
	public void onNext(View v)
	{
		dismissKeyboard(m_edtHeight);
		final String szHeight = m_edtHeight.getText().toString();
		final String szWeight = m_edtWeight.getText().toString();
		final String szBodyType = m_tvBodyType.getText().toString();
		final String szBloodType = m_tvBloodType.getText().toString();
		final String szSmoke = m_tvSmoking.getText().toString();
		final String szDrinkingCount = m_tvDrinkingCount.getText().toString();
		final String szDrinkingAmount = m_tvDrinkingAmount.getText().toString();

		// Units are stripped before the empty test, so a field holding only a unit counts as
		// empty.
		if (TextUtil.isEmpty(szHeight.replace("cm", "")))
		{
			TextUtil.showMessage(this, R.string.lb_caution_withoutheight);
			return;
		}
		else if (TextUtil.isEmpty(szWeight.replace("kg", "")))
		{
			TextUtil.showMessage(this, R.string.caution_withoutweight);
			return;
		}
		else if (m_edtHeight.getText().toString().replace("cm", "").length() == 0)
		{
			new AlertDialog.Builder(this).setMessage("키를 입력해 주세요.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					m_edtHeight.setText("");
				}
			}).setCancelable(false).show();
			return;
		}
		else if (m_edtHeight.getText().toString().replace("cm", "").length() > 3)
		{
			new AlertDialog.Builder(this).setMessage("키는 3자리 숫자까지 입력하실 수 있습니다.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					m_edtHeight.setText("");
				}
			}).setCancelable(false).show();
			return;
		}
		else if (m_edtHeight.getText().toString().replace("cm", "").length() < 3)
		{
			new AlertDialog.Builder(this).setMessage("키는 3자리로 입력해 주세요.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					m_edtHeight.setText("");
				}
			}).setCancelable(false).show();
			return;
		}
		else
		{
			// The parsed height goes through the same range and gender limits as the focus-out
			// listener.
			int nHeight = Integer.parseInt(m_edtHeight.getText().toString().replace("cm", ""));
			if (nHeight >= 300)
			{
				// 키가 300cm 이상일 때
				new AlertDialog.Builder(this).setMessage("인간의 키가 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
						m_edtHeight.requestFocus();
					}
				}).setCancelable(false).show();
				return;
			}
			else if (nHeight <= 139)
			{
				// 키가 139cm 이하일 때
				new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_height_under139cm).setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
						m_edtHeight.requestFocus();
					}
				}).setCancelable(false).show();
				return;
			}
			if (AppConstants.gender == 1 && nHeight >= 211)
			{
				new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_height_m_over210cm).setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
						m_edtHeight.requestFocus();
					}
				}).setCancelable(false).show();
				return;
			}
			else if (AppConstants.gender == 2 && nHeight >= 200)
			{
				new AlertDialog.Builder(getActivityContext()).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
						.setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								m_edtHeight.setSelection(m_edtHeight.getText().toString().length());
								m_edtHeight.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			}
		}
		if (m_edtWeight.getText().toString().replace("kg", "").length() == 0)
		{
			new AlertDialog.Builder(this).setMessage(getString(R.string.caution_withoutweight)).setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					m_edtWeight.setText("");
				}
			}).setCancelable(false).show();
			return;
		}
		else if (m_edtWeight.getText().toString().replace("kg", "").length() > 3)
		{
			new AlertDialog.Builder(this).setMessage("체중은 3자리 숫자까지 입력하실 수 있습니다.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					m_edtWeight.setText("");
				}
			}).setCancelable(false).show();
			return;
		}
		else if (m_edtWeight.getText().toString().replace("kg", "").length() < 2)
		{
			new AlertDialog.Builder(this).setMessage("체중은 2자리 이상으로 입력해 주세요.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					m_edtWeight.setText("");
				}
			}).setCancelable(false).show();
			return;
		}
		else
		{
			final int nWeight = Integer.parseInt(m_edtWeight.getText().toString().replace("kg", ""));
			if (nWeight < 30 || nWeight >= 200)
			{
				// 체중이 30kg 미만이거나 200kg 이상일 때
				new AlertDialog.Builder(this).setMessage("인간의 체중이 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.").setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						m_edtWeight.setSelection(m_edtWeight.getText().toString().length());
						m_edtWeight.requestFocus();
					}
				}).setCancelable(false).show();
				return;
			}
			else if (nWeight >= 140 && nWeight < 200 && nWeight != m_nConfirmedWeight)
			{
				// 체중이 140kg 이상 200kg 미만일 때 오타인지 확인한다.
				final int nTypoWeight = nWeight % 100;
				final String msg = String.format("혹시 %dkg인데 %dkg으로 잘못 입력하셨나요?\n오타라면 바로 수정해 드릴게요.", nTypoWeight, nWeight);

				// The helper is reused if it already exists, and receives a listener built for
				// this weight.
				if (m_dlgWarnWeightIsCorrect == null)
				{
					m_dlgWarnWeightIsCorrect = new DialogHelper();
				}

				m_dlgWarnWeightIsCorrect.setButtonListener(new DialogClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 1)
						{
							// '예'를 선택한 경우 오타라고 판단해서 100으로 나눈 나머지 값으로 처리한다.
							InputFilter[] filters = new InputFilter[1];
							filters[0] = new InputFilter.LengthFilter(5);
							m_edtWeight.setFilters(filters);
							m_edtWeight.setText(String.valueOf(nTypoWeight) + "kg");
						}
						else
						{
							m_nConfirmedWeight = nWeight;
						}
					}
				});
				m_dlgWarnWeightIsCorrect.showChoiceAlert(this, msg, false, "예", "아니오");
				return;
			}
			else
			{
				// Here the gender 1 limits come after the typo question, the reverse of the
				// focus-out order, so for gender 1 a weight of 151 to 199 first gets the typo
				// question and, once kept, still stops at the over-150 message.
				if (AppConstants.gender == 1 && nWeight <= 39)
				{
					new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_weight_m_under40kg).setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							m_edtWeight.setSelection(m_edtWeight.getText().toString().length());
							m_edtWeight.requestFocus();
						}
					}).setCancelable(false).show();
					return;
				}
				else if (AppConstants.gender == 1 && nWeight >= 151)
				{
					new AlertDialog.Builder(getActivityContext()).setMessage(R.string.msg_weight_m_over150kg).setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							m_edtWeight.setSelection(m_edtWeight.getText().toString().length());
							m_edtWeight.requestFocus();
						}
					}).setCancelable(false).show();
					return;
				}
			}
		}
		// Picker answers are checked by their label text; an empty label means the item was never
		// chosen.
		if (szBodyType.equals(""))
		{
			TextUtil.showMessage(this, R.string.lb_caution_withoutbodytype);
		}
		else if (szBloodType.equals(""))
		{
			TextUtil.showMessage(this, R.string.lb_caution_withoutbloodtype);
		}
		else if (szSmoke.equals(""))
		{
			TextUtil.showMessage(this, R.string.lb_caution_withoutsmoke);
		}
		else if (szDrinkingCount.equals(""))
		{
			TextUtil.showMessage(this, R.string.lb_caution_withoutdrinkingcount);
		}
		else if (szDrinkingAmount.equals(""))
		{
			TextUtil.showMessage(this, R.string.lb_caution_withoutdrinkingamount);
		}
		else
		{
			// Saves the same fields as onBackPressed before submitting, because the request reads
			// them from AppConstants.
			AppConstants.height = szHeight.replace("cm", "");
			AppConstants.physicalInputDone = true;
			AppConstants.weight = szWeight.replace("kg", "");
			AppConstants.isWeightPublic = m_ivClosed.isSelected();
			AppConstants.bodyType = m_nBodyType;
			for (int iBodyType = 0; iBodyType < m_aryBodyType.length; iBodyType++)
			{
				AppConstants.bodyTypeFlags[iBodyType] = m_aryBodyType[iBodyType];
			}
			AppConstants.bloodType = m_nBloodType;
			AppConstants.smoke = m_nSmoke;
			AppConstants.drinkingCount = m_nDrinkingCount;
			AppConstants.drinkingAmount = m_nDrinkingAmount;

			submitSignupStep1();
		}
	}

	/**
	 * Goes through onBackPressed so the current answers are saved before leaving.
	 */
	public void onPrev(View v)
	{
		onBackPressed();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Logs the screen view each time the screen comes to the foreground.
		labelProvider.analytics.logEvent("screen_signup_physical", null);
	}

	/**
	 * Stores the picked index and opens the drinking count picker if no count is shown yet.
	 */
	public void onSmoke(View v)
	{
		dismissKeyboard(m_edtHeight);

		final String[] szaryItem = getResources().getStringArray(R.array.arr_smoking);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("담배 선택");
		builder.setItems(szaryItem, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				m_tvSmoking.setText(szaryItem[which]);
				m_nSmoke = which;
				if (StringUtil.isEmpty(m_tvDrinkingCount.getText().toString()))
				{
					onDrinkingCount(null);
				}
			}
		});

		builder.show();
	}

	/**
	 * clearFocus fires the field's focus-out listener, so calling this on a focused height field
	 * validates and formats the height; the header layout is then asked to take focus.
	 */
	private void dismissKeyboard(ExtensionEditText editText)
	{
		// 포커스 처리(포커스를 다른 곳으로 이동시켜야 한다.)
		editText.clearFocus();
		TextUtil.hideKeyboard(this, editText);
		findViewById(R.id.layout_header).requestFocus();
	}

	/**
	 * Chooses the suffix by which field is passed, cm for the height field and kg for any other,
	 * puts the caret at the end and opens the keyboard; callers set the 3-character limit first,
	 * which setText also applies.
	 */
	private void showEditorWithUnitStripped(ExtensionEditText editText)
	{
		String text = (editText == m_edtHeight)?
			m_edtHeight.getText().toString().replace("cm", "") :
			m_edtWeight.getText().toString().replace("kg", "");

		editText.setText(text);
		editText.setSelection(text.length());

		TextUtil.showKeyboard(this, editText);
	}

	/**
	 * Called only from the success callback of submitSignupStep1.
	 */
	private void startPersonalDetailsScreen()
	{
		startActivity(new Intent(this, SignupPersonalDetailsInputActivity.class));
	}

	/**
	 * dialog asking whether a weight of 140kg to 199kg is a typo
	 */
	private DialogHelper m_dlgWarnWeightIsCorrect = null;

	/**
	 * weight the user kept as entered after the typo question on Next
	 */
	private int m_nConfirmedWeight = 0;

	/**
	 * sends the physical details as signup step 1
	 */
	private void submitSignupStep1()
	{
		final StringBuilder   sb = new StringBuilder();
		ApiService            service;
		Call<JsonObject>          call;
		ApiCallback           callback;
		final SignupPhysicalInputActivity context = this;

		// Builds the flag string from AppConstants.bodyTypeFlags, comma separated with no trailing
		// comma; e.g. {true, false, true} becomes 1,0,1.
		for (int iBodyType = 0; iBodyType < AppConstants.bodyTypeFlags.length; iBodyType++)
		{
			if (iBodyType == AppConstants.bodyTypeFlags.length - 1)
			{
				sb.append(AppConstants.bodyTypeFlags[iBodyType] ? "1" : "0");
			}
			else
			{
				sb.append(AppConstants.bodyTypeFlags[iBodyType] ? "1," : "0,");
			}
		}

		// All values are read from AppConstants, so onNext must have copied them there before this
		// call.
		service  = ApiClient.getInstance().create(ApiService.class);
		call     = service.signupStep1(
			"signup_step1_v2", AppConstants.userNo, AppConstants.height,
			AppConstants.weight, AppConstants.isWeightPublic ? "1" : "0", AppConstants.bodyType, sb.toString(),
			AppConstants.bloodType, AppConstants.smoke, AppConstants.drinkingCount, AppConstants.drinkingAmount,
			3);
		// Both outcomes hide the progress shown below; only success moves on to the personal
		// details screen, and failure leaves the user here to try again.
		callback = new ApiCallback(this, "signup_step1_v2")
		{
			@Override
			public void onFailure(Call call, Throwable t)
			{
				super.onFailure(call, t);

				context.hideProgress();
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);

				context.hideProgress();
				context.startPersonalDetailsScreen();
			}
		};

		// Progress is shown before enqueue, so it is already visible when either callback hides
		// it.
		showProgress();
		call.enqueue(callback);
	}
}
