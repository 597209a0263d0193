/*
 * Lists the service items in a GdDetailsResult, each with an image, name, price with a unit
 * suffix, duration in minutes and an HTML description. Two fields drive the display. index is the
 * single row whose radio button is checked, and expandPosition is the single row whose description
 * is open. Checking a radio records index, reports the choice through the onCheckedChanged
 * listener, then redraws so every other radio unchecks. Clicking the intro area or the cut-head
 * image toggles expansion the same way. setOnCheckedChanged must be called before any radio is
 * checked, because the check handler calls the listener directly.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.utils.ImageUtility;

public class ServiceProjectAdapter extends BaseAdapter {
	private Context context;
	private GdDetailsResult datas;
	/**
	 * This shared field is overwritten on each getView call and holds only the holder of the row
	 * bound last.
	 */
	ViewHolder viewHolder = null;
	/**
	 * -1 means no row is selected; keeping a single index makes the choice single-select across
	 * the list.
	 */
	private int index = -1;
	private onCheckedChanged listener;
	private View mLastView;
	private int mLastPosition;
	/**
	 * -1 means every row is collapsed; only one row can be expanded at a time.
	 */
	private int expandPosition = -1;

	public ServiceProjectAdapter(Context context, GdDetailsResult datas) {
		this.context = context;
		this.datas = datas;
		mLastPosition = -1;
	}

	@Override
	public int getCount() {
		return datas.getServiceList().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getServiceList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_service_project, null);
				viewHolder = new ViewHolder();
				viewHolder.imgProject = (ImageView) convertView
						.findViewById(R.id.img_project);
				viewHolder.tvServiceName = (TextView) convertView
						.findViewById(R.id.tv_service_name);
				viewHolder.tvServiceMoney = (TextView) convertView
						.findViewById(R.id.tv_service_money);
				viewHolder.tvServiceTime = (TextView) convertView
						.findViewById(R.id.tv_service_time);
				viewHolder.selectBtn = (RadioButton) convertView
						.findViewById(R.id.radio);
				viewHolder.lyIntroduce1 = (LinearLayout) convertView
						.findViewById(R.id.ly_introduce1);
				viewHolder.imgIntroduce=(ImageView)convertView
								.findViewById(R.id.img_introduce);
				viewHolder.tvIntroduce = (TextView) convertView
								.findViewById(R.id.tv_introduce);
				viewHolder.img_cuthead=(ImageView)convertView
						.findViewById(R.id.img_cuthead);
				viewHolder.imgIntroduce2=(ImageView)convertView
										.findViewById(R.id.img_introduce2);
				
				convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// icon_fresh is shown as the placeholder image for the item's serviceImgUrl.
		ImageUtility.loadImage(viewHolder.imgProject, datas.getServiceList()
				.get(position).getServiceImgUrl(), R.drawable.icon_fresh);
		viewHolder.tvServiceName.setText(datas.getServiceList().get(position)
				.getServiceName());
		// Money and times are shown with fixed unit suffixes appended.
		viewHolder.tvServiceMoney.setText(datas.getServiceList().get(position)
				.getMoney() + "元");
		viewHolder.tvServiceTime.setText(datas.getServiceList().get(position)
				.getTimes() + "分钟");
		// The description is parsed as HTML, so markup in it is rendered rather than shown as raw
		// text.
		viewHolder.tvIntroduce.setText(Html.fromHtml(datas.getServiceList().get(position)
				.getDescription()));
		// Only a check reacts. An uncheck, including the setChecked(false) call below, leaves
		// index unchanged, so the selection moves only when another row is checked.
		viewHolder.selectBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							index = position;
							listener.getChoiceData(position, datas);
							notifyDataSetChanged();

						}
					}
				});
		// New listeners on each bind carry the current position, so a recycled row toggles the
		// item it now shows.
		viewHolder.lyIntroduce1.setOnClickListener(new OnLvItemClickListener(
				position));
		viewHolder.img_cuthead.setOnClickListener(new OnLvItemClickListener(
				position));
		// All four views are set in both branches, so a recycled row drops the expanded or
		// collapsed state of its previous item.
		if(expandPosition == position) {  
			 viewHolder.tvIntroduce.setVisibility(View.VISIBLE);  
			 viewHolder.img_cuthead.setVisibility(View.VISIBLE);
			 viewHolder.imgIntroduce2.setVisibility(View.VISIBLE);
			 viewHolder.imgIntroduce.setVisibility(View.GONE);
			  } else{ 
				viewHolder.tvIntroduce.setVisibility(View.GONE); 
				viewHolder.img_cuthead.setVisibility(View.GONE);
				viewHolder.imgIntroduce2.setVisibility(View.GONE);
				viewHolder.imgIntroduce.setVisibility(View.VISIBLE);
			 }  

		// The radio's checked state is rebuilt from index on every bind rather than being kept by
		// the recycled view.
		if (index == position) {
			viewHolder.selectBtn.setChecked(true);
		} else {
			viewHolder.selectBtn.setChecked(false);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgProject;
		TextView tvServiceName;
		TextView tvServiceMoney;
		TextView tvServiceTime;
		RadioButton selectBtn;
		LinearLayout lyIntroduce1;
		ImageView imgIntroduce;
		TextView tvIntroduce;
		ImageView  img_cuthead;
		ImageView imgIntroduce2;
	}

	public void setOnCheckedChanged(onCheckedChanged listener) {
		this.listener = listener;
	}

	/**
	 * Gets the chosen position together with the whole result, so the receiver reads the chosen
	 * service from datas itself.
	 */
	public interface onCheckedChanged {
		public void getChoiceData(int position, GdDetailsResult datas);
	}

	class OnLvItemClickListener implements View.OnClickListener {
		private int position;

		public OnLvItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {			
			// Clicking the open row closes it; clicking any other row opens it and closes the
			// previous one. For example, with expandPosition 2, a click on row 5 sets it to 5, and
			// a second click on row 5 sets it to -1.
			if (expandPosition == position) { 
				expandPosition = -1; 
				}else{ 
					expandPosition = position;
					}
				notifyDataSetChanged();
		}
	}

}
