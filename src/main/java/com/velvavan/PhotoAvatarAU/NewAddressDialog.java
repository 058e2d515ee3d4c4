/*
 * Untitled dialog that edits one string passed in through element 0 of the caller's array. The
 * field starts with that value, OK writes the edited text back into the same element, and cancel
 * leaves it unchanged; either button closes the dialog. The caller reads the result from its own
 * array after dismissal, so the array needs at least one element.
 */
package com.velvavan.PhotoAvatarAU;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class NewAddressDialog extends Dialog implements View.OnClickListener {

	Button okBtn, cancelBtn;

	public EditText newAddressText, newNameText;

	String[] addressArray;

	private boolean touchAtFirst = true;

	public NewAddressDialog(Context context, String[] rtnArray) {

		super(context);
		addressArray = rtnArray;
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newaddress_dialog);

		okBtn = (Button) findViewById(R.id.newaddress_dialog_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.newaddress_dialog_cancel);
		cancelBtn.setOnClickListener(this);

		newAddressText = (EditText) findViewById(R.id.newaddress_dialog_edit);
		newAddressText.setText(addressArray[0]);
		newAddressText.setMaxLines(1);
		newAddressText.setTextColor(Color.BLACK);
		newAddressText.setGravity(Gravity.CENTER);
		newAddressText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// on the first touch, move the cursor to the end of the text
				if (touchAtFirst == true) {
					// The flag belongs to this dialog, so later touches place the cursor normally,
					// and returning false keeps the usual editing behaviour.
					touchAtFirst = false;
					int ind = newAddressText.getText().length();
					newAddressText.setSelection(ind);
				}
				return false;
			}
		});

		newAddressText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

	}

	@Override
	public void onClick(View v) {
		if (v == okBtn) {
			addressArray[0] = newAddressText.getText().toString();
		}
		dismiss();
	}
}
