/*
 * Renders the reviews in an EvaluateResult, one row per review, with the user name, the submission
 * date, the review text and five star images. The rating picks how many of the five stars use the
 * star drawable. Each review field is read from datas on every bind, so the list always shows the
 * current contents of getReviewList(). Rows are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.json.EvaluateResult;

public class EvaluateAdapter extends BaseAdapter{
	private Context context;
	/**
	 * getCount, getItem and getView all read datas.getReviewList(), so datas must not be null.
	 */
	private EvaluateResult datas;
	


	public EvaluateAdapter(Context context, EvaluateResult datas) {
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		return datas.getReviewList().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getReviewList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position; reviews carry no id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_evaluate, null);
			viewHolder = new ViewHolder();
			viewHolder.imgStarOne=(ImageView)convertView.findViewById(R.id.img_star_one);
			viewHolder.imgStarTwo=(ImageView)convertView.findViewById(R.id.img_star_two);
			viewHolder.imgStarThree=(ImageView)convertView.findViewById(R.id.img_star_three);
			viewHolder.imgStarFour=(ImageView)convertView.findViewById(R.id.img_star_four);
			viewHolder.imgStarFive=(ImageView)convertView.findViewById(R.id.img_star_five);
			viewHolder.evaluateName=(TextView)convertView.findViewById(R.id.evaluate_name);
			viewHolder.evaluateTime=(TextView)convertView.findViewById(R.id.evaluate_time);
			viewHolder.tvEvaluateContent=(TextView)convertView.findViewById(R.id.tv_evaluate_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Name, date and text are set on every bind, which overwrites whatever a recycled row
		// showed before.
		viewHolder.evaluateName.setText(datas.getReviewList().get(position).getUserName());
		viewHolder.evaluateTime.setText(datas.getReviewList().get(position).getReviewSubmittedDate());
		viewHolder.tvEvaluateContent.setText(datas.getReviewList().get(position).getReviewText());
		System.out.println("mingzi_____________"+datas.getReviewList().get(position).getUserName());
		// A rating of n lights the first n stars and dims the rest; for example rating 3 gives
		// star on one to three and staroff on four and five. Every branch sets all five images, so
		// a recycled row never keeps an earlier review's stars. A rating outside 1 to 5 matches no
		// branch, so the images are left as they were: the layout's own drawables on a fresh row,
		// or the previous review's stars on a recycled one.
		if(datas.getReviewList().get(position).getRating()==1){
			viewHolder.imgStarOne.setImageResource(R.drawable.star);
			viewHolder.imgStarTwo.setImageResource(R.drawable.staroff);
			viewHolder.imgStarThree.setImageResource(R.drawable.staroff);
			viewHolder.imgStarFour.setImageResource(R.drawable.staroff);
			viewHolder.imgStarFive.setImageResource(R.drawable.staroff);
		}else if(datas.getReviewList().get(position).getRating()==2){
			viewHolder.imgStarOne.setImageResource(R.drawable.star);
			viewHolder.imgStarTwo.setImageResource(R.drawable.star);
			viewHolder.imgStarThree.setImageResource(R.drawable.staroff);
			viewHolder.imgStarFour.setImageResource(R.drawable.staroff);
			viewHolder.imgStarFive.setImageResource(R.drawable.staroff);
		}else if(datas.getReviewList().get(position).getRating()==3){
			viewHolder.imgStarOne.setImageResource(R.drawable.star);
			viewHolder.imgStarTwo.setImageResource(R.drawable.star);
			viewHolder.imgStarThree.setImageResource(R.drawable.star);
			viewHolder.imgStarFour.setImageResource(R.drawable.staroff);
			viewHolder.imgStarFive.setImageResource(R.drawable.staroff);
		}else if(datas.getReviewList().get(position).getRating()==4){
			viewHolder.imgStarOne.setImageResource(R.drawable.star);
			viewHolder.imgStarTwo.setImageResource(R.drawable.star);
			viewHolder.imgStarThree.setImageResource(R.drawable.star);
			viewHolder.imgStarFour.setImageResource(R.drawable.star);
			viewHolder.imgStarFive.setImageResource(R.drawable.staroff);
		}else if(datas.getReviewList().get(position).getRating()==5){
			viewHolder.imgStarOne.setImageResource(R.drawable.star);
			viewHolder.imgStarTwo.setImageResource(R.drawable.star);
			viewHolder.imgStarThree.setImageResource(R.drawable.star);
			viewHolder.imgStarFour.setImageResource(R.drawable.star);
			viewHolder.imgStarFive.setImageResource(R.drawable.star);
		}
		return convertView;
	}

	/**
	 * Holds the five star images in left-to-right order along with the three text views, so
	 * getView can set them without looking them up again.
	 */
	private static class ViewHolder {
		ImageView imgStarOne;
		ImageView imgStarTwo;
		ImageView imgStarThree;
		ImageView imgStarFour;
		ImageView imgStarFive;
		TextView evaluateName;
		TextView evaluateTime;
		TextView tvEvaluateContent;
	}
	
}
