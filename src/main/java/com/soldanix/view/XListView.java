/*
 * A ListView with one fixed header and one fixed footer, added in init and neither selectable,
 * used as tap targets. Tapping the header asks the listener to refresh, and tapping the footer
 * asks it to load more. The loading flag guards the footer: a tap sets it and shows the progress
 * bar. Only stopLoadMore or re-enabling load-more clears it, so the caller must call stopLoadMore
 * when its page arrives. Refresh starts enabled and load-more disabled. Disabling either one hides
 * its content view, but the header or footer row stays in the list.
 */
package com.soldanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e.web.R;

/**
 * 带刷新头和"查看更多"尾的ListView。头和尾都不是可点的列表项：
 * 列表总有一个头，所以数据行的位置比适配器下标大1。
 */
public class XListView extends ListView {

	private View headerContent;
	private View footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHintView;

	/**
	 * May be null; both tap handlers check it before calling.
	 */
	private IXListViewListener listener;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad;
	private boolean loading;

	/**
	 * 重构
	 * 
	 * @param context
	 */
	public XListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 重构
	 * 
	 * @param context
	 * @param attrs
	 */
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		// 点击头部即刷新
		headerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enablePullRefresh && listener != null)
					listener.onRefresh();
			}
		});
		// Added before any adapter, so position 0 is always the header, even when its content is
		// hidden.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// 点击尾部加载更多，加载中的再次点击不算
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loading is set even when there is no listener, so the footer then stays in its
				// loading state until stopLoadMore or setPullLoadEnable(true).
				if (enablePullLoad && !loading) {
					loading = true;
					footerProgressBar.setVisibility(View.VISIBLE);
					footerHintView.setText("正在加载…");
					if (listener != null)
						listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// The footer row exists from the start, but its content stays hidden until the caller
		// enables load-more.
		setPullLoadEnable(false);
	}

	/**
	 * 是否可刷新；不可时头部隐藏
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only the content is hidden; the header row itself remains, so data positions stay offset
		// by one.
		headerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否可加载更多；不可时尾部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling also resets any load in progress to the idle hint.
			loading = false;
			footerProgressBar.setVisibility(View.GONE);
			footerHintView.setText("查看更多");
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载结束，尾部恢复为"查看更多"
	 */
	public void stopLoadMore() {
		// Does nothing unless a load is in progress, so an extra call leaves the footer untouched.
		if (loading) {
			loading = false;
			footerProgressBar.setVisibility(View.GONE);
			footerHintView.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * 刷新、加载更多的侦听器
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
