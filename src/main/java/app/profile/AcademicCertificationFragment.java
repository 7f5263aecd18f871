/*
 * Runs an academic certification screen with two routes: a phone code and a photo of a proof
 * document. On the phone route, requestCertCode stores the typed number and, on success, reveals
 * the code-entry layout; verifyCertCode then sends the typed code together with that stored
 * number. On the photo route, openPhotoPicker starts the shared PhotoPicker, onActivityResult
 * hands it the result, and onImageReady shrinks the file, rewrites it as JPEG and uploads it with
 * the phone field. Every network call shows the loading indicator first and calls
 * restartDismissTimer in both its success and failure callbacks.
 */
package app.profile;

import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.ResponseParser;
import app.util.TextUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the four controls wired in onViewBound, and as the
 * PhotoPicker callback that receives the picked image.
 */
public class AcademicCertificationFragment extends BaseFragment implements View.OnClickListener, PhotoPicker.ImagePickerCallback {
	private EditText et_phone;
	private EditText et_authcode;
	private AnyTextView tv_notice;
	/**
	 * Number from the last code request. Verification reuses it rather than re-reading the field;
	 * the photo upload reads the field, as a code need not be requested first.
	 */
	private String mobileno = "";
	
	/**
	 * Only works out a decode sample size from the file's byte length; the bitmap itself is
	 * decoded by the caller with these options.
	 */
	private BitmapFactory.Options rotateAndResize(final long nSize) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 1;
		int nTargetSize = AppConfig.uploadTargetSize;
		// A configured target below 200000 bytes, including zero or a negative value, is raised to
		// 200000, so the division below never uses a zero divisor.
		if( nTargetSize < 200000 ) nTargetSize = 200000;
	
		if( nSize > nTargetSize ) {
			double dRate = nSize*1.0 / nTargetSize; 
			// Sampling by n cuts the pixel count by about n squared, so the square root of the
			// byte ratio is used. For example, a 1,000,000-byte file against a 200000 target gives
			// a rate of 5, a square root of about 2.236, and a sample size of 3. A file at or
			// under the target keeps a sample size of 1.
			bitmapOptions.inSampleSize = (int) Math.ceil(Math.sqrt( dRate ));
		}
		
		Logger.debug("size, target_size " + nSize + ", " + nTargetSize+", options.inSampleSize :" + bitmapOptions.inSampleSize );
		
		return bitmapOptions;		
	}
	
	public static AcademicCertificationFragment newInstance(int from, Bundle args) {
		AcademicCertificationFragment fragment = new AcademicCertificationFragment();
		fragment.setArguments(args);

		// screenIndex is set on the instance rather than put in the arguments Bundle.
		fragment.screenIndex = from;
		
		return fragment;
	}
	
	private void requestCertCode() {
		// The field is stored before it is validated, so an empty or rejected entry still replaces
		// the number kept from an earlier request.
		mobileno = et_phone.getText().toString();
		if(mobileno.equals("")) {
			TextUtil.showMessage(getActivity(), R.string.msg_input_phone);
			return;
		}
		
		if(!TextUtil.isValidPhone(mobileno)) {
			TextUtil.showMessage(getActivity(), R.string.msg_auth_number_request_error);
			return;
		}

		ApiService api = ApiClient.getInstance().create(ApiService.class);
		final Call<JsonObject> call = api.requestCertCode("requestCertCode", AppConstants.userNo, mobileno, 1);
		showLoading();
		call.enqueue(new ApiCallback(activity, "requestCertCode") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				restartDismissTimer();

				String message = data.optString("message");

				new MaterialDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.primary_color)).content(message).cancelable(false).positiveText(R.string.ok).show();
				// The code-entry area stays hidden until a request succeeds, which is what makes
				// the request step come before verification.
				rootView.findViewById(R.id.layout_auth).setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void verifyCertCode() {
		String authcode = et_authcode.getText().toString();
		if(authcode.equals("")) {
			Toast.makeText(app, R.string.msg_auth_number_input, Toast.LENGTH_SHORT).show();
			
			return;
		}
		

		ApiService api = ApiClient.getInstance().create(ApiService.class);
		// Sends mobileno from the last successful-or-attempted request, not the current field
		// text. If no code was ever requested, it is still its initial empty string.
		final Call<JsonObject> call = api.checkCertCode("certCodeValidCheck", AppConstants.userNo, authcode, 1, mobileno);
		showLoading();
		call.enqueue(new ApiCallback(app, "certCodeValidCheck") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				restartDismissTimer();

				ResponseParser.LifeResult p = ResponseParser.parse(data);
				// Code 0 shows a success alert whose OK button leaves the screen. Code 2 shows a
				// wrong-code alert. Any other code adds no dialog beyond what the base callback
				// does.
				if(p.code == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.msg_edu_auth_auth_success);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.onBackPressed();
							// hideKeyboard uses the code field's window token, so it runs after
							// the back press has been requested.
							hideKeyboard();
						}
					});
					builder.setCancelable(false);
					builder.show();					
				} else if(p.code == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.msg_auth_number_error);
					builder.setPositiveButton(R.string.ok, null);
					builder.setCancelable(false);
					builder.show();
				}
			}
		});
	}
	
	private void openMarket() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens a store listing through a market: URI with ACTION_VIEW.
		i.setData(Uri.parse("market://details?id=kr.go.minwon.m"));
		startActivity(i);
	}
	
	private void openPhotoPicker() {
		PhotoPicker picker = PhotoPicker.getInstance();
		// The picker is a shared instance, so it is attached to this fragment before each start so
		// that results come back here.
		picker.attach(this, activity);
		picker.start(false, 0);
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_authcode.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored entirely.
		if( resultCode == Activity.RESULT_OK ) {
			// request codes of the photo picker: 2 for a picked image, 69 for a cropped one
			if( requestCode == 2 && data.getData() == null ) {
				// Shown when a picked-image result has no data URI. Execution still falls through
				// to the handling below, because request code 2 also matches there.
				new MaterialDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.primary_color)).content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.").positiveText(R.string.ok).cancelable(false).show();
			}
			
			if( requestCode == 69 || requestCode == 2){
				PhotoPicker picker = PhotoPicker.getInstance();
				picker.attach(this, activity);
				// Crop mode is set on the shared picker before handleResult, and the picker is
				// re-attached first, so it reports to this fragment's onImageReady or
				// onImageError.
				picker.setCropMode(true);
				picker.handleResult(requestCode, resultCode, data);
			}
		}		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_request_edu_auth, container, false);
        super.bindViews(view, inflater, container);
        
        super.setTitle(getString(R.string.title_edu_auth));
		super.setLeftButton(true, R.drawable.s_store_btn_back_m);
		// Changes the soft-input mode of the whole activity window, not just this fragment's view.
		activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		screenName = "AcademicCertificationFragment";
		
        return view;
    }
	
	@Override
	public void onImageReady(Bitmap bitmap, File outFile) {
		// Nothing is uploaded and no message is shown when the picker gives no file or the file is
		// missing.
		if ( outFile != null && outFile.exists() ) {
			// The phone number is read from the field at upload time and does not depend on a code
			// having been requested.
			RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), et_phone.getText().toString());
			
			try{

				// The incoming bitmap is replaced by a sampled decode of the file. The file is
				// then overwritten in place with a quality-100 JPEG. If either step throws, the
				// exception is only printed and the upload below still sends the file as it
				// stands.
				BitmapFactory.Options options = rotateAndResize(outFile.length());
				bitmap = BitmapFactory.decodeFile(outFile.getAbsolutePath(), options);		
				FileOutputStream out= new FileOutputStream(outFile.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.JPEG,  100,  out);
				out.close();
			}catch(FileNotFoundException e){
				DebugLog.log("exception", "academic cert photo file not found");
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}

			RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), outFile);
			// Sent as the multipart field "photo" under the file's own name.
			MultipartBody.Part part = MultipartBody.Part.createFormData("photo", outFile.getName(), file);
			
			ApiService api = ApiClient.getInstance().create(ApiService.class);
			final Call<JsonObject> call = api.publishCertFile(AppConstants.userNo, 2, phone, part);
			showLoading();
			call.enqueue(new ApiCallback(activity, "publishCertFile") {
				@Override
				public void onFailure(Call call, Throwable t) {
					super.onFailure(call, t);
					restartDismissTimer();
				}
				
				@Override
				public void onSuccess(JSONObject data) {
					super.onSuccess(data);
					restartDismissTimer();
					// A screen left before the answer came has no activity to show the alert in.
					if (!isAdded()) return;

					// Falls back to the local upload-failure string when the response has no
					// result_msg.
					String msg = JsonUtil.getStringOrDefault(data, "result_msg", getString(R.string.msg_failed_edu_auth_file_upload));
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(msg);
					// OK leaves the screen through the hosting MainActivity's back handling. The
					// negative button only dismisses the alert.
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivity)getActivity()).onBackPressed();
						}
					});					
					builder.setNegativeButton(R.string.no , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setCancelable(false);
					builder.show();			
				}
			});			
		}
	}
	
	@Override
	public void onImageError(int error) {}

	@Override
	public void onViewBound(View view) {
		et_phone = (EditText)view.findViewById(R.id.et_phone);
		et_authcode = (EditText)view.findViewById(R.id.et_auth_code);

		TextView tv_market = (TextView)view.findViewById(R.id.tv_market);
		String str = tv_market.getText().toString();
		// Colors the whole market link text and underlines it over its full length.
		SpannableStringBuilder builder = TextUtil.makeColoredText(str.substring(0, str.length()), 0, Color.parseColor("#22a8ee"), (int) tv_market.getTextSize());
		builder.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		tv_market.setText(builder);

		tv_notice = (AnyTextView)view.findViewById(R.id.tv_notice);
		builder = new SpannableStringBuilder(getString(R.string.msg_auth_proof_desription_notice));
		// Bolds the first 8 characters of the notice string, so that resource must be at least 8
		// characters long.
		builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_notice.setText(builder);

		view.findViewById(R.id.tv_market).setOnClickListener(this);
		view.findViewById(R.id.btn_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_request_authcode).setOnClickListener(this);
		view.findViewById(R.id.btn_submit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.tv_market: openMarket(); break;
			case R.id.btn_photo: openPhotoPicker(); break;
			case R.id.btn_request_authcode: requestCertCode(); break;
			case R.id.btn_submit: verifyCertCode(); break;
		}
	}
}
