/*
 * Shared navigation-bar items, built once as constants. Each is a BaseItem that pairs an Android
 * resource id with the ResType saying whether it is a string, drawable or layout. The private
 * factories fix the ResType. BaseItem also reuses the resource id as the item's id, which is what
 * its equality is based on.
 */
package com.calraria.yndj.widget;

import com.calraria.yndj.R;
import com.calraria.yndj.widget.NavigationBar.NavItem;
import com.calraria.yndj.widget.NavigationBar.NavItem.ResType;

public class NavItems {
	
	public static final NavItem back = img(R.drawable.nav_btn_back);
	public static final NavItem cancle = img(R.drawable.nav_btn_cancel);
	public static final NavItem register = text(R.string.register);
	public static final NavItem edit = text(R.string.edit);
	public static final NavItem save = text(R.string.save);
    public static final NavItem subimt = text(R.string.submit);
	
    private static NavItem text(int strResid){
    	return new BaseItem(strResid, ResType.string);
    }
    
    private static NavItem img(int imgResid){
    	return new BaseItem(imgResid, ResType.drawable);
    }
    
    private static NavItem view(int viewResid){
    	return new BaseItem(viewResid, ResType.layout);
    }
	
	/**
	 * Immutable after construction; the constructor gives id and resId the same value and nothing
	 * changes them afterwards.
	 */
	private static class BaseItem implements NavItem{
		
		private int resId;
		private int id;
		private ResType resType;
		
		public BaseItem(int resId, ResType resType) {
			super();
			this.resId = resId;
			this.id = resId;
			this.resType = resType;
		}


		@Override
		public int getResId() {
			return this.resId;
		}

		@Override
		public ResType getResType() {
			return this.resType;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + id;
			result = prime * result + resId;
			result = prime * result
					+ ((resType == null) ? 0 : resType.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			BaseItem other = (BaseItem) obj;
			// Only the class and id are compared, so two items built from the same resource id
			// count as equal.
			if (id != other.id)
				return false;
			return true;
		}

		
		@Override
		public int getId() {
			return this.id;
		}
	}
}
