/*
 * Grid adapter for a consultant's certificate photos. It takes qcList from a GdDetailsResult and
 * loads each photo's image URL into a cell. It uses the ViewHolder pattern: a cell is inflated and
 * its ImageView looked up only when no recycled view is offered, and reused cells get the holder
 * back from their tag.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calraria.yndj.R;
import com.calraria.yndj.model.Photo;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.utils.ImageUtility;

/**
 * 资质照片九宫格: 每格一张 getQcList() 里的图片, 顺序同列表。
 */
public class DataAdapter extends InnerBaseAdapter<Photo> {
	private Context context;

	public DataAdapter(Context context, GdDetailsResult datas) {
		this.context = context;
		// The list is used without copying, and setData turns a null qcList into an empty grid.
		setData(datas.getQcList(), false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_certificate, null);
			viewHolder = new ViewHolder();
			viewHolder.imgCertificate = (ImageView) convertView.findViewById(R.id.img_certificate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The grid only asks for positions below getCount, so getData returns a photo here rather
		// than null.
		ImageUtility.loadImage(viewHolder.imgCertificate, getData(position).getQcImgUrl(),
				R.drawable.icon_fresh);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgCertificate;
	}

}
