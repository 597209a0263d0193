/*
 * Builds a two-button confirmation dialog from the dialog_delete layout. The constructor inflates
 * the view and creates the Dialog, initUI sets the message and labels and attaches the view, and
 * each button click is forwarded to the onClickDialogListener.
 */
package com.calraria.yndj.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calraria.yndj.R;

public class DeleteDialog {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private TextView tv_content;
	private Button leftButton,rightButton;
	private Dialog dialog;
	private View view;
	private onClickDialogListener onClickDialogListener;
	
	public DeleteDialog(Context mContext) {
		this.mContext=mContext;
		this.layoutInflater=LayoutInflater.from(mContext);
		onCreateView();
	}
	
	/**
	 * Inflated with a null parent, so the layout root's own layout parameters are not applied; the
	 * view is held until initUI attaches it.
	 */
	public void onCreateView(){
		view = layoutInflater.inflate(R.layout.dialog_delete, null);
		tv_content = (TextView) view.findViewById(R.id.mydialog_content);
		leftButton = (Button) view.findViewById(R.id.mydialog_left_button);
		rightButton = (Button) view.findViewById(R.id.mydialog_right_button);
		dialog = new Dialog(mContext, R.style.mydialog);
	}
	
	public void showDialog(){
		dialog.show();
	}
	
	public void closeDialog(){
		dialog.dismiss();
	}
	
	/**
	 * Must run before showDialog, as the view becomes the dialog's content only here. left labels
	 * the left button, right labels the right button.
	 */
	public void initUI(String content,String left,String right){
		tv_content.setText(content);
		rightButton.setText(right);
		leftButton.setText(left);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The buttons do not close the dialog themselves; the listener must call
				// closeDialog when it is done.
				onClickDialogListener.onClickRightButton();
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickDialogListener.onClickLeftButton();
			}
		});
		dialog.setContentView(view);
	}
	
	/**
	 * Set this before a button can be pressed, since the click handlers call the listener
	 * directly.
	 */
	public void setOnDialogClickListener(onClickDialogListener onClickDialogListener){
		this.onClickDialogListener = onClickDialogListener;
	}
	
	public interface onClickDialogListener{
		void onClickLeftButton();
		void onClickRightButton();
	}
}
