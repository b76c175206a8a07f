/*
 * A popup with six buttons (up, down, left, right, big, small) that fills the parent's width and
 * wraps its height, with no background drawable. Subclasses supply each button's click listener
 * through the six abstract factory methods. The constructor calls initListener, so those methods
 * run during the superclass constructor, before any field of the subclass has been initialized.
 */
package com.zentalix.zb.supereye.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zentalix.zb.supereye.v2.R;

public abstract class CloudDeckPop extends PopupWindow{
	private Button up,down,left,right,big,small;
	private View view;
	public CloudDeckPop(Context c) {
		super(c);
		LayoutInflater inflater = (LayoutInflater) c
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cloud_deck_pop, null);
		
		up = (Button)view.findViewById(R.id.cloud_deck_up);
		down = (Button)view.findViewById(R.id.cloud_deck_down);
		left = (Button)view.findViewById(R.id.cloud_deck_left);
		right = (Button)view.findViewById(R.id.cloud_deck_right);
		big = (Button)view.findViewById(R.id.cloud_deck_big);
		small= (Button)view.findViewById(R.id.cloud_deck_small);
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(null);
		this.setContentView(view);
		initListener();
	}
	/**
	 * Each factory is called once per call here; calling it again swaps in fresh listeners.
	 */
	public void initListener(){
		up.setOnClickListener(upBtnClickListener());
		down.setOnClickListener(downBtnClickListener());
		left.setOnClickListener(leftBtnClickListener());
		right.setOnClickListener(rightBtnClickListener());
		small.setOnClickListener(smallClickListener());
		big.setOnClickListener(bigClickListener());
	}
	/**
	 * Six factories follow, each returning the handler for one button.
	 */
	public abstract View.OnClickListener upBtnClickListener();
	public abstract View.OnClickListener downBtnClickListener();
	public abstract View.OnClickListener leftBtnClickListener();
	public abstract View.OnClickListener rightBtnClickListener();
	public abstract View.OnClickListener smallClickListener();
	public abstract View.OnClickListener bigClickListener();
}
