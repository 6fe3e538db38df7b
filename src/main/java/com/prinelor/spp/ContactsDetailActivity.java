/*
 * Shows one contact's name, photo and phone numbers, and starts a call when a number is tapped.
 * onCreate reads the name and id from the launching intent's extras. onResume queries that
 * contact's phone rows and rebuilds the list, and onItemClick chooses a SIM from the device state
 * before dialling. The edit button opens the system editor for the same id, and the status bar
 * view registered in onCreate is unregistered in onDestroy.
 */
package com.prinelor.spp;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelor.spp.adapter.ContactDetailAdapter;
import com.prinelor.spp.dialog.MultiCallDialog;
import com.prinelor.spp.helper.ContactPhotoCache;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.widget.StatusBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ContactsDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView contactList;
	/**
	 * Raw contact id taken from the "_id" extra; it is used both in the edit URI and as the
	 * RAW_CONTACT_ID filter on phone rows.
	 */
	private long contactId;
	private String displayName;
	private ContactDetailAdapter adapter;
	private ContactsDetailHandler dialListener = new ContactsDetailHandler(this, (byte) 0);

	/**
	 * Reads the number from the tapped row's txt_number view, so every row layout must contain
	 * that view.
	 */
	private void callFromView(final byte sim, View view) {
		String number = ((TextView) view.findViewById(R.id.txt_number)).getText().toString();

		startActivity(DialCallActivity.createDialIntent(1, sim, number));
	}

	private boolean hasSim1;
	private boolean hasSim2;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_comback_btn:
			finish();
			break;
		case R.id.contact_detail_edit:
			Intent i = new Intent(Intent.ACTION_EDIT);
			Uri personUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId);
			i.setData(personUri);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_detail);
		contactList = (ListView) findViewById(R.id.contact_detail_list);

		Bundle bundle = getIntent().getExtras();
		displayName = bundle.getString("name");
		contactId = bundle.getLong(BaseColumns._ID);

		((TextView)findViewById(R.id.contact_detail_name)).setText(displayName);

		findViewById(R.id.image_comback_btn).setOnClickListener(this);
		findViewById(R.id.contact_detail_edit).setOnClickListener(this);

		((StatusBarView) findViewById(R.id.idStatusBar)).register();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((StatusBarView) findViewById(R.id.idStatusBar)).unregister();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
		// SIM state is read on each tap, so a change since the screen opened is taken into
		// account.
		DeviceStateManager deviceStateManager = DeviceStateManager.peekInstance();
		hasSim1 = deviceStateManager.isSimEnabled((byte) 1);
		hasSim2 = deviceStateManager.isSimEnabled((byte) 2);

		if (!hasSim1 && !hasSim2) {
			Toast.makeText(this, getString(R.string.sim_null), Toast.LENGTH_LONG).show();
			return;
		}
		// With both SIMs usable, no call is placed here: MultiCallDialog gets the tapped number in
		// a one-element list, along with dialListener.
		if (SmsSender.bothTrue(hasSim1, hasSim2)) {
			final ArrayList<String> phones = new ArrayList<String>();
			String number = ((TextView) itemView.findViewById(R.id.txt_number)).getText().toString();
			phones.add(number);
			MultiCallDialog dialog = new MultiCallDialog(this, dialListener, 10590254, phones);
			dialog.show();
		} else {
			// one sim card
			if (deviceStateManager.isSimEnabled((byte) 1)) {
				callFromView((byte) 1, itemView);
			} else if (deviceStateManager.isSimEnabled((byte) 2)) {
				callFromView((byte) 2, itemView);
			} else {
				Toast.makeText(this, getString(R.string.call_noSigin), Toast.LENGTH_LONG).show();
			}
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

		ImageView contactImg = (ImageView) findViewById(R.id.contact_img);

		contactList.setOnItemClickListener(this);
		// Runs on every resume, so edits made in the editor show on return. Columns are read by
		// position, with 1 being NUMBER and 2 being CONTACT_ID.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID }, Phone.RAW_CONTACT_ID + "=" + contactId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The photo belongs to the aggregate contact, not to the raw contact.
				contactImg.setImageBitmap(ContactPhotoCache.getContactPhoto(this, cursor.getLong(2)));
				ArrayList<String> numbers = new ArrayList<String>();
				// moveToFirst already placed the cursor on row 0, so each pass reads the current
				// row and then advances, visiting all getCount rows once. With no rows, no adapter
				// or photo is set.
				for (int i = 0; i < cursor.getCount(); i++) {
					String phone = cursor.getString(1);
					numbers.add(phone);
					cursor.moveToNext();
				}
				adapter = new ContactDetailAdapter(this, displayName, numbers, contactId);
				contactList.setAdapter(adapter);
			}
			cursor.close();
		}
	}

}
