/*
 * Lets the user search the phone's contacts and pick several, then returns their names and numbers
 * as the activity result. queryContacts rebuilds the shared results list from the contacts
 * provider, keeping one numbered entry per contact. It is first run with no filter, before the
 * list adapter is created. The select button returns the entries in selected as two parallel
 * string lists, while cancel clears them and returns a cancelled result.
 */
package com.prinelor.spp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.widget.StatusBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsListActivity extends Activity implements View.OnClickListener {

	private EditText searchBox;

	private ListView listView;

	/**
	 * Package-visible; results is cleared and refilled by every queryContacts call.
	 */
	List<ContactEntry> results;
	List<ContactEntry> selected;

	ContactsListAdapter adapter;

	/**
	 * Column order matters: the query loop reads the name at 0, the number at 1 and the contact id
	 * at 3, while the phone row id at 2 is not read there.
	 */
	private static final String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, Phone.NUMBER, Phone._ID, Phone.CONTACT_ID };

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.contacts_activity_list);

		((StatusBarView) findViewById(R.id.idStatusBars)).register();

		listView = (ListView) findViewById(R.id.listview);

		//multiple choice
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		findViewById(R.id.select).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		searchBox = (EditText) findViewById(R.id.mms_phoneNumber_search);

		setTitle(R.string.contacts);

		results = new ArrayList<ContactEntry>();
		selected = new ArrayList<ContactEntry>();

		searchBox.addTextChangedListener(new SearchTextWatcher(this));
		queryContacts(null);

		adapter = new ContactsListAdapter(this, this);

		listView.setAdapter(adapter);
	}

	/**
	 * Contact ids already listed by the current query. It is a raw list, so contains and remove
	 * compare boxed Long values with equals.
	 */
	private List seenIds = new ArrayList();

	/**
	 * Fills the results with one phone entry per contact, filtered by the given text (all contacts when null).
	 */
	final void queryContacts(String filter) {
		results.clear();
		seenIds.clear();

		ContentResolver resolver = getContentResolver();

		String selectClause = null;
		List<String> selectArgs = new ArrayList<String>();
		// A null filter leaves both the selection and its arguments empty, so every phone row is
		// returned.
		if (null != filter) {
			selectClause = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? " + "or " + Phone.NUMBER + " like ?";
			selectArgs.add("%" + filter + "%");
			selectArgs.add("%" + filter + "%");

			// if matches  a-z  0-9 add sort_key like query
			Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
			// Only letters and digits, or an empty filter, add the two sort-key terms. For "zs"
			// the first pattern becomes "%z %s %", which matches a sort key containing "z " and
			// later "s ". The second pattern is "%zs%".
			if (pattern.matcher(filter).matches()) {
				String seperatStr = "";
				for (int i = 0; i < filter.length(); i++) {
					seperatStr += "%" + filter.charAt(i) + " ";
				}

				seperatStr += "%";
				selectClause += " or " + Phone.SORT_KEY_PRIMARY + " like ?";
				selectArgs.add(seperatStr);
				selectClause += " or " + Phone.SORT_KEY_PRIMARY + " like ?";
				selectArgs.add("%" + filter + "%");
			}
		}

		Cursor cursor = null;
		try {
			// query phones  which has phone number
			cursor = resolver.query(Phone.CONTENT_URI, PROJECTION, selectClause, selectArgs.isEmpty() ? null : selectArgs.toArray(new String[selectArgs.size()]), ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " collate localized asc");
			if (null != cursor) {
				// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
				// skipped and results stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// The id is recorded before the empty-number check and dropped again on an
					// empty number, so a contact is listed with its first non-empty number.
					Long contactId = cursor.getLong(3);
					if (!seenIds.contains(contactId)) {
						seenIds.add(contactId);
					} else {
						cursor.moveToNext();
						continue;
					}

					String phoneNumberEntry = cursor.getString(1);
					if (TextUtils.isEmpty(phoneNumberEntry)) {
						seenIds.remove(contactId);
						cursor.moveToNext();
						continue;
					}

					ContactEntry entry = new ContactEntry(this);
					String nameEntry = cursor.getString(0);

					entry.id = contactId;
					entry.name = nameEntry;
					entry.number = phoneNumberEntry;

					results.add(entry);

					cursor.moveToNext();
				}
			}
		} catch (Exception onFailure) {
			Logger.logException(onFailure);
			Logger.logInfo("t1", onFailure.getLocalizedMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Logger.logDebug("   Alex" + " Click contact list view with id:" + v.getId());

		switch (v.getId()) {
			case R.id.cancel:
				selected.clear();
				Intent intent = new Intent(ContactsListActivity.this, MmsCreaterActivity.class);
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.select:
				// With nothing selected, the click does nothing and the activity stays open.
				if (selected.size() > 0) {
					ArrayList<String> names = new ArrayList<String>();
					ArrayList<String> numbers = new ArrayList<String>();

					for (ContactEntry entry : selected) {
						names.add(entry.name);
						numbers.add(entry.number);
					}
					Intent it = new Intent(ContactsListActivity.this, MmsCreaterActivity.class);
					// names and numbers share indices, because both are built in the order of
					// selected.
					it.putStringArrayListExtra("MMS_DST_PEOPLE_TO_SEND", names);
					it.putStringArrayListExtra("MMS_DST_NUMBER_TO_SEND", numbers);
					setResult(RESULT_OK, it);
					selected.clear();
					finish();
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
