/*
 * Lets the user edit one text value passed in as the "name" extra and returns it to the caller as
 * the "content" extra with RESULT_OK. When the "type" extra is 101 the text must be two to six
 * characters long; any other type accepts any non-empty text.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.calraria.yndj.R;
import com.calraria.yndj.common.EditorTextPasswordFilter;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

/**
 * 编辑个人简要资料的内容
 */
public class EditContentActivity extends BaseNavActivity implements View.OnClickListener {
	String name;
	int type;

	private EditText edContent;

	/**
	 * Created on the main thread, so handleMessage runs there. setUi posts message 1 from a worker
	 * thread, which makes setValue run after onCreate has returned.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setValue();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_content);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("编辑");

		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		type=intent.getIntExtra("type", 0);

		edContent = (EditText) findView(R.id.ed_user_simple_info_content);
		
		EditorTextPasswordFilter.stringFilter(edContent);

		findView(R.id.btn_save).setOnClickListener(this);

		setUi();
	}

	private void setUi() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void setValue() {
		edContent.setText(name);
		// Assumes the "name" extra was supplied; the cursor is placed after its last character.
		edContent.setSelection(name.length());// 将光标移至文字末尾
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		this.finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String content = edContent.getText().toString();
			if ((content != null) && (content.length() > 0)) {
				if(type==101){
					// Lengths 2 to 6 pass: "ab" and six characters are accepted, while seven are
					// rejected with a toast and the screen stays open.
					if(content.length()>6 || content.length()<2){
						Utils.toast(this, "名字不能少于二位和大于六位");
					}else{
						Intent intent = new Intent();
						intent.putExtra("content", content);
						setResult(RESULT_OK, intent);
						this.finish();
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("content", content);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			} else {
				Utils.toast(this, "内容不能为空");
			}
			break;
		default:
			break;
		}
	}

}
