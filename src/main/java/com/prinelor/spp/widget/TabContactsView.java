/*
 * A contacts tab that lists phone contacts, filters them by search text and opens the system
 * screens to add or edit a contact. filter() queries the phone-data table, collapses rows to one
 * item per raw contact id in readContacts(), and installs a new ContactListAdapter.
 * registerObserver() attaches a ContactsObserver to that table, and unregisterObserver() detaches
 * the most recent one. init() wires list clicks, long clicks, the add buttons and the search box
 * to listener classes that take this view.
 */
package com.prinelor.spp.widget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.prinelor.spp.R;
import com.prinelor.spp.adapter.ContactItem;
import com.prinelor.spp.adapter.ContactListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class TabContactsView extends FrameLayout implements View.OnClickListener
{
	private ListView contactList;
	Context context;

	EditText searchInput;//搜索框
	
	private ImageView addButton; //增加联系人按钮
 
	private ContentObserver observer;
	
	
	ContactsHandler handler = new ContactsHandler(this);

	
	static private ArrayList readContacts(Cursor cursor) 
	{
		// The phone table can hold several rows for one contact. Rows are kept in cursor order,
		// and a repeated id is skipped after a linear scan of the items gathered so far: ids 7, 7,
		// 9 give two items, 7 and 9, and the first row's photo and name win.
		int photoIdIndex = cursor.getColumnIndex("photo_id");
		int idIndex = cursor.getColumnIndex("raw_contact_id");
		int nameIndex = cursor.getColumnIndex("display_name");
		ArrayList contacts = new ArrayList();
		// On an empty cursor getCount() is 0, so the loop never runs and an empty list comes back.
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) 
		{
			boolean duplicate = false;
			ContactItem item = new ContactItem();
			long id = cursor.getInt(idIndex);
			Iterator iterator = contacts.iterator();
			do
			{
				if (!iterator.hasNext())
					break;
				ContactItem contactItem = (ContactItem) iterator.next();
				if (id == contactItem.id)
					duplicate = true;
			} while (true);
			if (!duplicate) 
			{
				item.id = id;
				item.photoId = cursor.getLong(photoIdIndex);
				item.displayName = cursor.getString(nameIndex);
				contacts.add(item);
			}
			cursor.moveToNext();
		}

		return contacts;
	}

	private void init(Context context)
	{
		 
		addView(LayoutInflater.from(context).inflate(R.layout.tab_contacts, null));
		this.context = context;
		
		this.contactList  = (ListView) findViewById(R.id.contact_list);
		this.contactList.setOnItemLongClickListener(new ContactsLongClickListener(this));
		this.contactList.setOnItemClickListener(new ContactsClickListener(this));
		
		this.addButton = (ImageView) findViewById(R.id.contact_list_add);
		this.addButton.setOnClickListener(new AddContactListener(this));
		
		ImageButton btn = (ImageButton) findViewById(R.id.contact_insert_btn);
		btn.setOnClickListener(this);
		
		this.searchInput = (EditText) findViewById(R.id.contact_search_input);
		this.searchInput.addTextChangedListener(new ContactsSearchWatcher(this));
	}

	//打开原始联系人的编辑界面
	static void editContact(TabContactsView view, long rawContactId)
	{
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// The id must be a raw contact id, which is what readContacts() stores in ContactItem.id.
		intent.setData(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId));
		view.getContext().startActivity(intent);
	}

	public final void unregisterObserver()
	{
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.unregisterContentObserver(observer);
	}
	
	public final void filter(String s)
	{
		String whereChar = null;
		String[] whereArgs = null;
		// A null s applies no selection and lists every phone row; otherwise display_name is
		// matched through a bound LIKE argument.
		if(s != null)
		{
			String querySql = "display_name like ?";
			whereArgs = new String[] { "%" + s + "%" };
			
			
			if(Pattern.compile("[a-zA-Z0-9]*").matcher(s).matches())  //如果输入字符仅仅为字母和数字
			{
				// Each character goes after a wildcard and before a space, so ab gives '%a %b %'.
				// An empty s also matches the regex and yields '%', which matches any non-null
				// sort_key.
				String fs = "'";
				for(int i = 0 ; i < s.length() ; i++)
					fs += "%" + s.charAt(i) + " ";
				fs += "%'";
				querySql += " or sort_key like" + fs;
				querySql += " or sort_key like '%" + s + "%'";
			}
			
			whereChar = querySql;
		}
		Context context = this.context;
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "photo_id", "raw_contact_id", "display_name" }, whereChar, whereArgs,
	            "display_name" + " collate localized asc");
		// With no rows the list is emptied too, so a search or delete leaves no stale contact.
		if(cursor != null)
		{
			ContactListAdapter contactListAdapter = new ContactListAdapter(context, readContacts(cursor));
			cursor.close();
			//加载联系人
			ListView listView = (ListView) findViewById(R.id.contact_list);
			listView.setAdapter(contactListAdapter);
		}
	}
	
	public final void registerObserver()
	{
		ContentResolver contentResolver = context.getContentResolver();

		//观察者，实际上监测采用的是ContactsContract.CommonDataKinds.Phone.CONTENT_URI
		observer = new ContactsObserver(this, new Handler());

		// notifyForDescendants true also reports changes on URIs below the phone-data URI. The
		// Handler made here binds to the calling thread's Looper, so this must run on a thread
		// that has one. Each call replaces observer, so only the latest can be unregistered.
		contentResolver.registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, observer);
	}

	public TabContactsView(Context context)
	{
		super(context);
		this.init(context);
	}
	
	public TabContactsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		
			case R.id.contact_insert_btn:
		        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		        context.startActivity(intent);
			break;
		default:
			break;
			
		}
		
	}
}
