/*
 * Shows a three-page swipeable first-run guide with one indicator dot per page. GuidePagerAdapter
 * serves the pre-inflated page views to the ViewPager, while the activity, as page-change
 * listener, moves the enabled state between dots. A tap on the start image of the last page opens
 * WelcomeViewPager, finishes this activity and stores isFirstIn as "0" in the sysdata preferences.
 * WelActivity reads that flag to decide whether to show this guide.
 */
package com.telvinex.shopfor19n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import common.app.util.PrefsHelper;

import com.telvinex.startopening.WelcomeViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
	public ViewPager viewPager;
	public List<View> pageViews;
	public ImageView[] dots;
	// 当前页标
	public int currentPage;
	public Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		this.context = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guide1_layout, null));
		pageViews.add(inflater.inflate(R.layout.guide2_layout, null));
		pageViews.add(inflater.inflate(R.layout.guide3_layout, null));
		viewPager = findViewById(R.id.guide_viewpager);
		GuidePagerAdapter adapter = new GuidePagerAdapter(pageViews,context);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		LinearLayout linearLayout = findViewById(R.id.ll_dots_layout);
		// The dots layout must hold at least as many ImageView children as there are pages, in
		// page order. Child i becomes the dot for page i, and all start disabled except page 0.
		dots = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			dots[i] = (ImageView) linearLayout.getChildAt(i);
			dots[i].setEnabled(false);
		}
		currentPage = 0;
		dots[currentPage].setEnabled(true);
	}

	@Override
	public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){}

	@Override
	public void onPageScrollStateChanged(int state){}
	@Override
	public void onPageSelected(int position){
		// Enables the newly selected dot and disables the previous one, then records the new index
		// for the next change.
		dots[position].setEnabled(true);
		dots[currentPage].setEnabled(false);
		currentPage = position;
	}
	public class GuidePagerAdapter extends PagerAdapter {
		public List<View> views;

		public GuidePagerAdapter(List<View> views, Context ctx) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// The click listener is set only on the last page, whose layout holds iv_start. The
			// same view object is returned as the page key, which isViewFromObject compares by
			// identity.
			if (views != null && views.size() > 0) {
				container.addView(views.get(position));
				if(position == views.size()-1) {
					ImageView imageView = views.get(position).findViewById(R.id.iv_start);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// finish() does not stop this method, so the preference write after it
							// still runs.
							GuideActivity.this.goToMain();
							new PrefsHelper(GuideActivity.this.context, "sysdata").put("isFirstIn", "0");
						}
					});
				}
				return views.get(position);
			}
			return null;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			if (views != null && views.size() > 0) {
				container.removeView(views.get(position));
			}
		}
		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}
		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}
	}
	private void goToMain() {
		startActivity(new Intent(GuideActivity.this, WelcomeViewPager.class));
		finish();
	}
}
