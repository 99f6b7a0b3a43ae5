/*
 * Builds one quiz row per question, each with a 1-based number label, the question text and a
 * radio group of its answers. getView inflates a fresh row on every call, and setAnserView fills
 * the group. The context must be a SoletrarActivity, because it is cast to one both to read the
 * stored answer id for a position and to report each new choice.
 */
package com.soldanix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.activity.SoletrarActivity;
import com.e.web.model.Answer;
import com.e.web.model.Question;
import com.soldanix.util.DensityUtil;

import java.util.List;

public class AnswerAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private List<Question> list;
	
	private Context context;
	
	public AnswerAdapter(Context context,List<Question> list){
		this.inflater=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so buttons added
		// below never pile up in an old group.
		View view=inflater.inflate(R.layout.answer_game_listview_item_layout, null);
		
		TextView topTv=(TextView)view.findViewById(R.id.answer_game_item_title_tag_tv);
		
		TextView titleTv=(TextView)view.findViewById(R.id.answer_game_item_title_tv);
		
		RadioGroup group=(RadioGroup)view.findViewById(R.id.anwer_game_item_radiogroup);
		
		topTv.setText("题目"+(position+1)+":");
		
		titleTv.setText(list.get(position).qdesc);
		
		setAnserView(group,position);
		
		return view;
	}
	/**
	 * 生成答案列表
	 */
	private void setAnserView(RadioGroup group,final int position){
		// A question with a null answer list gets an empty group with no listener.
		List<Answer> anslist=list.get(position).ans;
		if(anslist!=null){
			group.setEnabled(true);
			// The display width is in pixels. At 480 or less the buttons stack vertically instead
			// of following the layout's orientation.
			if(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()<=480){
				group.setOrientation(RadioGroup.VERTICAL);
			}
			// Every check change reports this row's position and the checked button id, which is
			// the answer id, to the activity.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					((SoletrarActivity)context).answer(position,checkedId);
				}
			});
			RadioGroup.LayoutParams layoutParams=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < anslist.size(); i++) {
				RadioButton button=(RadioButton)inflater.inflate(R.layout.anser_radiobutton, null);
				// Each button's id is its answer id parsed as an integer, so checkedId in the
				// listener is that answer id. A non-numeric id throws NumberFormatException.
				button.setId(Integer.parseInt(anslist.get(i).id));
				// The button whose id equals the activity's stored answer id for this position
				// starts checked, which restores the earlier choice.
				if(((SoletrarActivity)context).getAid(position)!=null&&
						anslist.get(i).id.equals(((SoletrarActivity)context).getAid(position))){
					button.setChecked(true);
				}
				button.setText(" "+anslist.get(i).adesc);
				// One params object is shared by every button and gives each a 15 dp right margin.
				layoutParams.rightMargin=(int)DensityUtil.dp2Px((Activity)context, 15);
				group.addView(button,layoutParams);
			}
		}
	}

}
