/*
 * Declares only a nested holder class grouping four text views.
 */
package com.soldanix.view.adapter;

import android.widget.TextView;

public class RankingListViewAdapter {
	class ViewHolder {
		TextView no;
		TextView name;
		TextView jifen;
		TextView time;
	}
}
