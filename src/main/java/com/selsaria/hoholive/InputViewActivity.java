/*
 * Shows one text field, filled and typed from the caller's intent extras. On OK it returns the
 * edited text under the same _GameInputValue key with RESULT_OK and closes.
 */
package com.selsaria.hoholive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.selsaria.GameEmpireUniverse.qh360.R;

/*
 * 游戏的文字输入页面：确定后把输入的文字作为结果返回给游戏
 */
public class InputViewActivity extends Activity {
	private EditText mEditText;

	// 由游戏的原生库(libcocos2dcpp)实现
	public static native void androidNotify(String code, String value);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_view);

		mEditText = findViewById(R.id.input_edit);
		String inputType = getIntent().getStringExtra("_GameInputType");
		// A missing or unknown _GameInputType falls back to plain text, and the comparisons are
		// written so that a null type cannot throw.
		if ("password".equals(inputType)) {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if ("number".equals(inputType)) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// A missing value extra leaves the field empty, since setText treats null as empty text.
		mEditText.setText(getIntent().getStringExtra("_GameInputValue"));

		findViewById(R.id.input_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("_GameInputValue", mEditText.getText().toString());
				// Leaving with Back instead of OK ends with RESULT_CANCELED and no data.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
