/*
 * Feeds an adapter view with ten background-colour swatches taken from a fixed drawable array.
 * Each cell shows one swatch, and only the cell whose position equals the selected position shows
 * its check image. Callers move the selection through onItemSelect, which asks the adapter view to
 * rebind its visible cells.
 */
package com.xiaomi.barrage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.xiaomi.barrage.R;

public class ColorPickerAdapter extends BaseAdapter {
	/**
	 * This position is never checked against the array length, so an out-of-range value simply
	 * marks no cell.
	 */
	private int selectedPosition = 0;
	private LayoutInflater inflater;
	/**
	 * These two fields only hold the views of the cell bound most recently.
	 */
	private ImageView colorImgView;
	private ImageView selectedImgView;
	
	private int[] colorArray = {R.drawable.danmu_bg_color_0, R.drawable.danmu_bg_color_1, R.drawable.danmu_bg_color_2 ,R.drawable.danmu_bg_color_3 ,
						        R.drawable.danmu_bg_color_4, R.drawable.danmu_bg_color_5, R.drawable.danmu_bg_color_6 ,R.drawable.danmu_bg_color_7 ,
						        R.drawable.danmu_bg_color_8, R.drawable.danmu_bg_color_9};
	public ColorPickerAdapter(Context ctx, int defaultPos) {
		 selectedPosition = defaultPos;
		 inflater = LayoutInflater.from(ctx);
	}
	
	public void onItemSelect(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return colorArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return colorArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null ) {
			 convertView = inflater.inflate(R.layout.color_picker_item, null);
		}
		
		colorImgView = convertView.findViewById(R.id.color_image);
		selectedImgView = convertView.findViewById(R.id.color_image_picked);

		colorImgView.setBackgroundResource(colorArray[position]);
		// Visibility is set in both branches because a recycled cell may still show the mark from
		// its previous position.
		if (selectedPosition == position)
		{
			selectedImgView.setVisibility(View.VISIBLE);
		}else {
			selectedImgView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
