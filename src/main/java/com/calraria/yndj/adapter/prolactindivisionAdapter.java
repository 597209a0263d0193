/*
 * Turns each entry of a ProlactinDivisionResult list into an item_prolactindivision row, reusing
 * convertView through a Holder kept in the view tag. Each row shows a name, a level label, a
 * distance in km, a service count, a speciality text with a placeholder, and a head image with
 * ic_logo as the fallback. It also shows a five-star rating worked out from pingLevel. Every field
 * is set again on each call, so a recycled row shows the current entry's values.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.json.ProlactinDivisionResult;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.widget.RoundImageView;

public class prolactindivisionAdapter extends BaseAdapter {

	private Context ctx;
	private ProlactinDivisionResult datas;

	public prolactindivisionAdapter(Context ctx, ProlactinDivisionResult datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.getDatas().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		// Views are inflated and looked up only when there is nothing to recycle. Otherwise the
		// cached Holder is taken back from the tag.
		if (view == null) {
			holder = new Holder();
			view = View.inflate(ctx, R.layout.item_prolactindivision, null);
			holder.tvProlactindName = (TextView) view
					.findViewById(R.id.tv_prolactind_name);// 姓名
			holder.tvProlactindLevel = (TextView) view
					.findViewById(R.id.tv_prolactind_level);// 级别
			holder.tvProlactindDistance = (TextView) view
					.findViewById(R.id.tv_prolactind_distance);// 距离
			holder.tvServiceNumber = (TextView) view
					.findViewById(R.id.tv_service_number);// 次数
			holder.tvSpecialSkill = (TextView) view
					.findViewById(R.id.tv_special_skill);// 特长
			holder.headPortrait = (RoundImageView) view
					.findViewById(R.id.img_head_portrait);
			holder.imgStar1 = (ImageView) view.findViewById(R.id.img_star1);// 星级1
			holder.imgStar2 = (ImageView) view.findViewById(R.id.img_star2);// 星级2
			holder.imgStar3 = (ImageView) view.findViewById(R.id.img_star3);// 星级3
			holder.imgStar4 = (ImageView) view.findViewById(R.id.img_star4);// 星级4
			holder.imgStar5 = (ImageView) view.findViewById(R.id.img_star5);// 星级5
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.tvProlactindName.setText(datas.getDatas().get(position)
				.getRealName());
		// Any level other than 1, including 0, shows "首席".
		if (datas.getDatas().get(position).getLevel() == 1) {
			holder.tvProlactindLevel.setText("资深");
		} else {
			holder.tvProlactindLevel.setText("首席");
		}
		// The distance is joined to "km" by string concatenation, so a distance of 3.5 shows as
		// "3.5km".
		holder.tvProlactindDistance.setText(datas.getDatas().get(position)
				.getDistance() + "km");
		holder.tvServiceNumber.setText("服务次数 : "
				+ datas.getDatas().get(position).getOrderCount());
		// A null self-description shows the "暂无" placeholder instead of the text "null".
		if (datas.getDatas().get(position).getSelfDescription() == null) {
			holder.tvSpecialSkill.setText("服务特长 :" + "暂无 ");
		} else {
			holder.tvSpecialSkill.setText("服务特长 : "
					+ datas.getDatas().get(position).getSelfDescription());
		}
		// The tag is set to the URL just before the check, so the check passes whenever the URL is
		// non-null. A null URL shows ic_logo instead of the recycled row's earlier photo.
		holder.headPortrait.setTag(datas.getDatas().get(position)
				.getHeadImgUrl());
		String tag = (String) holder.headPortrait.getTag();
		System.out.println("11111111111111" + tag);
		if (tag != null
				&& tag.equals(datas.getDatas().get(position).getHeadImgUrl())) {
			ImageUtility.loadImage(holder.headPortrait, datas.getDatas()
					.get(position).getHeadImgUrl(), R.drawable.ic_logo);
		} else {
			ImageUtility.loadImage(holder.headPortrait, null, R.drawable.ic_logo);
		}

		// The cast truncates toward zero, so a rating of 3.7 lights three stars. Values outside 0
		// to 5 match no block, so a recycled row keeps the stars it showed before.
		int pingLevel = (int) datas.getDatas().get(position).getPingLevel();
		// 装星星
		if (pingLevel == 0) {
			holder.imgStar1.setImageResource(R.drawable.staroff);
			holder.imgStar2.setImageResource(R.drawable.staroff);
			holder.imgStar3.setImageResource(R.drawable.staroff);
			holder.imgStar4.setImageResource(R.drawable.staroff);
			holder.imgStar5.setImageResource(R.drawable.staroff);
		}
		if (pingLevel == 1) {
			holder.imgStar1.setImageResource(R.drawable.star);
			holder.imgStar2.setImageResource(R.drawable.staroff);
			holder.imgStar3.setImageResource(R.drawable.staroff);
			holder.imgStar4.setImageResource(R.drawable.staroff);
			holder.imgStar5.setImageResource(R.drawable.staroff);
		}
		if (pingLevel == 2) {
			holder.imgStar1.setImageResource(R.drawable.star);
			holder.imgStar2.setImageResource(R.drawable.star);
			holder.imgStar3.setImageResource(R.drawable.staroff);
			holder.imgStar4.setImageResource(R.drawable.staroff);
			holder.imgStar5.setImageResource(R.drawable.staroff);
		}
		if (pingLevel == 3) {
			holder.imgStar1.setImageResource(R.drawable.star);
			holder.imgStar2.setImageResource(R.drawable.star);
			holder.imgStar3.setImageResource(R.drawable.star);
			holder.imgStar4.setImageResource(R.drawable.staroff);
			holder.imgStar5.setImageResource(R.drawable.staroff);
		}
		if (pingLevel == 4) {
			holder.imgStar1.setImageResource(R.drawable.star);
			holder.imgStar2.setImageResource(R.drawable.star);
			holder.imgStar3.setImageResource(R.drawable.star);
			holder.imgStar4.setImageResource(R.drawable.star);
			holder.imgStar5.setImageResource(R.drawable.staroff);
		}
		if (pingLevel == 5) {
			holder.imgStar1.setImageResource(R.drawable.star);
			holder.imgStar2.setImageResource(R.drawable.star);
			holder.imgStar3.setImageResource(R.drawable.star);
			holder.imgStar4.setImageResource(R.drawable.star);
			holder.imgStar5.setImageResource(R.drawable.star);
		}

		return view;
	}

	/**
	 * Caches the row's views so findViewById runs only once per inflated row.
	 */
	private static class Holder {
		TextView tvProlactindName;// 姓名
		TextView tvProlactindLevel;// 级别
		TextView tvProlactindDistance;// 距离
		TextView tvServiceNumber;// 次数
		TextView tvSpecialSkill;// 特长

		ImageView imgStar1;// 星级1
		ImageView imgStar2;// 星级2
		ImageView imgStar3;// 星级3
		ImageView imgStar4;// 星级4
		ImageView imgStar5;// 星级5
		private RoundImageView headPortrait;
	}

}
