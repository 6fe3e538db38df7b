/*
 * Shows the message thread for one number and lets the user send, copy, forward, delete, call or
 * resend from it. onCreate reduces the incoming number to dial characters, switches type-0 rows
 * for that number to type 1, and lists the non-draft rows oldest first. It also loads any type-2
 * draft into the text box. Sending checks the connection and the SIM states. When both SIMs are
 * usable, a dialog asks which to use, and MmsThreadHandler carries the choice back to sendMessage.
 * onPause saves, updates or deletes the draft row from the box text. The timeout receiver is
 * registered in onResume and unregistered in onPause, so those two calls must stay paired.
 */
package com.prinelor.spp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelor.spp.adapter.MmsInserter;
import com.prinelor.spp.adapter.MmsThreadAdapter;
import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.dialog.CallLogDialog;
import com.prinelor.spp.dialog.MultiCallDialog;
import com.prinelor.spp.dialog.NumberOperationDialog;
import com.prinelor.spp.dialog.NumberSimChooseDialog;
import com.prinelor.spp.helper.ContactPhotoCache;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.widget.StatusBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MmsThreadActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{

    private ListView threadList;
    TextView contentText;
    TextView counterText;
    String number;
    String content;
    /**
     * True while the text box is backed by a draft row. Set in onCreate and kept up to date by
     * onPause.
     */
    private boolean hasDraft;
    /**
     * Row id of that draft, used in the _id where clause when onPause updates or deletes it.
     */
    private int draftId;

    //反馈提示广播
    private final BroadcastReceiver replyReceiver = new MmsThreadReceiver(this, (byte) 0);
    private ImageButton sendButton;
    /**
     * SIM passed in by the caller. 0 means none was given, so onClick chooses one from the enabled
     * SIMs.
     */
    byte simId = 0;
    /**
     * Last SIM handed to sendMessage, whether it came from the intent, the SIM dialog or the
     * single enabled SIM.
     */
    int sendSimId;
    /**
     * Cached SIM states. onClick reads them again before every send attempt, because a SIM can
     * change while the screen is open.
     */
    private boolean canSendSim1;
    private boolean canSendSim2;
    LinearLayout sendLayout;
    ClipboardManager clipboard;
    private final static int sim1 = 1;
    private final static int sim2 = 2;
    private DeviceStateManager deviceStateManager = null;
    Context context = this;
    /**
     * Only these characters survive in the thread number, so spaces, dashes and brackets are
     * dropped before the number is used in queries.
     */
    String dialChars = "+*#0123456789";
    /**
     * Receives the answers from the chooser, long-press and SIM dialogs this screen opens. It uses
     * this activity's fields, such as number and clipboard.
     */
    private MmsThreadHandler handler = new MmsThreadHandler(this, (byte) 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mms_thread);
        // Uses the state manager's existing instance. The SIM and connection checks below depend
        // on it.
        deviceStateManager = DeviceStateManager.peekInstance();
        StatusBarView sbLayout = (StatusBarView)findViewById(R.id.idStatusBar);
        sbLayout.register();
        canSendSim1 = deviceStateManager.isSimEnabled((byte)1);
        canSendSim2 = deviceStateManager.isSimEnabled((byte)2);
        contentText = (TextView) findViewById(R.id.mms_content);
        counterText = (TextView) findViewById(R.id.mms_text_counter);
        sendButton = (ImageButton) findViewById(R.id.btn_send_msg);

        findViewById(R.id.linear_send_msgs).setOnClickListener(this);
        findViewById(R.id.btn_send_msg).setOnClickListener(this);
        findViewById(R.id.mms_text_counter).setOnClickListener(this);


        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        Intent in = getIntent();
        String name = in.getStringExtra("name");
        if (in != null) {
            // A missing simId extra gives 0, which means the SIM is chosen at send time.
            simId =in.getByteExtra("simId", (byte) 0);
        }
        ((TextView)findViewById(R.id.contact_title)).setText(name);

        // prep the number
        String num = in.getStringExtra("number").toString();
        // Keeps only characters from dialChars. For example, "+86 138-0000" becomes "+861380000",
        // and this cleaned form is shown and used in every query below.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num.length(); i++) {
            String cs = num.substring(i, i+1);
            if (dialChars.contains(cs)) {
                sb.append(cs);
            }
        }
        number = sb.toString();
        ((TextView)findViewById(R.id.contact_number)).setText(number);
        ((ImageView)findViewById(R.id.contact_img)).setImageBitmap(ContactPhotoCache.findContactPhoto(this, name, number));

        // Every type-0 row of this number is switched to type 1 each time the thread opens.
        ContentValues cv = new ContentValues();
        cv.put("type", 1);
        getContentResolver().update(SocBlueUris.mmsUri, cv, "number='"+number+"' AND type=0", null);

        String[] projection = {"_id", "mms", "atTime", "type"};
        // Lists all rows for the number except type 2 in ascending _id order, so the oldest is at
        // the top. Type 2 rows are loaded separately as the draft.
        Cursor c = getContentResolver().query(SocBlueUris.mmsUri,
                projection, "number='"+number+"' AND type!=2", null, "_id asc");
        // The activity manages this cursor's lifecycle, so it stays open for the adapter and is
        // not closed here.
        startManagingCursor(c);

        // The four projection columns map in order to the id, text, time and state views of each
        // row.
        MmsThreadAdapter adapter =
                new MmsThreadAdapter(
                        this,
                        c,
                        projection,
                        new int[] { R.id._id, R.id.mms_content, R.id.mms_datetime , R.id.mms_state});
        threadList = (ListView)this.findViewById(R.id.mms_thread_list);
        threadList.setAdapter(adapter);
        threadList.setOnItemLongClickListener(this);
        threadList.setOnItemClickListener(this);
        // Scrolls to the last, newest row. An empty thread gives a selection of -1.
        threadList.setSelection(adapter.getCount()-1);
        // The watcher reacts to edits in the text box. updateTextCounter turns the text into the
        // counter shown below it.
        contentText.addTextChangedListener(new MmsThreadTextWatcher(this));
        findViewById(R.id.image_comback_btn).setOnClickListener(new MmsThreadClickListener(this));
        // look for draft value
        c =
                getContentResolver().query(
                        SocBlueUris.mmsUri,
                        new String[] {"_id", "mms"},
                        "number='"+number+"' AND type=2",
                        null,
                        null);
        // Only the first type-2 row is used. Its id is kept so onPause updates that row instead of
        // inserting another.
        if (c.getCount() > 0) {
            c.moveToFirst();
            draftId = c.getInt(0);
            contentText.setText(c.getString(1));
            hasDraft = true;
        } else {
            hasDraft = false;
        }
        c.close();

        // Holds the box text as loaded, which is the draft text or an empty string.
        content = contentText.getText().toString();
        sendLayout = (LinearLayout)findViewById(R.id.linear_send_msgs);
    }


    @Override
    protected void onDestroy() {
        StatusBarView sbLayout = (StatusBarView)findViewById(R.id.idStatusBar);
        sbLayout.unregister();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView arg0, View v, int index, long arg3) {
        // Matches runs of 5 to 22 digits. "Call 12345 or 678901234" yields two numbers and opens
        // the chooser, one match opens the number dialog directly, and no match does nothing.
        Pattern pattern = Pattern.compile("\\d{5,22}");
        TextView tv = (TextView)v.findViewById(R.id.mms_content);
        Matcher matchers = pattern.matcher(tv.getText().toString());
        ArrayList<String> results = new ArrayList<String>();
        while (matchers.find()) {
            results.add(matchers.group());
        }

        if (results.size() == 1) {
            showNumberDialog(results.get(0));
        } else
            if (results.size() > 1) {
            // The chooser answers with message code 687411, which the handler turns into
            // showNumberDialog for the picked number.
            NumberSimChooseDialog ncd = new NumberSimChooseDialog(context, handler, 687411, results);
            ncd.show();

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView arg0, View v, int index, long arg3) {
        // The dialog reports the chosen action on the pressed row back through the handler with
        // code 105614.
        new CallLogDialog(context, handler, 105614,v).show();
        return true;
    }


    void showNumberDialog(final String num) {
        NumberOperationDialog nd = new NumberOperationDialog(context, num);
        nd.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_msg:
            case R.id.mms_text_counter:
            case R.id.linear_send_msgs:
                // The pressed image is set and at once replaced by the normal one, so only the
                // final image stays.
                sendButton.setImageResource(R.drawable.mms_send_press);
                sendButton.setImageResource(R.drawable.mms_send_normal);
                canSendSim1 = deviceStateManager.isSimEnabled((byte)1);
                canSendSim2 = deviceStateManager.isSimEnabled((byte)2);
                // Sending needs connect status CONNECTED and at least one enabled SIM. Otherwise
                // the user only sees a toast.
                if(deviceStateManager.getConnectStatus() !=  ConnectStatus.CONNECTED || (!canSendSim1 && !canSendSim2)){
                    Toast.makeText(this, this.getResources().getString(R.string.send_mms_faile), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A SIM given by the caller is used directly, with no choice dialog. The screen
                // closes only when sendMessage returns 0.
                if(simId != 0){
                    if(sendMessage(simId) == 0){
                        finish();
                    }
                }else{
                    //默认试图


                    if (SmsSender.bothTrue(canSendSim1,canSendSim2)){
                        // With both SIMs usable, the dialog answers with code 103091, and the
                        // handler sends on the SIM picked there.
                        MultiCallDialog mcd = new MultiCallDialog(this, handler,103091, null);
                        mcd.show();
                    }else if(canSendSim1){
                        if(sendMessage((byte)sim1) == 0){
                            finish();
                        }
                        return;
                    }else if(canSendSim2){
                        if(sendMessage((byte)sim2) == 0){
                            finish();
                        }
                    }else{
                        Toast.makeText(context, context.getString(R.string.call_noSigin), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns 0 once the text has been handed to SmsSender and the box cleared. Returns 1 for
     * empty or whitespace-only text. The SIM used is kept in sendSimId.
     */
    int sendMessage(byte simId) {
        // An empty box returns 1 with no toast. Text made only of spaces shows the empty-content
        // toast and also returns 1.
        if (contentText.length() != 0) {
        	sendSimId = simId;
        content = contentText.getText().toString();
        if (content == null || content.trim().length() == 0) {
            Toast.makeText(context, context.getString(R.string.content_null), Toast.LENGTH_LONG).show();
            return 1;
        }
        // Leading and trailing whitespace is removed from the stored content and the text that is
        // sent.
        content = content.trim();
        SmsSender.sendSms(context, content, simId,number);
        contentText.setText("");
        return 0;
        }
        return 1;
    }

    // Shows the remaining characters, with the number of parts once the text needs more than one message
    void updateTextCounter(CharSequence text) {
        // calculateLength returns the part count at index 0 and the remaining units at index 2.
        // 100 plain characters give "60", and 200 give two 153-character parts and "106 / 2".
        int[] lengthInfo = SmsMessage.calculateLength(text, false);
        int messageCount = lengthInfo[0];
        int remaining = lengthInfo[2];
        String counter = messageCount > 1 ? remaining + " / " + messageCount : String.valueOf(remaining);
        counterText.setText(counter);
    }

    @Override
    protected void onPause() {
        // Paired with the registerReceiver call in onResume. Each pause must undo exactly one
        // registration.
        unregisterReceiver(replyReceiver);
        String msg = contentText.getText().toString();
        String where = "_id="+draftId;
        // An empty box removes an existing draft row, and the flag is cleared so the next pause
        // does not delete again.
        if (msg == null || msg.length() == 0) {
            if (hasDraft) {
                getContentResolver().delete(
                        SocBlueUris.mmsUri,
                        where,
                        null);
                hasDraft = false;
            }
        } else {
            // With a draft row already present, only its text is rewritten, so repeated pauses
            // keep one draft per thread.
            if (hasDraft) {
                ContentValues values = new ContentValues();
                values.put("mms", msg);
                getContentResolver().update(
                        SocBlueUris.mmsUri,
                        values,
                        where,
                        null);
            } else {
                // Inserts a new row through MmsInserter. The id parsed from the returned URI is
                // kept so later pauses update this row.
                draftId = (int) ContentUris.parseId(MmsInserter.insertMms(
                        this,
                        1,
                        number,
                        2,
                        msg,
                        System.currentTimeMillis()));
                hasDraft = true;
            }
        }
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        IntentFilter filter = new IntentFilter();
        // Only the reply-timeout action is listened for while the screen is in front.
        filter.addAction("socblue.action.REPLYID_TIMEOUT");

        registerReceiver(replyReceiver, filter);
    }
}
