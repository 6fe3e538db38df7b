/*
 * Builds the dial pad tab. The digit, star and pound keys append to a text field, the delete key
 * trims it, and two call buttons dial through SIM 1 or SIM 2. Typing in the field drives
 * DialTextWatcher, which fills and shows a contact match list below it. dial checks the text
 * before it starts DialCallActivity; otherwise it shows a SureDialog bound to the tab's
 * DialHandler. simChoice holds the SIM last picked, and the touch listeners and onClick set it
 * before they dial.
 */
package com.prinelor.spp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.R;
import com.prinelor.spp.dialog.SureDialog;
import com.prinelor.spp.helper.AppVariant;

public final class TabCallView extends FrameLayout
    implements android.view.View.OnClickListener, android.view.View.OnLongClickListener
{
    /**
     * Numbers of two characters or fewer can be dialed only when they appear here; longer numbers
     * skip this list.
     */
    private String emergencyNumbers[] = {
        "112", "911", "080", "060", "01", "02", "03", "001", "002", "003", 
        "117", "190", "120", "122", "999", "000", "110", "118", "119", "08"
    };
    ImageButton dial1Button;
    ImageButton dial2Button;
    EditText digits;
    Context context;
    /**
     * The contact match list, shown by DialTextWatcher and hidden by hideContactList.
     */
    ListView listView;
    /**
     * Handler given to SureDialog in dial and used by DialHandler's delete dialogs.
     */
    DialHandler handler;
    Activity activity;
    private View deleteButton;
    byte simChoice;

    public TabCallView(Context context, Activity activity)
    {
        super(context);
        // Starts at 2 until a call button sets it to 1 or 2.
        simChoice = 2;
        handler = new DialHandler(this);
        this.activity = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.tab_call, null);
        addView(view);
        listView = (ListView)view.findViewById(R.id.calllog_list);
        // Looked up after addView, so it finds the same field that the text watcher is attached to
        // below.
        digits = (EditText)findViewById(R.id.digits);
        digits.setOnClickListener(this);
        findViewById(R.id.one).setOnClickListener(this);
        findViewById(R.id.two).setOnClickListener(this);
        findViewById(R.id.three).setOnClickListener(this);
        findViewById(R.id.four).setOnClickListener(this);
        findViewById(R.id.five).setOnClickListener(this);
        findViewById(R.id.six).setOnClickListener(this);
        findViewById(R.id.seven).setOnClickListener(this);
        findViewById(R.id.eight).setOnClickListener(this);
        findViewById(R.id.nine).setOnClickListener(this);
        findViewById(R.id.star).setOnClickListener(this);
        View zeroKey = findViewById(R.id.zero);
        zeroKey.setOnClickListener(this);
        // Zero also takes long presses, which send a plus key to the field.
        zeroKey.setOnLongClickListener(this);
        findViewById(R.id.pound).setOnClickListener(this);
        dial1Button = (ImageButton)findViewById(R.id.dial1Button);
        dial1Button.setOnTouchListener(new Dial1TouchListener(this));
        dial2Button = (ImageButton)findViewById(R.id.dial2Button);
        dial2Button.setOnTouchListener(new Dial2TouchListener(this));
        if(AppVariant.isSocBlueSeries(context))
        {
            // SocBlue variants show only the SIM 1 dial button.
            dial2Button.setVisibility(View.GONE);
        }
        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        // Delete also takes long presses, which clear the whole field.
        deleteButton.setOnLongClickListener(this);
        findViewById(R.id.call_insert_contact).setOnClickListener(this);
        // context is set before the watcher is attached, because the watcher reads dialer.context
        // on every change.
        this.context = context;
        ((DialEditText)view.findViewById(R.id.digits)).addTextChangedListener(new DialTextWatcher(this));
    }

    /**
     * Dials the field's text through the given SIM once it passes the checks below, e.g. "12345"
     * dials, "112" dials as a listed number, and "12" shows the SureDialog instead.
     */
    final void dial(byte simId)
    {
        boolean dialable = false;
        String s;
        CharSequence charsequence;
        charsequence = digits.getText();
        s = charsequence.toString();
        // Text must be non-empty and contain no whitespace or control characters; only text longer
        // than two characters, or a listed emergency number, can be dialed.
        if (s != null && s.length() != 0 && TextUtils.isGraphic(s))
            if (s.length() > 2)
            {
                dialable = true;
            } else
            {
                // Linear search: j ends equal to the array length only when no entry matches, e.g.
                // "99" runs past all 20 entries and is refused.
                String as[] = emergencyNumbers;
                int i = as.length;
                int j = 0;
                do
                {
                    if (j >= i)
                        break;
                    if (as[j].equals(s))
                        break;
                    j++;
                } while (true);
                dialable = j < i;
            }
        // A refused number starts nothing and shows a SureDialog with the tab's handler.
        if (dialable)
        {
            // Clearing the field fires DialTextWatcher with empty text, which hides the contact
            // list.
            digits.setText("");
            getContext().startActivity(DialCallActivity.createDialIntent(1, simId, charsequence.toString()));
        } else
        {
            (new SureDialog(context, handler)).show();
        }
    }

    /**
     * Appends digit to the field, or in delete mode removes the last character and ignores digit.
     */
    private void appendDigit(String digit, boolean delete)
    {
        String s1 = digits.getText().toString();
        // A field of only spaces is left unchanged because trim leaves nothing; otherwise the last
        // character goes even if it is a space, e.g. "12 " becomes "12".
        if (delete)
        {
            // delete mode: drop the last character, never append
            if (s1 != null && s1.trim().length() > 0)
                digits.setText(s1.substring(0, -1 + s1.length()));
        }
        else
            digits.setText((new StringBuilder(String.valueOf(s1))).append(digit).toString());
    }

    public final ImageButton getDial1Button()
    {
        return dial1Button;
    }

    public final ImageButton getDial2Button()
    {
        return dial2Button;
    }

    public final void hideContactList(){
        // The list takes no space until the text watcher shows it again.
        listView.setVisibility(View.GONE);}

    /**
     * Routes clicks by view id: each key appends its character, e.g. 1 then 2 gives "12", and
     * delete removes the last character.
     */
    public final void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.one:
            appendDigit("1",false);
            break;
        case R.id.two:
            appendDigit("2",false);
            break;
        case R.id.three:
            appendDigit("3",false);
            break;
        case R.id.four:
            appendDigit("4",false);
            break;
        case R.id.five:
            appendDigit("5",false);
            break;
        case R.id.six:
            appendDigit("6",false);
            break;
        case R.id.seven:
            appendDigit("7",false);
            break;
        case R.id.eight:
            appendDigit("8",false);
            break;
        case R.id.nine:
            appendDigit("9",false);
            break;
        case R.id.star:
            appendDigit("*",false);
            break;
        case R.id.zero:
            appendDigit("0",false);
            break;
        case R.id.pound:
            appendDigit("#",false);
            break;
        case R.id.dial1Button:
            simChoice = 1;
            dial(simChoice);
            break;
        case R.id.dial2Button:
            simChoice = 2;
            dial(simChoice);
            break;
        case R.id.deleteButton:
            // The digit argument is ignored in delete mode.
            appendDigit("1", true);
            break;
        case R.id.call_insert_contact:
            Log.i("t1","contact_insert_btn");
            // Opens the system insert-or-edit contact screen with the typed number prefilled as
            // the phone.
            Intent addContactIntent = new Intent("android.intent.action.INSERT_OR_EDIT");
            addContactIntent.setType("vnd.android.cursor.item/raw_contact");
            addContactIntent.putExtra("phone",digits.getText());
            getContext().startActivity(addContactIntent);
            break;
        default:
            break;
        }
    }

    /**
     * A long press on delete empties the field; a long press on zero sends a KEYCODE_PLUS key-down
     * to the field instead of appending text directly.
     */
    public final boolean onLongClick(View view)
    {
        boolean handled = true;
        switch(view.getId())
        {
        case R.id.deleteButton:
            digits.getText().clear();
            // Clears the pressed look that the long press left on the delete button.
            deleteButton.setPressed(false);
            break;
        case R.id.zero:
            KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS);
            digits.onKeyDown(KeyEvent.KEYCODE_PLUS, keyevent);
            break;
        default:
            handled = false;
        }
        // Returning true for the two handled ids stops their plain click from also firing.
        return handled;
    }
}
