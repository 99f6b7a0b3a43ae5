/*
 * Turns a flat FAQ list into question-and-answer rows and shows them in recycled rows. The
 * constructor pairs the entries once through getFAQList, so the adapter holds its own list and
 * later changes to the passed list are not seen. getView labels each row with string resources
 * plus a 1-based number and fills in the texts of the pair.
 */
package com.soldanix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.FAQ;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题目
 */
public class FAQAdapter extends BaseAdapter{
	
	private ArrayList<FAQItem> list;
	
	private LayoutInflater inflater;
	
	private Context context;
	
	class FAQItem{
		String question;
		String answer;
	}
	
	/**
	 * Pairs consecutive entries: even indices become questions and each odd one is the answer of
	 * the question before it. For 5 entries, count is (5+1)/2 = 3. Entries 0, 2 and 4 fill the
	 * questions of items 0, 1 and 2, and entries 1 and 3 fill the answers of items 0 and 1, so
	 * item 2's answer stays null. An empty input gives an empty result.
	 */
	public ArrayList<FAQItem> getFAQList(List<FAQ> faqList){
		// an odd trailing entry is a question without an answer
		int count=(faqList.size()+1)/2;
		
		ArrayList<FAQItem> list=new ArrayList<FAQItem>();
		for (int i = 0; i < count; i++) {
			FAQItem item=new FAQItem();
			list.add(item);
		}
		
		for (int i = 0; i < faqList.size(); i++) {
			// i/2 maps both entries of a pair to the same item; for example, entries 2 and 3 both
			// go to item 1.
			int index=i/2;
			if(i%2==0){
				list.get(index).question=faqList.get(i).contents;
			}else{
				list.get(index).answer=faqList.get(i).contents;
			}
		}
		return list;
	}
	
	public FAQAdapter(Context context,List<FAQ> list){
		this.context=context;
		
		this.list=getFAQList(list);
		this.inflater=LayoutInflater.from(context);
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
	
	class ViewHolder{
		TextView qid;
		TextView aid;
		TextView title;
		TextView answer;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created and tagged only on first inflate. Recycled rows read it back from
		// the tag.
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.faq_listview_item_layout, null);
			holder.qid=(TextView)convertView.findViewById(R.id.faq_listview_item_q_tv1);
			holder.aid=(TextView)convertView.findViewById(R.id.faq_listview_item_a_tv1);
			holder.title=(TextView)convertView.findViewById(R.id.faq_listview_item_tv1);
			holder.answer=(TextView)convertView.findViewById(R.id.faq_listview_item_tv2);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		FAQItem item=list.get(position);
		
		// Both labels share one number; for example, position 0 gives the q and a strings each
		// followed by "1:".
		holder.qid.setText(context.getString(R.string.q)+(position+1)+":");
		holder.aid.setText(context.getString(R.string.a)+(position+1)+":");
		// A null question or answer (an odd list's last question has none) shows an empty text.
		if(item.question!=null)
			holder.title.setText(item.question);
		else
			holder.title.setText("");
		if(item.answer!=null)
			holder.answer.setText(item.answer);
		else
			holder.answer.setText("");
		
		return convertView;
	}

}
