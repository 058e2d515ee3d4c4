package com.velvavan.PhotoAvatarAU;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/*
 * Twitterの認証ページを表示し、PINを入力してもらう画面。
 * Shows the Twitter authorization page given as extra "URL" and takes the PIN it shows. SharePhotoAct
 * opens it with request 508: OK returns RESULT_OK with extra "pincode", back returns RESULT_CANCELED.
 */
public class TwitterWebviewAct extends Activity {

	private WebView webView=null;
	private EditText pinText=null;
	private Button okButton=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display d=getWindowManager().getDefaultDisplay();
		float screenWidth=d.getWidth();

		LinearLayout base=new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setBackgroundColor(0xffffffff);

		// The page fills what the 44-unit PIN row below leaves.
		webView=new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		base.addView(webView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0,1.0f));

		LinearLayout pinRow=new LinearLayout(this);
		pinRow.setOrientation(LinearLayout.HORIZONTAL);
		base.addView(pinRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)(screenWidth*44.0f/320.0f)));

		pinText=new EditText(this);
		pinText.setHint("PIN");
		pinText.setSingleLine(true);
		pinText.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinText.setTextColor(0xff000000);
		pinRow.addView(pinText,new LinearLayout.LayoutParams((int)(screenWidth*240.0f/320.0f),LinearLayout.LayoutParams.FILL_PARENT));

		okButton=new Button(this);
		okButton.setText("OK");
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnPincode();
			}
		});
		pinRow.addView(okButton,new LinearLayout.LayoutParams((int)(screenWidth*80.0f/320.0f),LinearLayout.LayoutParams.FILL_PARENT));

		setContentView(base);

		String url=getIntent().getStringExtra("URL");
		// Without a page (the request token could not be had) only back leaves.
		if(url!=null) {
			webView.loadUrl(url);
		}
	}

	private void returnPincode() {
		// Spaces a user may type around the PIN are dropped. An empty field returns nothing yet.
		String pin=pinText.getText().toString().trim();
		if(pin.length()==0) return;

		Intent data=new Intent();
		data.putExtra("pincode", pin);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		if(webView!=null) {
			webView.destroy();
			webView=null;
		}
		super.onDestroy();
	}
}
