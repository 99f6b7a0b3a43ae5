/*
 * Checks that four list adapters reset every field when getView recycles a row. Each test renders
 * item 0, passes that view back as convertView for item 1, and asserts that nothing of item 0
 * survives. Item 1 always lacks something: a listener, an avatar, or an answer. The shared counter
 * listener records taps, so a recycled button that still calls item 0's listener shows up as a
 * nonzero count.
 */
package com.soldanix.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.FAQ;
import com.e.web.model.ItemClickListener;
import com.e.web.model.ListViewItem;
import com.e.web.model.Offer;
import com.e.web.model.ShareInfo;
import com.soldanix.util.SyncImageLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A row shown for one item and then recycled for another that lacks a field shows nothing of the first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecycledRowsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ListView parent = new ListView(context);
	/**
	 * A one-element array, so the anonymous listener can increment it.
	 */
	private final int[] taps = new int[1];
	private final ItemClickListener counter = new ItemClickListener() {
		@Override
		public void onClick() {
			taps[0]++;
		}
	};

	@Test
	public void buttonRowWithoutListenerRunsNoOtherItemsAction() {
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();
		for (int i = 0; i < 2; i++) {
			ListViewItem item = new ListViewItem();
			item.setName("任务" + i);
			item.setResourceId(R.drawable.pic1);
			item.setListener(i == 0 ? counter : null);
			items.add(item);
		}
		ButtonListViewAdapter adapter = new ButtonListViewAdapter(context, items);
		// getView(0) builds the row, and getView(1, row) reuses it, as ListView does when
		// scrolling.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		// Item 1 has no listener, so the tap must leave the count at 0.
		row.findViewById(R.id.home_firstpage_listview_item_btn).performClick();
		assertEquals(0, taps[0]);
	}

	@Test
	public void offerRowWithoutListenerRunsNoOtherOffersAction() {
		ArrayList<Offer> offers = new ArrayList<Offer>();
		for (int i = 0; i < 2; i++) {
			Offer offer = new Offer();
			offer.offerid = "90" + i;
			offer.offername = "优惠" + i;
			offer.offerstarttime = "2024-05-01 10:00:00";
			offer.setListener(i == 0 ? counter : null);
			offers.add(offer);
		}
		OffersListViewAdapter adapter = new OffersListViewAdapter(context, offers);
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		row.findViewById(R.id.home_firstpage_listview_item_btn).performClick();
		assertEquals(0, taps[0]);
	}

	@Test
	public void shareRowWithoutImageShowsNoOtherSharesPicture() throws Exception {
		// Random pixels from a fixed seed give an image that differs from a blank one yet is the
		// same on every run.
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 40; y++)
				img.setRGB(x, y, random.nextInt());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ShareInfo withAvatar = new ShareInfo();
		withAvatar.setB(Base64.getEncoder().encodeToString(png.toByteArray()));
		ShareInfo without = new ShareInfo();
		without.setN("用户2");

		// The avatar was loaded when its row was shown before, so the loader has it cached.
		SyncImageLoader loader = new SyncImageLoader();
		final CountDownLatch loaded = new CountDownLatch(1);
		// The first load runs asynchronously, and the latch opens when it completes.
		loader.loadImage(0, withAvatar.getB(), new SyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer position, Drawable drawable) {
				loaded.countDown();
			}

			@Override
			public void onError(Integer position) {
			}
		});
		// Polls at most 100 times for 50 ms each, idling the main looper in between so a result
		// posted there is delivered.
		for (int i = 0; i < 100 && !loaded.await(50, TimeUnit.MILLISECONDS); i++)
			shadowOf(Looper.getMainLooper()).idle();
		// With a null listener the loader is expected to return the cached drawable directly;
		// assertNotNull proves the cache holds it.
		Drawable avatar = loader.loadImage(0, withAvatar.getB(), null);
		assertNotNull(avatar);

		ShareListViewAdapter adapter = new ShareListViewAdapter(context, Arrays.asList(withAvatar, without), loader, parent);
		View row = adapter.getView(0, null, parent);
		ImageView iv = (ImageView) row.findViewById(R.id.share_type_item_iv);
		// The adapter may set the avatar as the image or as the background, so both slots are
		// checked.
		assertTrue(iv.getDrawable() == avatar || iv.getBackground() == avatar);
		adapter.getView(1, row, parent);
		// After recycling for a share without an avatar, neither slot may still hold it.
		assertTrue(iv.getDrawable() != avatar && iv.getBackground() != avatar);
	}

	@Test
	public void lastQuestionOfAnOddFaqShowsNoOtherAnswer() {
		ArrayList<FAQ> faq = new ArrayList<FAQ>();
		for (String s : new String[] { "如何充值?", "在充值页下单。", "如何分享?" }) {
			FAQ f = new FAQ();
			f.contents = s;
			faq.add(f);
		}
		FAQAdapter adapter = new FAQAdapter(context, faq);
		// FAQ contents pair up as question and answer, so three entries make two rows; row 1 has a
		// question but no answer and must not keep row 0's answer.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("如何分享?", ((TextView) row.findViewById(R.id.faq_listview_item_tv1)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.faq_listview_item_tv2)).getText().toString());
	}
}
