/*
 * Composes one text message for one or more recipients and sends it through SmsSender, once per
 * number, on a chosen SIM slot. Recipients come from the contacts picker, whose results
 * onActivityResult records in recipients and appends as names to numbersEdit, or from numbers
 * typed there, separated by commas. A send click goes through trySend, which checks the connection
 * and SIM state and then either sends at once or shows MultiCallDialog to pick a slot. sendMms
 * then resolves each comma-separated token to a number. A preset slot can arrive as the simId
 * extra and default text as MMS_DEFAULT_CONTENT.
 */
package com.prinelor.spp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelor.spp.dialog.MultiCallDialog;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.widget.StatusBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MmsCreaterActivity extends Activity 
       implements View.OnClickListener, View.OnFocusChangeListener
{
    private EditText numbersEdit;
    LinearLayout sendLayout;
    TextView contentView;
    TextView counterView;
    private ImageButton sendButton;
    /**
     * Slot of the most recent sendMms call, set there from its argument.
     */
    private byte simSlot = 1;
    DeviceStateManager deviceStateManager = null;
    /**
     * Holds MmsCreaterDraft entries with a picked contact's name and phone number, as filled in
     * by onActivityResult. sendMms maps the names typed in
     * numbersEdit back to numbers through this list.
     */
    ArrayList recipients = new ArrayList();
    Context context = this;
    
    String content;
    
    private boolean sim1Available;
    private boolean sim2Available;
    
    /**
     * Number being sent to during the sendMms loop.
     */
    private String currentNumber;
    
    /**
     * Created at construction with this activity, so the SIM choice dialog built in trySend can
     * report back to it.
     */
    private MmsCreaterHandler simChoiceHandler = new MmsCreaterHandler(this, (byte) 0);
    
    boolean keepOpen = true;
    /**
     * Read from the "simId" extra in onCreate. The value 0, which is also the default when the
     * extra is missing, lets trySend choose the slot; any other value goes straight to sendMms.
     */
    byte simId = 0;
    
    /**
     * The only characters that filterDigits keeps.
     */
    String allowedChars = "+*#0123456789";
    
    /**
     * Registered in onResume and unregistered in onPause, so a service timeout closes this screen
     * only while it is in the foreground.
     */
    private final BroadcastReceiver smsReceiver = new MmsCreaterReceiver(this, (byte) 0);
    
    @Override
    public void onCreate(Bundle icicle) 
    {  
        Logger.logDebug("   Maia SMS Dialog created.");
        
        super.onCreate(icicle);
        
        setContentView(R.layout.mms_creater);        
        
        StatusBarView sbView = (StatusBarView)findViewById(R.id.idStatusBar);
        sbView.register();
        
        deviceStateManager = DeviceStateManager.peekInstance();
        
        numbersEdit = (EditText)findViewById(R.id.digits);
        numbersEdit.setOnFocusChangeListener(this);
        numbersEdit.setSelected(false);        
        
        findViewById(R.id.contact_add_btn).setOnClickListener(this);
        findViewById(R.id.image_comback_btn).setOnClickListener(this);
        // The send button, the layout around it and the counter text all start a send; see
        // onClick.
        findViewById(R.id.linear_send_msg).setOnClickListener(this);

        findViewById(R.id.btn_send_msg).setOnClickListener(this);        
        findViewById(R.id.mms_text_counter).setOnClickListener(this);
        
        contentView = (TextView)findViewById(R.id.mms_content);
        counterView = (TextView)findViewById(R.id.mms_text_counter);
        sendButton = (ImageButton)findViewById(R.id.btn_send_msg);
        sendLayout = (LinearLayout) findViewById(R.id.linear_send_msg);
        
        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            simId = mIntent.getByteExtra("simId", (byte) 0);           
        }        
        
        // The watcher is attached before the default text is set, so it also runs for that text.
        contentView.addTextChangedListener(new MmsCreaterTextWatcher(this));
       
        if (getIntent().hasExtra("MMS_DEFAULT_CONTENT"))
        {
            contentView.setText(getIntent().getExtras().getString("MMS_DEFAULT_CONTENT"));
        }
    }
    
    @Override
    protected void onDestroy()
    {
        StatusBarView sbView = (StatusBarView)findViewById(R.id.idStatusBar);
        sbView.unregister();       
        
        super.onDestroy();
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        switch(v.getId())
        {
            case R.id.digits:
                Logger.logDebug("####hasFocus");
                break;
        }  
    }
    
    @Override
    public void onClick(View view) 
    {
        switch (view.getId()) 
        {
            case R.id.contact_add_btn:
                // Request code 0; onActivityResult ignores the request code and reads only the
                // result code.
                startActivityForResult(new Intent(this, ContactsListActivity.class), 0);                
                break;
                
            case R.id.image_comback_btn:
                finish();
                
                break;
                
            case R.id.btn_send_msg:  
            case R.id.linear_send_msg:
            case R.id.mms_text_counter:     
                // The pressed image lasts only until trySend resets it to normal at its start.
                sendButton.setImageResource(R.drawable.mms_send_press);
                trySend();
                break;
            default:
                break;
                
        }
    }   
    
    /**
     * Fails with a toast unless the service is connected and at least one SIM is enabled. When
     * both SIMs are enabled, a dialog lets the user pick one and reports back through
     * simChoiceHandler.
     */
    private void trySend()
    {
        // The SIM flags are read fresh on each attempt rather than once in onCreate.
        sim1Available = deviceStateManager.isSimEnabled((byte) 1);
        sim2Available = deviceStateManager.isSimEnabled((byte) 2);
        
        sendButton.setImageResource(R.drawable.mms_send_normal);
        if(deviceStateManager.getConnectStatus() != ConnectStatus.CONNECTED || 
           (!sim1Available && !sim2Available))
        {
            Toast.makeText(context, getResources().getString(R.string.send_mms_faile), Toast.LENGTH_SHORT).show();        
            return;
        }
                        
        // A value of 0 means no slot came with the intent, so the slot is chosen from the SIMs
        // that are enabled.
        if(simId == 0)
        {
            if(SmsSender.bothTrue(sim1Available, sim2Available))
            {
                MultiCallDialog mdialog = new MultiCallDialog(context,simChoiceHandler, 103091, null);
                mdialog.show();
            }
            else if (sim1Available)
            {
                // sendMms returns 0 only after sending, so a rejected message keeps the screen
                // open for editing.
                if(sendMms((byte) 1) == 0)
                {
                    finish();
                }
            }
            else if (sim2Available)
            {
                if(sendMms((byte) 2) == 0)
                {
                    finish();
                }
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.call_noSigin), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            if(sendMms(simId) == 0)
            {
                finish();
            }
        }
        
        
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Only RESULT_OK is handled, whatever the request code. Names and numbers are paired by
        // index, and nothing is added if the two lists differ in length.
        switch(resultCode)
        {
            case RESULT_OK:      
                Bundle mBundle = data.getExtras();
                ArrayList<String> nameList = mBundle.getStringArrayList("MMS_DST_PEOPLE_TO_SEND");
                ArrayList<String> numberList = mBundle.getStringArrayList("MMS_DST_NUMBER_TO_SEND");
                
                if(nameList.size() != numberList.size())
                {
                    Logger.logDebug("   Soc err, peoples and tels size not equals.");
                    return;
                }
                
                for(int i = 0; i< nameList.size(); i++)
                {
                    MmsCreaterDraft picked = new MmsCreaterDraft(this);
                    picked.name = nameList.get(i);
                    picked.number = numberList.get(i);
                    
                    // A pick is skipped when an entry with the same name and the same number is
                    // already recorded, so picking the same contact twice adds only one name to
                    // the field.
                    boolean alreadyAdded = false;
                    Logger.logDebug("###");
                    for(Object known : recipients)
                    {
                        Logger.logDebug("swap.name: " + ((MmsCreaterDraft)known).name + "number: " + ((MmsCreaterDraft)known).number);
                        if(((MmsCreaterDraft)known).name.equals(picked.name) && ((MmsCreaterDraft)known).number.equals(picked.number))
                        {
                            Logger.logDebug("had");
                            alreadyAdded = true;
                            break;
                        }
                    }
                    
                    if(alreadyAdded == false)
                    {
                        recipients.add(picked);
                        // A comma is inserted only between existing text and the new name: "123"
                        // plus Ann becomes "123,Ann,", and an empty field becomes "Ann,".
                        if(!numbersEdit.getText().toString().endsWith(",") && numbersEdit.getText().toString().length() != 0)
                        {
                            numbersEdit.append(",");
                        }
                        numbersEdit.append(picked.name + ",");
                    }
                }
                
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        MobclickAgent.onResume(this);
        
        // Paired with the unregister at the start of onPause.
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("socblue.action.REPLYID_TIMEOUT");
        registerReceiver(smsReceiver, smsFilter);
    }
    
    @Override
    protected void onPause() 
    {
        this.unregisterReceiver(smsReceiver);
        
        super.onPause();
        
        MobclickAgent.onPause(this);
    }
    
    /**
     * A null string is not numeric, and an empty string is numeric because the loop never runs.
     * Any non-digit makes a typed entry not numeric; sendMms drops '+', '-' and spaces first.
     */
    private static boolean isNumeric(String str)
    {
        boolean isNume = true;
        if(str != null)
        {
            for(int i=0; i<str.length(); i++)
            {
                if(!Character.isDigit(str.charAt(i)))
                {
                    isNume = false;
                    break;
                }
            }
        }
        else
        {
            isNume = false;
        }
        
        return isNume;
    }
    
    /**
     * Returns 0 once the text went to at least one number, and 1 when the recipients or the text
     * is empty or no entry gave a number. The caller finishes the activity only on 0. Only
     * whitespace-only text shows a toast; an empty field returns silently.
     */
    int sendMms(byte simSlot)
    {
        // numbersEdit.length() and contentView.length() count raw characters, so whitespace-only
        // text passes here and is caught by the trim check below.
        if(numbersEdit.length() == 0)
        {
            return 1;
        }

        if(contentView.length() == 0)
        {
            return 1;
        }
        
        this.simSlot = simSlot;
        content = contentView.getText().toString();
        
        if(content == null || content.trim().length() == 0)
        {
            Toast.makeText(context, context.getString(R.string.content_null), Toast.LENGTH_LONG).show();
            return 1;
        }
        content = content.trim();
        
        String numberStr = numbersEdit.getText().toString();  
        ArrayList<String> sendList = new ArrayList<String>();
        // Each token is sent to a picked contact's filtered number if it equals that contact's
        // name, sent as typed if it is all digits apart from '+', '-' and spaces, and dropped
        // otherwise. For example "Ann,+12345,x" sends to Ann's number and to +12345. Java split
        // drops trailing empty tokens, so the comma added after a picked name yields no empty entry.
        // Each picked entry serves one token, so two picks that share a name go to both numbers.
        String [] numberGroup = numberStr.split(",");
        ArrayList unused = new ArrayList(recipients);
        for(int i=0; i<numberGroup.length; i++)
        {
            boolean matched = false;
            for(Object entry : unused)
            {
                if(((MmsCreaterDraft)entry).name.equals(numberGroup[i]))
                {
                    sendList.add(filterDigits(((MmsCreaterDraft)entry).number));
                    // Removing from the list being iterated works here only because the loop
                    // breaks right after.
                    unused.remove(entry);
                    matched = true;
                    break;
                }
            }
            if(matched == false)
            {
                // Example: a token of one space becomes "" after the replace, which isNumeric
                // accepts, but filterDigits also gives "", so the length check drops it; "12a"
                // fails isNumeric and is dropped.
                if(isNumeric(numberGroup[i].replaceAll("[+ -]", "")) && filterDigits(numberGroup[i]).length() > 0)
                {
                    sendList.add(filterDigits(numberGroup[i]));
                }
            }
        }
        
        if(sendList.isEmpty())
        {
            return 1;
        }
        // The button stays unclickable while the loop hands each number to SmsSender, and is made
        // clickable again afterwards.
        sendButton.setClickable(false);
        for(String num : sendList)
        {
            // Skips a picked contact's number that filtered down to an empty string.
            if (num.length() > 0)
            {
                currentNumber = num;
                
                Logger.logDebug("mNumber: " + currentNumber);
                
                SmsSender.sendSms(context, content, simSlot, currentNumber);
            }
        }
        
        // Only the message text is cleared after sending; the recipients field keeps its contents.
        contentView.setText("");
        sendButton.setClickable(true);
        
        return 0;
    }
    
    /**
     * Keeps the characters of s that appear in allowedChars, in their order, so "+1 (234)-5" gives
     * "+12345".
     */
    private String filterDigits(String s)
    {
        StringBuffer retBuf = new StringBuffer();
        String temp;
        
        for(int i=0; i<s.length(); i++)
        {
            temp = s.substring(i, i+1);
            if(allowedChars.contains(temp))
            {
                retBuf.append(temp);
            }
        }
        
        return retBuf.toString();
    }
}
