/*
 * Shows one survey question with its options, lets the user pick one option or several depending
 * on vote_type, and submits the choice with an anonymity flag. Options come from parallel integer
 * and string lists in the fragment arguments and are held by an ArrayAdapter. Selection lives in
 * selectedIndex for single choice and in each option's checked flag otherwise. A footer row under
 * the list carries the vote button and the anonymity toggle. After a successful vote it records
 * the vote in global state, updates the heart count, and either goes back or switches to page 10,
 * depending on the from argument.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import retrofit2.Call;
import app.util.AppConstants;
import app.util.Logger;

public class SurveyVoteFragment extends BaseFragment implements OnClickListener {
	private TextView questionView;
	private ListView optionList;
	private ImageView toggleIcon;
	private ImageButton toggleButton;
	private ImageButton voteButton;
	private OptionAdapter adapter;
	/**
	 * Static, so it holds the bundle of the most recently created instance. Page 10 is opened
	 * with this fragment's own arguments after voting.
	 */
	private static Bundle args;

	public class SurveyOption {
		public int optionNo;
		public String content;
		public boolean checked;
	}

	/**
	 * Holds "0" or "1"; it is flipped by the footer toggle and sent with the vote.
	 */
	private String anonymous = "0";
	/**
	 * 0 means single choice tracked by selectedIndex, with -1 for none. Any other value lets each
	 * option's checked flag be set independently.
	 */
	private int voteType = 0;
	private int selectedIndex = -1;

	public static SurveyVoteFragment newInstance(int index, Bundle bundle) {
		SurveyVoteFragment fragment = new SurveyVoteFragment();
		fragment.setArguments(bundle);
		fragment.screenIndex = index;
		args = bundle;
		return fragment;
	}

	public boolean voted = false;

	/**
	 * Builds the option-number string to send. Single choice sends one number, e.g. 12. Multiple
	 * choice joins the checked options in list order with commas, so checked options 3 and 7 give
	 * 3,7. With nothing picked it shows a toast and sends no request.
	 */
	private void submitVote() {
		String optionNos = "";

		if (voteType == 0) {
			if (selectedIndex >= 0)
				optionNos += adapter.getItem(selectedIndex).optionNo;
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).checked) {
					if (optionNos.equals("")) {
						optionNos += adapter.getItem(i).optionNo;
					} else {
						optionNos += "," + adapter.getItem(i).optionNo;
					}
				}
			}
		}

		if (optionNos.length() == 0) {
			Toast.makeText(app, R.string.add_own_game_015, Toast.LENGTH_SHORT).show();
			return;
		}

		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).voteSurvey("voteSurvey", AppConstants.userNo, getArguments().getInt("survey_no"),
			optionNos, anonymous);
		showLoading();
		call.enqueue(new ApiCallback(activity, "voteSurvey") {

			@Override
			public void onFailure(Call c, Throwable e) {
				super.onFailure(c, e);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				restartDismissTimer();
				try {
					voted = true;
					AppConstants.isSurveyVote = true;

					// heart_cnt is optional in the response; the global count changes only when it
					// is present.
					if (json.has("heart_cnt")) {
						AppConstants.heartCount = json.getInt("heart_cnt");
					}

					MainActivity activity = (MainActivity) getActivity();
					// When opened from screen 3 it only goes back. Otherwise it pops this screen
					// and opens page 10 with this fragment's arguments.
					if (fromScreen == 3) {
						goBackLater();
					} else {
						if (activity != null)
							activity.onBackPressed();
						if (activity != null)
							activity.openPage(10, getArguments());
					}
					app.refreshSurveyRemain();

				} catch (JSONException e1) {
					e1.printStackTrace();
					Logger.logException(e1);
				}
			}
		});
	}

	/**
	 * Read from the from argument; 3 selects the go-back-only path after voting.
	 */
	private int fromScreen = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_survey_vote, container, false);
		super.bindViews(v, inflater, container);
		super.setTitle(getString(R.string.navi_interesting_information_popup_003));
		super.setLeftButton(true, R.drawable.back_nor);

		fromScreen = getArguments().getInt("from");

		// questionView and adapter are assigned in onViewBound and must already be set when this
		// line runs.
		questionView.setText("Q. " + getArguments().getString("question"));
		voteType = getArguments().getInt("vote_type");

		// option_nos and option_contents are parallel: entry i of each forms one option, so the
		// contents list must be at least as long.
		List<Integer> optionNos = getArguments().getIntegerArrayList("option_nos");
		List<String> optionContents = getArguments().getStringArrayList("option_contents");

		for (int i = 0; i < optionNos.size(); i++) {
			SurveyVoteFragment.SurveyOption option = new SurveyVoteFragment.SurveyOption();
			option.optionNo = optionNos.get(i);
			option.content = optionContents.get(i);
			option.checked = false;

			adapter.add(option);
		}
		adapter.notifyDataSetChanged();

		screenName = "SurveyVoteFragment";
		return v;
	}

	@Override
	public void onViewBound(View v) {

		questionView = (TextView) v.findViewById(R.id.textViewSurveyQuestion);
		optionList = (ListView) v.findViewById(R.id.contact_list);
		// The footer holds the anonymity toggle (icon, button and label) and the vote button. It
		// is added before setAdapter.
		View footer = View.inflate(getActivity(), R.layout.vote_row_item, null);
		toggleIcon = (ImageView) footer.findViewById(R.id.vote_toggle_icon);
		toggleButton = (ImageButton) footer.findViewById(R.id.imageView1);
		voteButton = (ImageButton) footer.findViewById(R.id.imageViewVote);
		footer.findViewById(R.id.imageView1).setOnClickListener(this);
		footer.findViewById(R.id.textView3).setOnClickListener(this);
		voteButton.setOnClickListener(this);
		optionList.addFooterView(footer);

		adapter = new OptionAdapter(getActivity(), new ArrayList<SurveyOption>());
		optionList.setAdapter(adapter);
	}

	public class OptionAdapter extends ArrayAdapter<SurveyVoteFragment.SurveyOption> {
		public OptionAdapter(Context context, List<SurveyVoteFragment.SurveyOption> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OptionViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.survey_select_item, parent, false);
				holder = new OptionViewHolder(convertView, position);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}

			holder.bind(position);

			return convertView;
		}

		private class OptionViewHolder implements OnClickListener {
			private ImageView iconView;
			private TextView labelView;
			private int position;

			public OptionViewHolder(View v, int pos) {

				iconView = (ImageView) v.findViewById(R.id.imageViewChecked);
				labelView = (TextView) v.findViewById(R.id.textViewTitle);

				iconView.setOnClickListener(this);
				v.findViewById(R.id.iv_).setOnClickListener(this);
			}

			/**
			 * Rows are recycled, so each bind stores the row's current position for onClick. It
			 * redraws the icon as a radio image selected when the row is selectedIndex, or as a
			 * checkbox image following checked.
			 */
			public void bind(int pos) {
				position = pos;
				SurveyVoteFragment.SurveyOption option = OptionAdapter.this.getItem(pos);

				if (voteType == 0) {
					iconView.setImageResource(R.drawable.btn_answer_aquarevote_setting_radio);
					iconView.setSelected(selectedIndex == pos);
				} else {
					iconView.setImageResource(R.drawable.btn_answer_aquarevote_setting_checkbox);
					iconView.setSelected(option.checked);
				}
				labelView.setText(option.content);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imageViewChecked:
				case R.id.iv_:
					SurveyVoteFragment.SurveyOption option = OptionAdapter.this.getItem(position);

					// Tapping the selected radio row clears it to -1, and tapping another row
					// moves the choice there. In multiple choice the row's flag simply flips.
					if (voteType == 0) {
						if (selectedIndex == position) {
							selectedIndex = -1;
						} else {
							selectedIndex = position;
						}
					} else {
						option.checked = !option.checked;
					}
					OptionAdapter.this.notifyDataSetChanged();

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The vote button submits the vote. Either the toggle button or its label flips anonymous
	 * along with the toggle icon.
	 */
	@Override
	public void onClick(View v) {
		if (v == voteButton) {
			submitVote();
		} else if (v == toggleButton || v.getId() == R.id.textView3) {
			if ("0".equals(anonymous)) {
				toggleIcon.setImageResource(R.drawable.btn_answer_selectchat_check_sel);
				anonymous = "1";
			} else {
				toggleIcon.setImageResource(R.drawable.btn_answer_selectchat_check_nor);
				anonymous = "0";
			}
		}
	}
}
