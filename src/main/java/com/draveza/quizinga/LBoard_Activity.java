/*
 * Shows a three-page leaderboard. A background task polls the shared socket singleton until its
 * nearby and country boards are non-empty; it uses the subtopic boards when the intent's "Type"
 * extra is "ViewRanking". It then builds the three list fragments on the UI thread and attaches a
 * pager whose adapter hands them out by position. Three buttons act as a segmented control that
 * restyles itself and switches pages. Resuming starts an audio service, and leaving stops the home
 * screen's service intent unless the back button has set nextactv to 1.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.draveza.quizinga.util.FontHelper;

/*
 * Leaderboard screen
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LBoard_Activity extends FragmentActivity {

	
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	ViewPager viewPager;
	/**
	 * Nearby reads this to pick the subtopic board and score column; it is set on the UI thread
	 * before the adapter exists, so every fragment built afterwards sees the final value.
	 */
	public boolean isViewRanking=false;
	/**
	 * Static so the static adapter class can hand them out; each run of onCreate's background task
	 * replaces all three.
	 */
	private static Nearby nearby;
	private static Country country;
	private static Worldwide worldwide;
	private RelativeLayout progress_lay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.segment_control);
		FontHelper.applyFont(getApplicationContext(),findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() 
			{
				
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				// The nearby and country boards that the first two pages read as they are built are
				// waited for here, off the main thread.
				Singeltonsocket tmp = Singeltonsocket.getInstance();
				// The hasExtra test short-circuits first, so equalsIgnoreCase is never called on
				// the null that getStringExtra gives for a missing extra.
				boolean ranking = getIntent().hasExtra("Type") && getIntent().getStringExtra("Type").equalsIgnoreCase("ViewRanking");
				// Loops while either board still prints as an empty object, checking again every
				// 50 ms.
				while ((ranking ? tmp.getsubtopicNearby() : tmp.getNearby()).toString().equals("{}")
						|| (ranking ? tmp.getsubtopicCountry() : tmp.getCountry()).toString().equals("{}")) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// View work must run on the main thread; this only posts it, so doInBackground
				// returns without waiting for the pages to be built.
				LBoard_Activity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						worldwide=new Worldwide();
						nearby=new Nearby();
						country=new Country();
						progress_lay=(RelativeLayout) findViewById(R.id.progress_lay);
						progress_lay.setVisibility(View.VISIBLE);
						if(getIntent().hasExtra("Type"))
						{	
							if (getIntent().getStringExtra("Type").equalsIgnoreCase("ViewRanking")) 
							{
								isViewRanking=true;
							}
							
						}
						viewPager = (ViewPager) findViewById(R.id.viewpager);
						mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
						// A limit of 1 keeps the neighbours of the current page alive; from page
						// 0, pages 0 and 1 are built at once.
						viewPager.setOffscreenPageLimit(1);
						viewPager.setAdapter(mAppSectionsPagerAdapter);
						viewPager.setCurrentItem(0);
						
						
						
						setTab();
						
						
					}
				});
				
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				
				// Hides both this screen's overlay and the home screen's overlay once loading is
				// finished.
				progress_lay.setVisibility(View.GONE);
				if(HomeActivity.progress_lay!=null)
				{
					HomeActivity.progress_lay.setVisibility(View.GONE);
				}
				
			}
		}.execute();

	}
	private void setTab() {
		 
		final Button rbNearby=(Button) findViewById(R.id.option1);
		final Button rbCountry=(Button) findViewById(R.id.option2);
		final Button rbWorld=(Button) findViewById(R.id.option3);
		// Every callback is empty, so swiping between pages leaves the button styles as they were.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override public void onPageSelected(int position) { } 
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override public void onPageScrollStateChanged(int state) { } });
		
		// Each handler gives its own button the focused drawable and white text, resets the other
		// two to plain drawables with bluecolor text, and then selects its page: 0, 1 or 2.
		rbNearby.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			progress_lay.setVisibility(View.VISIBLE);
			rbNearby.setBackgroundResource(R.drawable.leftfocus);
			rbNearby.setTextColor(Color.WHITE);
			
			rbCountry.setBackgroundResource(R.drawable.centre);
			rbCountry.setTextColor(getResources().getColor(R.color.bluecolor));
			rbWorld.setBackgroundResource(R.drawable.right);
			rbWorld.setTextColor(getResources().getColor(R.color.bluecolor));
			
			viewPager.setCurrentItem(0);
			// Shown and hidden within the same call on the UI thread.
			progress_lay.setVisibility(View.GONE);
		} });
		rbCountry.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			rbCountry.setBackgroundResource(R.drawable.centrefocus);
			rbCountry.setTextColor(Color.WHITE);
			rbNearby.setBackgroundResource(R.drawable.left);
			rbNearby.setTextColor(getResources().getColor(R.color.bluecolor));
			rbWorld.setBackgroundResource(R.drawable.right);
			rbWorld.setTextColor(getResources().getColor(R.color.bluecolor));
			viewPager.setCurrentItem(1);
		} });
		rbWorld.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			
			rbWorld.setBackgroundResource(R.drawable.rightfocus);
			rbWorld.setTextColor(Color.WHITE);
			rbNearby.setBackgroundResource(R.drawable.left);
			rbNearby.setTextColor(getResources().getColor(R.color.bluecolor));
			rbCountry.setBackgroundResource(R.drawable.centre);
			rbCountry.setTextColor(getResources().getColor(R.color.bluecolor));
			viewPager.setCurrentItem(2);
		} });
		}
	/**
	 * 0 means leaving this screen stops the audio service; onBackPressed sets 1 so that the later
	 * pause, stop and destroy callbacks skip their own stopService.
	 */
	int nextactv =0;

	 @Override
	 protected void onPause() 
	 {
		 super.onPause();
		 if(nextactv==0) 
		 { 
			stopService(HomeActivity.objIntent);
		 }
	 }
	 
	 @Override
	 protected void onDestroy() 
	 { 
		 super.onDestroy();	
		 if(nextactv==0 && HomeActivity.objIntent!=null)	 
		 {			 	
			 stopService(HomeActivity.objIntent); 	
		 } 
	 } 
	 
	 @Override 
	 protected void onStop() 
	 { 
		super.onStop();
		 if(nextactv==0 && HomeActivity.objIntent!=null) 
		 { 
			 stopService(HomeActivity.objIntent); 
		 } 
	 }
	 
	 @Override
	 protected void onResume()
	 {
		 // Starts PlayAudio with choice 1 each time the screen returns to the front.
		 Intent objIntent=new Intent(this,PlayAudio.class);
		 objIntent.putExtra("choice", 1);
		 startService(objIntent);
		 super.onResume();
	 }
	 
	 @Override public void onBackPressed()
	 	{
		 // Set before leaving so the lifecycle callbacks skip stopping the service;
		 // super.onBackPressed is not called, so this method itself does not finish the activity.
		 nextactv=1;
		 stopService(HomeActivity.objIntent);
		 startActivity(new Intent(LBoard_Activity.this,HomeActivity.class));
	 }
	
	

	/**
	 * Static nested, so it has no outer instance and reaches the fragments only through the static
	 * fields.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			ListFragment fragment=null;
			// Indices match the buttons: 0 is nearby, 1 country, 2 worldwide; getCount keeps i
			// within these, and any other value would return null.
			switch (i) {
			case 0:
				fragment=nearby;
				break;
			case 1:
				fragment=country;
				break;
			case 2:
				fragment=worldwide;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

}
