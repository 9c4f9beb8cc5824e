/*
 * Takes a 4-digit code through a hidden EditText and shows each character in one of four
 * TextViews. A TextWatcher refreshes the boxes after every edit and, using the previous length,
 * tells the listener when text was deleted or when all four characters are present.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;

/**
 * Entry of a 4-digit SMS code: a hidden field takes the digits and the four boxes
 * item_code_iv1..item_code_iv4 show them one each.
 */
public class SecurityCodeView extends RelativeLayout {

    /**
     * Both methods are called from afterTextChanged on the thread that edits the text.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }

    private final EditText editText;
    private final TextView[] boxes = new TextView[4];
    private InputCompleteListener inputCompleteListener;
    /**
     * The text length after the previous edit. Comparing against it is how a deletion is told
     * apart from typing.
     */
    private int lastLength;

    public SecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_security_code, this);
        editText = (EditText) findViewById(R.id.item_edittext);
        boxes[0] = (TextView) findViewById(R.id.item_code_iv1);
        boxes[1] = (TextView) findViewById(R.id.item_code_iv2);
        boxes[2] = (TextView) findViewById(R.id.item_code_iv3);
        boxes[3] = (TextView) findViewById(R.id.item_code_iv4);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Box i shows the i-th character or nothing. For example, "12" gives "1", "2", "",
                // "", and any characters past the fourth are not shown.
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                if (inputCompleteListener != null) {
                    // Shrinking always reports a deletion. Otherwise, reaching exactly 4 reports
                    // completion: 3→4 calls inputComplete and 4→3 calls deleteContent(true). A
                    // paste that makes 5 characters calls neither.
                    if (code.length() < lastLength) {
                        inputCompleteListener.deleteContent(true);
                    } else if (code.length() == boxes.length) {
                        inputCompleteListener.inputComplete();
                    }
                }
                // Updated even when there is no listener, so a listener set later compares against
                // the real previous length.
                lastLength = code.length();
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * The digits typed so far.
     */
    public String getEditContent() {
        // Reads the hidden field, so it may hold more than four characters if more were entered.
        return editText.getText().toString();
    }
}
