/*
 * A messages tab that lists one line per phone number from the app's message provider.
 * loadThreads() must be given an Activity, because it casts the context to start managing the
 * cursor. Tapping a line opens MmsThreadActivity for that name and number. A long press opens a
 * ContactDialog for the number, and the create button is handled by MmsCreateClickListener.
 */
package com.prinelor.spp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinelor.spp.MmsThreadActivity;
import com.prinelor.spp.R;
import com.prinelor.spp.adapter.MmsLineAdapter;
import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.dialog.ContactDialog;

public class TabMmsListView extends FrameLayout implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
			 Context context;
			 
			 private ListView listView;
			 private MmsCallback callback = new MmsCallback(this, (byte) 0);
			 
			 
			public TabMmsListView(Context context)
			{
				super(context);
				init(context);
			}
			
			public TabMmsListView(Context context, AttributeSet attrs)
			{
				super(context, attrs);
				init(context);
			}
			
			private void init(Context context)
			{
				this.context = context;
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.tab_mms, null);
				addView(view);
				
				this.listView = (ListView) view.findViewById(R.id.list_tab_mms);
				this.listView.setOnItemClickListener(this);
				this.listView.setOnItemLongClickListener(this);
				
				//为按钮绑定建立短信界面
				View mmsButton = view.findViewById(R.id.relative_mms_button);
				mmsButton.setOnClickListener(new MmsCreateClickListener(this));
			}
			
			public final void loadThreads(final Context context)
			{
				 final String[] projection =
				 {
					    "_id", //ID
				        "name", //姓名
				        "number", //号码
				        "type",  //类型
				        "mms", 
				        "atTime",
				        "idSim",
				        "COUNT(*)"
				 };

				// The selection closes and reopens a parenthesis. When wrapped as WHERE
				// (selection), the query reads WHERE (0==0) GROUP BY (number), giving one row per
				// number with COUNT(*) as its message count.
				Cursor cursor = context.getContentResolver().query(SocBlueUris.mmsUri, projection, "0==0) GROUP BY (number", null, null);
				((Activity) context).startManagingCursor(cursor);
				
				// Source columns and target view ids pair up by position, eight of each, so name
				// feeds both the contact image and the title.
				MmsLineAdapter adapter = new MmsLineAdapter(context, cursor, 
						new String[]{"name", "name", "number", "type", "mms", "atTime", "idSim", "COUNT(*)"},
						new int[]{R.id.contact_img, R.id.contact_title, R.id._number, R.id.mms_state, R.id.mms_content, R.id.mms_datetime, R.id.mms_sim_id, R.id.mms_count});
				
				this.listView.setAdapter(adapter);
			}

			/**
			 * 点击消息列表，进入短息界面
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				Intent intent = new Intent(getContext(),MmsThreadActivity.class);
				// Name and number are read from the row's TextViews, so the extras carry the
				// displayed CharSequence text rather than cursor values.
				intent.putExtra("name", ((TextView) view.findViewById(R.id.contact_title)).getText());
				intent.putExtra("number", ((TextView) view.findViewById(R.id._number)).getText());
				getContext().startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) 
			{
				new ContactDialog(context, this.callback, 1059814, ((TextView) view.findViewById(R.id._number)).getText().toString()).show();
				// Returning true consumes the long press, so onItemClick does not also fire.
				return true;
			}
	 
}
