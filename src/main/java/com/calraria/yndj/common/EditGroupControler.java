/*
 * Runs a group of EditText boxes as one input, such as a code split across boxes, where only the
 * box at focuseableIndex is focusable at a time. Filling a box to mPerEditMaxInput characters
 * moves focus to the next box. Deleting in an empty box clears the previous box and moves back to
 * it. Filling the last box, or pressing Done in any box, hides the soft keyboard and reports to
 * the EditGroupCallback, but only when one is set. A touch on any box always focuses the current
 * box, so the user cannot jump ahead or back by tapping.
 */
package com.calraria.yndj.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

public class EditGroupControler {

	private EditText[] mGroup;
	private Context mContext;
	/**
	 * Index of the only box that is focusable right now. Only switchFocuse changes it, after
	 * clamping the new value into the array's range.
	 */
	private int focuseableIndex;
	private InputMethodManager imm;
	private int mPerEditMaxInput;

	/**
	 * The group needs at least one box, since switchFocuse(0) at the end indexes into mGroup. Each
	 * box gets the same listeners, so all of them read the shared focuseableIndex.
	 */
	public EditGroupControler(Context context, int perEditMaxInput, EditText... group) {
		mContext = context;
		mGroup = group;
		focuseableIndex = 0;
		mPerEditMaxInput = perEditMaxInput;
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (EditText e : mGroup) {
			e.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			e.addTextChangedListener(textWatcher);
			e.setOnTouchListener(onTouchListener);
			checkInputLengthFilter(e);
			// Every box starts unfocusable, so that the switchFocuse(0) call below turns on the
			// first box alone.
			setFocuseable(e, false);
			e.setOnKeyListener(onKeyListener);
			e.setOnEditorActionListener(editorActionListener);
		}
		switchFocuse(0);
	}

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				notifyInputActionEnter();
				break;

			default:
				break;
			}
			// Returns true for every action id, so each one is reported as handled, not only Done.
			return true;
		}
	};

	private OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts on the key-down of delete, before the EditText deletes, so only a box that was
			// already empty moves back. Returning false still lets the EditText handle the key
			// itself.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
				EditText e = (EditText) v;
				if (e.getText().length() <= 0) {
					goBack();
				}
			}
			return false;
		}
	};

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On release, focus goes to the current box rather than the box that was touched.
			// Returning true consumes the touch, so the EditText does not move its own cursor or
			// focus.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				switchFocuse(focuseableIndex);
				imm.showSoftInput(mGroup[focuseableIndex], 0);
			}

			return true;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher is shared by all boxes and acts on focuseableIndex, so it assumes the
			// change came from the focused box. The length filter keeps each box at most
			// mPerEditMaxInput long, so the equality test catches a full box. For example, with a
			// maximum of 1, typing one digit gives a length of 1 and focus moves on. The
			// setText("") in goBack gives a length of 0, which does not move focus.
			if (s.length() == mPerEditMaxInput) {
				if (focuseableIndex == mGroup.length - 1) {
					notifyInputWorkFinish();
				} else {
					switchFocuse(focuseableIndex + 1);
				}
			}
		}
	};

	/**
	 * Caps the box at mPerEditMaxInput characters and keeps its other filters. It replaces the
	 * first LengthFilter it finds, or appends one when there is none. For example, filters [A]
	 * become [A, LengthFilter(max)].
	 */
	private void checkInputLengthFilter(final EditText e) {
		InputFilter[] filters = e.getFilters();
		if (filters != null) {
			int len = filters.length;
			LengthFilter lFilter = null;
			int lFilterIndex = -1;
			for (int i = 0; i < len; i++) {
				InputFilter fi = filters[i];
				if (fi instanceof LengthFilter) {
					lFilter = (LengthFilter) fi;
					lFilterIndex = i;
					break;
				}
			}

			LengthFilter newFilter = new LengthFilter(mPerEditMaxInput);
			if (lFilter == null) {
				filters = Arrays.copyOf(filters, filters.length + 1);
				filters[filters.length - 1] = newFilter;
			} else {
				filters[lFilterIndex] = newFilter;
			}
		}else{
			filters = new InputFilter[]{new LengthFilter(mPerEditMaxInput)};
		}
		e.setFilters(filters);
	}

	private void setFocuseable(EditText e, boolean enable) {
		e.setFocusable(enable);
		e.setFocusableInTouchMode(enable);
	}

	/**
	 * Clamps the index first. With 4 boxes, 7 becomes 3 and -2 becomes 0. The new box is enabled
	 * and focused before the old one is disabled. When the index is unchanged, nothing is
	 * disabled.
	 */
	private void switchFocuse(int index) {
		if (index < 0) {
			index = 0;
		} else if (index > mGroup.length - 1) {
			index = mGroup.length - 1;
		}

		setFocuseable(mGroup[index], true);
		mGroup[index].requestFocusFromTouch();
		mGroup[index].requestFocus();

		if (index != focuseableIndex) {
			setFocuseable(mGroup[focuseableIndex], false);
			focuseableIndex = index;
		}
	}

	/**
	 * Does nothing on the first box. Otherwise it empties the previous box, so the next character
	 * typed goes into that box.
	 */
	private void goBack() {
		if (focuseableIndex != 0) {
			int backIndex = focuseableIndex - 1;
			if (backIndex >= 0 && backIndex <= mGroup.length - 1) {
				mGroup[backIndex].setText("");
				switchFocuse(backIndex);
			}
		}
	}

	public void hideInputMethod() {
		// Uses the first box's window token, which serves every box in the same window.
		imm.hideSoftInputFromWindow(mGroup[0].getWindowToken(), 0);
	}

	// -------- Finish callback -----//

	private void notifyInputWorkFinish() {
		if (mEditGroupCallback != null) {
			hideInputMethod();
			mEditGroupCallback.onInputFinish(this);
		}
	}

	private void notifyInputActionEnter() {
		if (mEditGroupCallback != null) {
			hideInputMethod();
			mEditGroupCallback.onInputActionEnter(this);
		}
	}

	/**
	 * 获取输入组合的文本(同步)
	 * 
	 * @return 输入文本的集合。 不可能为null
	 */
	public Editable[] getGroupText() {
		// Returns one Editable per box, in the order the boxes were passed to the constructor.
		Editable[] result = new Editable[mGroup.length];
		int size = mGroup.length;
		for (int i = 0; i < size; i++) {
			result[i] = mGroup[i].getText();
		}
		return result;
	}

	public int getGroupSize() {
		return mGroup.length;
	}

	private EditGroupCallback mEditGroupCallback;

	public void setEditGroupCallback(EditGroupCallback cb) {
		mEditGroupCallback = cb;
	}

	public interface EditGroupCallback {
		void onInputFinish(EditGroupControler controler);

		void onInputActionEnter(EditGroupControler controler);
	}
}
