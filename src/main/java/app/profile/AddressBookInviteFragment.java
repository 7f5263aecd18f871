/*
 * Shows the device's phone contacts in a searchable list with sticky first-letter headers, lets
 * the user tick contacts, and sends them an invite SMS through the messaging app. onViewBound
 * starts a background contact read and two API requests: one fetches the invite text, and the
 * other returns a count whose arrival enables ticking. Each tick flips the shared Contact object
 * and adds or removes its phone in the semicolon-joined recipients string. The send button opens
 * an smsto: intent with that string and the filled-in message. The adapter keeps its own filtered,
 * sorted copy of the loaded contacts and rebuilds its section tables on every load or filter.
 */
package app.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import retrofit2.Call;
import app.util.AppConstants;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextMatchUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AddressBookInviteFragment extends BaseFragment implements OnClickListener, TextWatcher {
	private ImageButton clearButton;
	private EditText searchInput;
	private StickyListHeadersListView contactList;
	private RelativeLayout bottomBar;
	private TextView sendButton;
	private ContactAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * Every contact read from the address book. The adapter's list is a filtered copy holding the
	 * same Contact objects, so selected flags survive filtering.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Stays -1 until the prevent-phones request succeeds, and taps on contact rows are ignored
	 * while it is -1.
	 */
	private int preventCount = -1;

	/**
	 * Phones of the ticked contacts in ticking order, each followed by ';', e.g. 010;020;. Used as
	 * the smsto: address.
	 */
	private String recipients = "";

	/** Set once an invite SMS was handed to the messaging app; MainActivity reads it on back. */
	public boolean isInvited = false;

	class Contact {
		String name;
		String phone;
		boolean selected;
	}

	public static AddressBookInviteFragment newInstance(int index, Bundle args) {
		AddressBookInviteFragment fragment = new AddressBookInviteFragment();
		fragment.setArguments(args);
		fragment.screenIndex = index;
		return fragment;
	}

	private String message = "";

	/**
	 * Stores the server's template and extra SMS text in message and inviteText. optString yields
	 * empty strings for missing keys, which makes sendInvite fall back to its built-in template.
	 */
	private void loadInviteMessage() {
		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getInviteMessage("getInviteMessage", AppConstants.userNo);
		showLoading();
		call.enqueue(new ApiCallback(app, "getInviteMessage") {

			@Override
			public void onFailure(Call c, Throwable e) {
				super.onFailure(c, e);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				restartDismissTimer();

				message = json.optString("invite_message");
				inviteText = json.optString("text_add_to_sms");
			}
		});
	}

	private String inviteText = "";

	/**
	 * Only the success path replaces the -1 sentinel, so after a failed request contact taps stay
	 * ignored.
	 */
	private void loadPreventPhones() {
		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getMeetPreventPhones("getMeetPreventPhones", AppConstants.userNo);
		showLoading();
		call.enqueue(new ApiCallback(app, "getMeetPreventPhones") {

			@Override
			public void onFailure(Call c, Throwable e) {
				super.onFailure(c, e);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				restartDismissTimer();

				preventCount = json.optInt("list_count");
			}
		});
	}

	/**
	 * Reads every phone row of the contacts provider on a new thread, ordered by the primary sort
	 * key, and skips rows with an empty number. A person with two numbers yields two Contacts. The
	 * list then reaches the adapter on the UI thread.
	 */
	private void loadContacts() {

		new Thread(new Runnable() {
			public void run() {
				try {
					ContentResolver cr = getActivity().getContentResolver();
					final Cursor cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.SORT_KEY_PRIMARY}, null, null, CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
					// With no rows it returns before the UI step, so the progress bar stays
					// visible and onTextChanged never filters.
					if (cursor == null || cursor.getCount() == 0) {
						if (cursor != null)
							cursor.close();
						return;
					}
					final int phoneIndex = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
					final int nameIndex = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
					final int sortKeyIndex = cursor.getColumnIndex(CommonDataKinds.Phone.SORT_KEY_PRIMARY);

					if (cursor.getCount() > 0) {
						String phone = "";
						String name = "";
						try {
						while (cursor.moveToNext()) {
							phone = cursor.getString(phoneIndex);
							if (TextUtils.isEmpty(phone)) {
								continue;
							}
							name = cursor.getString(nameIndex);
							Contact contact = new Contact();
							contact.name = name;
							contact.phone = phone;
							contacts.add(contact);
						}
						} finally {
							cursor.close();
						}
					}
					// Adapter and view changes must run on the UI thread. Hiding the progress bar
					// here is also what lets onTextChanged start filtering.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Log.d("loadContacts", "Done");
							adapter.addItems(contacts);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					Logger.logException(e);
					Log.e("loadContacts", e.getLocalizedMessage());
				}
			}
		}).start();
	}

	private void clearSearch() {
		searchInput.setText("");
		adapter.filter("");
	}

	/**
	 * Falls back to the built-in template when the server sent none, then fills [CODE] with the
	 * referral code and [HEART_COUNT] with element 6 of MainActivity's heartCounts. The
	 * replacements are written back into message, so a later send finds no placeholders left.
	 */
	private void sendInvite() {
		if (StringUtil.isEmpty(message)) {
			message = "소개팅해주고 싶은데, 주변에 해줄 사람은 없고.. 그런데 여기에 괜찮은 사람들이 진짜 많아! 가입하면 우리 둘다 하트 [HEART_COUNT]개씩 받을 수 있어! @추천인 코드(가입시 입력) : [CODE]";
		}
		message = message.replace("[CODE]", AppConstants.recomCode);
		message = message.replace("[HEART_COUNT]", ((MainActivity) getActivity()).heartCounts[6]);
		String body = message + inviteText;
		// The ';'-joined recipients after smsto: address every ticked number at once. sms_body
		// carries message followed by inviteText.
		Uri uri = Uri.parse("smsto:" + recipients);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.putExtra("sms_body", body);
		startActivityForResult(it, 1000);
		// Set as soon as the messaging app is started, whatever the user does there;
		// onActivityResult only calls super.
		isInvited = true;
	}

	/**
	 * Counts only ticked contacts in the adapter's current, possibly filtered, items. The a_r view
	 * is the bottom bar itself, so it is both recoloured and shown or hidden.
	 */
	private void updateSendButton() {
		int selectCount = 0;
		for (int i = 0; i < adapter.items.size(); i++) {
			if (adapter.items.get(i).selected)
				selectCount++;
		}

		if (selectCount == 0) {
			rootView.findViewById(R.id.a_r).setBackgroundColor(Color.parseColor("#dbdbdb"));
			sendButton.setClickable(false);
			bottomBar.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.a_r).setBackgroundColor(Color.parseColor("#41beff"));
			sendButton.setClickable(true);
			bottomBar.setVisibility(View.VISIBLE);
		}
		sendButton.setText(String.format(getString(R.string.ai_), selectCount));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_invite_sms, container, false);
		super.bindViews(v, inflater, container);
		screenName = "AddressBookInviteSmsFragment";

		return v;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onResume() {
		super.onResume();

		super.setTitle(getString(R.string.ai));
		super.setOverlayVisible(false);
		super.setLeftButton(true, R.drawable.back_nor);
		super.setHeader(false, 0, false, "");
	}

	@Override
	public void onViewBound(View v) {

		v.findViewById(R.id.inner_header).setVisibility(View.GONE);

		searchInput = (EditText) v.findViewById(R.id.et_my_information_tel_num);
		searchInput.addTextChangedListener(this);
		clearButton = (ImageButton) v.findViewById(R.id.ib_my_information_tel_num_delete);
		clearButton.setOnClickListener(this);
		contactList = (StickyListHeadersListView) v.findViewById(R.id.contact_list);
		sendButton = (TextView) v.findViewById(R.id.tv_send);
		sendButton.setOnClickListener(this);

		bottomBar = (RelativeLayout) v.findViewById(R.id.a_r);
		adapter = new ContactAdapter(getActivity());
		contactList.setAdapter(adapter);

		progressBar = (ProgressBar) v.findViewById(R.id.general_spinner);

		loadContacts();
		loadPreventPhones();
		// Runs while the adapter is still empty, so the count is 0 and the bar starts hidden.
		updateSendButton();
		loadInviteMessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_my_information_tel_num_delete:
			clearSearch();
			break;
		case R.id.tv_send:
			sendInvite();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering waits until the progress bar is gone, meaning the contacts have reached the
		// adapter. Before then, typing only updates the clear button.
		String query = searchInput.getText().toString().toLowerCase();
		if (progressBar.getVisibility() == View.GONE)
			adapter.filter(query);
		if (query.length() == 0) {
			clearButton.setClickable(false);
			clearButton.setImageResource(R.drawable.btn_my_information_text_delete_sel);
		} else {
			clearButton.setClickable(true);
			clearButton.setImageResource(R.drawable.btn_my_information_text_delete_nor);
		}
	}

	/**
	 * Holds the list shown in the view plus two parallel tables derived from it: sectionStarts,
	 * the index where each new first character begins, and sectionLabels, that character. Both
	 * must be rebuilt whenever items changes, as filter and addItems do.
	 */
	public class ContactAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
		private final Context context;
		private List<Contact> items;
		private LayoutInflater inflater;

		private int[] sectionStarts;

		private Character[] sectionLabels;

		class ContactViewHolder {
			TextView nameView;
			TextView phoneView;
			ImageView checkView;
		}

		class HeaderViewHolder {
			TextView letterView;
		}

		public ContactAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			items = new ArrayList();
		}

		/**
		 * Names must be non-empty, since charAt(0) throws on an empty string. Sorting, headers and
		 * sections all key on this one character.
		 */
		private char firstChar(String s) {
			return s.charAt(0);
		}

		/**
		 * Walks the sorted items and records each index whose first character differs from the
		 * previous one. For example, Amy, Ann, Bob gives [0, 2].
		 */
		private int[] computeSectionStarts() {
			if (items.size() == 0) {
				return new int[]{};
			}
			List<Integer> starts = new ArrayList<Integer>();
			char previousChar = firstChar(items.get(0).name);
			starts.add(0);
			for (int i = 1; i < items.size(); i++) {
				char currentChar = firstChar(items.get(i).name);
				if (currentChar != previousChar) {
					previousChar = firstChar(items.get(i).name);
					starts.add(i);
				}
			}
			int[] starts2 = new int[starts.size()];
			for (int i = 0; i < starts.size(); i++) {
				starts2[i] = starts.get(i);
			}
			return starts2;
		}

		/**
		 * Needs sectionStarts computed first. For Amy, Ann, Bob it reads the characters at 0 and
		 * 2, giving ['A', 'B'].
		 */
		private Character[] computeSectionLabels() {
			if (items.size() == 0) {
				return new Character[]{};
			}
			Character[] characters = new Character[sectionStarts.length];
			for (int i = 0; i < sectionStarts.length; i++) {
				characters[i] = firstChar(items.get(sectionStarts[i]).name);
			}
			return characters;
		}

		/**
		 * The character's code is the header id, so consecutive rows sharing a first letter share
		 * one sticky header.
		 */
		@Override
		public long getHeaderId(int position) {
			return firstChar(items.get(position).name);
		}

		/**
		 * Rebuilds items from the full contacts list. An empty query keeps all of them; otherwise
		 * a contact stays if its lower-cased name or phone contains the query, or if the
		 * TextMatchUtils search text built from name and query contains it. The list is then
		 * re-sorted and the section tables rebuilt before notifying.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase();
			items.clear();
			if (charText.length() == 0) {
				items.addAll(contacts);
			} else {
				for (Contact contact : contacts) {
					String textKor = TextMatchUtils.toSearchText(contact.name, charText);
					if (contact.name.toLowerCase().contains(charText) || contact.phone.toLowerCase().contains(charText)
						|| textKor.indexOf(charText) >= 0) {
						items.add(contact);
					}
				}
			}
			Collections.sort(items, new ContactComparator());
			sectionStarts = computeSectionStarts();
			sectionLabels = computeSectionLabels();

			notifyDataSetChanged();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.contact_sticky_header, parent, false);
				holder.letterView = (TextView) convertView.findViewById(R.id.myStrHeader);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			char header = firstChar(items.get(position).name);
			holder.letterView.setText(String.valueOf(header));

			return convertView;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clamps the section into range. With starts [0, 2], section 5 gives 2 and -1 gives 0;
		 * with no sections it returns 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (sectionStarts.length == 0) {
				return 0;
			}
			if (section >= sectionStarts.length) {
				section = sectionStarts.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return sectionStarts[section];
		}

		/**
		 * Returns the last section starting at or before position. With starts [0, 2], position 1
		 * stops at i = 1 and gives 0, while position 3 finishes the loop and gives 1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < sectionStarts.length; i++) {
				if (position < sectionStarts[i]) {
					return i - 1;
				}
			}
			return sectionStarts.length - 1;
		}

		@Override
		public Object[] getSections() {
			return sectionLabels;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ContactViewHolder holder;
			if (view == null) {
				holder = new ContactViewHolder();
				view = inflater.inflate(R.layout.invite_sms_add_list_item, parent, false);
				holder.nameView = (TextView) view.findViewById(R.id.contact_list_name);
				holder.phoneView = (TextView) view.findViewById(R.id.contact_list_num);
				holder.checkView = (ImageView) view.findViewById(R.id.imageViewChecked);

				view.setTag(holder);
			} else {
				holder = (ContactViewHolder) view.getTag();
			}

			final Contact contact = (Contact) getItem(position);
			holder.nameView.setText(contact.name);
			holder.phoneView.setText(contact.phone);
			holder.checkView.setSelected(contact.selected);

			// Rows are recycled, so the listener is replaced on every call and captures the row's
			// current Contact.
			view.findViewById(R.id.iv_).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// selection is ignored until the prevent list has loaded
					if (preventCount == -1)
						return;
					contact.selected = !contact.selected;
					if (contact.selected)
						recipients += contact.phone + ";";
					else {
						// Prefixing ';' lets the first entry match ';phone;' too, and the index
						// found in the prefixed string equals the phone's start in recipients.
						// Example: removing 020 from 010;020; finds 4, keeps 010; and drops the 4
						// characters 020;.
						int at = (";" + recipients).indexOf(";" + contact.phone + ";");
						recipients = recipients.substring(0, at) + recipients.substring(at + contact.phone.length() + 1);
					}
					notifyDataSetChanged();
					updateSendButton();
				}
			});
			return view;
		}

		/**
		 * Sorts the incoming list in place by first character. Collections.sort is stable, so
		 * contacts sharing a letter keep the provider's sort-key order. The items are appended
		 * rather than replacing the list, and then the tables are rebuilt.
		 */
		public void addItems(List items) {
			try {
				Collections.sort(items, new ContactComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.items.addAll(items);
			sectionStarts = computeSectionStarts();
			sectionLabels = computeSectionLabels();
		}

		/**
		 * Orders contacts only by the first character's code, so ties keep their existing order.
		 */
		public class ContactComparator implements Comparator {
			@Override
			public int compare(Object a, Object b) {
				Contact left = (Contact) a;
				Contact right = (Contact) b;

				return firstChar(left.name) - firstChar(right.name);
			}

			@Override
			public boolean equals(Object a) {
				return true;
			}
		}
	}

}
