/*
 * Shows the messages of a thread in mms_thread_line views. It binds columns through
 * MmsThreadViewBinder and then places each bubble on the left or right according to its type.
 * highlightNumbers marks runs of digits in a message text.
 */
package com.prinelor.spp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.prinelor.spp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MmsThreadAdapter extends SimpleCursorAdapter {

    public MmsThreadAdapter(Context mContext, Cursor c, String[] from, int[] to) {
        super(mContext, R.layout.mms_thread_line, c, from, to);
        setViewBinder(new MmsThreadViewBinder(this));
    }
    
    public static SpannableString highlightNumbers(String string) {
        SpannableString span = new SpannableString(string);
        // For "code 1234 or 123456" the four-digit run is too short, so only offsets 13 to 19 are
        // spanned. A 25-digit run matches its first 22 digits, and the 3 left over are too few for
        // another match.
        Pattern pattern = Pattern.compile("\\d{5,22}");
        Matcher matcher = pattern.matcher(string);
       
        while (matcher.find()) {
            span.setSpan(new UnderlineSpan(), matcher.start(), matcher.end(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
           
            // The colour span covers the same range as the underline.
            span.setSpan(new ForegroundColorSpan(Color.BLUE), matcher.start(),
                    matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
                   
        return span;
    }
 
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super runs first so the view binder fills the columns before the layout is adjusted.
        super.bindView(view, context, cursor);
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        // Types 0 and 1 go left with the other party's background. Every other type goes right
        // with the user's background. Both branches set gravity and background, so a reused row is
        // fully reset.
        if (type == 1 || type == 0) {
            ((LinearLayout) view.findViewById(R.id.mms_content_layout))
                    .setGravity(Gravity.LEFT);
            ((TextView) view.findViewById(R.id.mms_content))
                    .setBackgroundResource(R.drawable.mms_other_content_background);
           
        } else {
            ((LinearLayout) view.findViewById(R.id.mms_content_layout))
                    .setGravity(Gravity.RIGHT);
            ((TextView) view.findViewById(R.id.mms_content))
                    .setBackgroundResource(R.drawable.mms_user_content_background);
           
        }
    }

}
