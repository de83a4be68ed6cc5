/*
 * Keeps a zero-sized, initially unfocusable EditText as the hidden target of the soft keyboard.
 * bind attaches a LimitedTextItem, clears the text, picks the input type, takes focus and shows
 * the keyboard; after that, every text change is copied to that item. Delete presses are caught by
 * a wrapping input connection that trims the item's label, and Done or Send hides the keyboard.
 */
package com.quatevel.backtalk;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class KeyboardInput extends EditText {
	public LimitedTextItem listener;
	private boolean touchEnabled = false;
	private boolean focusReady = false;
	private boolean plainText = false;

	public KeyboardInput(Context c) {
		super(c);
		setSingleLine();
		setCursorVisible(false);
		setWidth(0);
		setHeight(0);
		setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		setFocusable(false);
		setFocusableInTouchMode(false);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch is honored only while bind is requesting focus; at all other times touches are
		// ignored.
		if (touchEnabled) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		return new BackspaceConnection(super.onCreateInputConnection(editorInfo), true);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int count) {
		super.onTextChanged(text, start, before, count);

		if (listener != null) {
			listener.setText(text.toString());
		}
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_SEND) {
			Activity.instance.inputHandler.hideKeyboard();
		}

		super.onEditorAction(actionCode);
	}

	void bind(LimitedTextItem clear, boolean plain) {
		listener = clear;
		// The listener is assigned first, so this reset reaches the new item through
		// onTextChanged.
		setText("");

		// The input type is reset only when the mode changes; the initial false matches the
		// constructor's no-suggestions type.
		if (plain != plainText) {
			plainText = plain;
			if (plain) {
				setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
		}

		if (!focusReady) {
			focusReady = true;
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		touchEnabled = true;
		requestFocus();
		Activity.instance.inputHandler.showKeyboard();
		touchEnabled = false;
	}

	/**
	 * <p>Register backspace key.</p>
	 */
	private class BackspaceConnection extends InputConnectionWrapper {
		public BackspaceConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Only the key-down half of a delete press trims text, so one press removes one
			// character. An empty label is left as it is, and the event still goes on to the
			// wrapped connection.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && listener != null) {
				String newText = listener.label.getText();

				if (newText.length() > 0) {
					Activity.instance.textInput.setText(newText.substring(0, newText.length() - 1));
					Activity.instance.textInput.setSelection(newText.length() - 1);
				}
			}

			return super.sendKeyEvent(event);
		}
	}
}
