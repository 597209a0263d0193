package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calraria.yndj.R;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.utils.ImageUtility;

/**
 * 资质照片九宫格: 每格一张 getQcList() 里的图片, 顺序同列表。
 */
public class DataAdapter extends BaseAdapter {
	private Context context;
	private GdDetailsResult datas;

	public DataAdapter(Context context, GdDetailsResult datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.getQcList().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getQcList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		ImageUtility.loadImage(viewHolder.imgCertificate, datas.getQcList().get(position).getQcImgUrl(),
				R.drawable.icon_fresh);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgCertificate;
	}

}
