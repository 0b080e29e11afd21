/*
 * Backs a chat list for one conversation partner: its rows are the fetched message thread followed
 * by locally pending outgoing texts. A Timer calls getItems every 15 seconds; getItems fetches the
 * thread over XMLComm, caches one composited avatar per user id and posts the response to
 * mHandler, so the swap and the refresh happen on the adapter's own thread. SendMessage shows its
 * text as a pending row at once and sends it in the background. On success it refetches the
 * thread, then drops the pending row through the same handler. The constructor already starts
 * polling, and stopTimer is the only call here that ends it.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ListUser;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamLevelkuldoRequest;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamLevelkuldoRequestParameterek;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamLevelkuldoResponse;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamRequest;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamResponse;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamResponseLevelfolyam;
import com.obbevex.randivonal.Models.PostafiokLevelfolyamResponseLevelfolyamLevelek;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.util.OverflowHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Texts of sends still in flight, shown after the fetched messages. It is read and changed
	 * only from the main thread: in onPreExecute, in the posted removal runnable, and in getCount
	 * and getView.
	 */
	private ArrayList<String> notSent;
	private int userId;
	private int randijoypoz;
	/**
	 * Composited avatar per user id. It is written on background threads and read in getView on
	 * the main thread, hence the concurrent map.
	 */
	private ConcurrentHashMap<Integer,ListUser> users;
	/**
	 * Replaced only inside mHandler, so getCount and getView always see a response and its levelek
	 * list from the same thread.
	 */
	private PostafiokLevelfolyamResponse postafiokLevelfolyamResponse;

	/**
	 * Built once in the constructor and reused by every poll, so the session values are the ones
	 * present at construction.
	 */
	private PostafiokLevelfolyamRequest postafiokLevelfolyamRequest;

	private Timer refreshTimer;
	private TimerTask refreshTimerTask;

	/**
	 * getItems runs on the timer thread or the send task's thread; posting the fetched thread here
	 * swaps it in and calls notifyDataSetChanged on the thread that created the adapter.
	 */
	public Handler mHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			postafiokLevelfolyamResponse = (PostafiokLevelfolyamResponse) msg.obj;
			notifyDataSetChanged();
		}
	};


	public void stopTimer(){
		// Cancel, purge and clear the field so that a later startTimer builds a new Timer, because
		// a cancelled Timer cannot be scheduled again.
		if (refreshTimer != null){
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}


	public void startTimer(){
		if (refreshTimer == null)
		{
			refreshTimer = new Timer();
			refreshTimerTask = new TimerTask() {

				@Override
				public void run() {
					getItems();
				}
			};
			// The first poll runs 15 seconds after start, not at once, so the list stays empty
			// until then unless getItems is called directly.
			refreshTimer.scheduleAtFixedRate(refreshTimerTask, 15000, 15000);
		}
	}

	public MessageAdapter(Context context, int userId, int randijoypoz){
		this.context = context;
		this.userId = userId;
		this.randijoypoz =randijoypoz;
		notSent = new ArrayList<String>();
		users = new ConcurrentHashMap<Integer, ListUser>();
		// An empty thread lets getCount and getView work before the first fetch arrives.
		postafiokLevelfolyamResponse = new PostafiokLevelfolyamResponse();
		postafiokLevelfolyamResponse.felhasznaloklevelfolyam = new PostafiokLevelfolyamResponseLevelfolyam();
		postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek = new ArrayList<PostafiokLevelfolyamResponseLevelfolyamLevelek>();

		postafiokLevelfolyamRequest = new PostafiokLevelfolyamRequest();
		postafiokLevelfolyamRequest.session = Enums.session;
		postafiokLevelfolyamRequest.randijoysession = Enums.randisession;
		postafiokLevelfolyamRequest.userid2 = userId;

		startTimer();
	}

	public boolean getOnline(){
		// True only when a response with a thread is present and its online value equals the boxed
		// int 1; a missing value counts as offline.
		return (postafiokLevelfolyamResponse != null && postafiokLevelfolyamResponse.felhasznaloklevelfolyam != null && postafiokLevelfolyamResponse.felhasznaloklevelfolyam.online != null && postafiokLevelfolyamResponse.felhasznaloklevelfolyam.online.equals(1)); 
	}

	public int getCount() {
		// Fetched messages come first, then pending sends. For example, 5 fetched and 2 pending
		// give 7 rows.
		return postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek.size() + notSent.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Runs on the timer thread or a SendMessage background thread, never the main thread, because
	 * it does network and bitmap work synchronously. It does nothing until Enums.userProfileData
	 * is set.
	 */
	public void getItems()
	{
		if(Enums.userProfileData != null)
		{
			XMLComm<PostafiokLevelfolyamResponse> comm = new XMLComm<PostafiokLevelfolyamResponse>();
			try {
				// On NetErrorException nothing is posted, so the previous thread and the cached
				// avatars remain.
				PostafiokLevelfolyamResponse rs = comm.SendData(postafiokLevelfolyamRequest, "https://api.service.example/index.php", PostafiokLevelfolyamResponse.class);



				ArrayList<ListUser> conversationUsers = new ArrayList<ListUser>();


				// The partner row takes its photo from the fetched response, while the own row
				// below takes it from the stored profile.
				ListUser partner = new ListUser();
				partner.setKod(userId);
				partner.setFoto(rs.foto);
				partner.setRandijoypoz(randijoypoz);
				// The partner's nem is chosen as the other of the two literal values, based on the
				// own profile's nem. Any value other than the first literal yields the first
				// literal.
				partner.setNem(Enums.userProfileData.nem.equals("férfi") ? "nő" : "férfi");
				conversationUsers.add(partner);


				ListUser ownUser = new ListUser();
				ownUser.setKod(Enums.userProfileData.kod);
				ownUser.setFoto(Enums.userProfileData.foto);
				ownUser.setRandijoypoz(Enums.userProfileData.randijoypoz);
				ownUser.setNem(Enums.userProfileData.nem);
				conversationUsers.add(ownUser);

				for(ListUser conversationUser : conversationUsers){
					if(!users.containsKey(conversationUser.getKod())) // mar meglevo nem bolygatjuk
					{
						ListUser u = new ListUser();
						u.setKod(conversationUser.getKod());
						String imgUrl = "http://www.service.example/photo/photo"+ conversationUser.getFoto() +"_t.jpg";
						Bitmap bmpUser = Utils.loadBitmap(imgUrl);

						// The user's thumbnail is drawn onto the avatar ellipse background by
						// Utils, and the result is cached. Later polls skip ids already in the
						// map, so a changed photo is not reloaded while this adapter lives.
						Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatarellipse);

						Bitmap bmpTarget = Utils.drawUserCircleToBackground(context, bmpUser, bmp, 20, conversationUser.getRandijoypoz(), conversationUser.getNem());
						u.setImage(bmpTarget);
						users.put(conversationUser.getKod(), u);
					}
				} 
				// The what code 1 is not checked by handleMessage; only obj is used.
				mHandler.obtainMessage(1, rs).sendToTarget();
			}
			catch (NetErrorException e) {
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled rows from being reused across the left and right layouts.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int size = postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek.size();

		int res;
		if(position < size)
		{
			PostafiokLevelfolyamResponseLevelfolyamLevelek l = postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek.get(size - 1 -  position);
			// Type 0, the left layout, is for messages sent by the partner. Own messages and
			// pending sends get type 1.
			res = l.felado != userId ? 1 : 0; 
		}
		else
		{
			res = 1;
		}
		return res;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The layout is inflated only for a fresh row. A recycled convertView already has the
		// layout matching getItemViewType, because the list recycles per type.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch(getItemViewType(position))
			{
			case 0:
				convertView = inflater.inflate(R.layout.messageitemleft, null);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.messageitemright, null);
				break;
			}
		}

		String message = "";
		String time = "";
		ListUser user = null;
		int size = postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek.size();
		// Fetched rows are read in reverse. With size 5, position 0 reads index 4 and position 4
		// reads index 0; positions 5 and up map to notSent.get(position - 5).
		if(position < size)
		{
			final PostafiokLevelfolyamResponseLevelfolyamLevelek l = postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek.get(size - 1 -  position);

			// message
			message = l.uzenet;

			// time
			if(l.ido != null&&!l.ido.equals(""))
			{
				Calendar c1 = Calendar.getInstance();
				// ido holds epoch seconds as a string and is scaled to milliseconds for Calendar.
				c1.setTimeInMillis(Long.valueOf(l.ido)*1000);
				Calendar c2 = Calendar.getInstance();

				Integer h = c1.get(Calendar.HOUR_OF_DAY);
				Integer m = c1.get(Calendar.MINUTE);
				// Minutes are zero-padded, so hour 14 and minute 5 give "14:05".
				if(m < 10)
					time = h.toString() + ":0" + m.toString();
				else
					time = h.toString() + ":" + m.toString();

				Integer y1 = c1.get(Calendar.YEAR);
				Integer y2 = c2.get(Calendar.YEAR);

				Integer m1 = c1.get(Calendar.MONTH);
				Integer m2 = c2.get(Calendar.MONTH);

				Integer d1 = c1.get(Calendar.DAY_OF_MONTH);
				Integer d2 = c2.get(Calendar.DAY_OF_MONTH);

				// Messages not from the current day get a date prefix in the form y.MM.dd before
				// the time.
				if(!y1.equals(y2) || !m1.equals(m2) || !d1.equals(d2))
				{
					// Calendar.MONTH is zero-based, so month index 2 becomes "03"; day 7 becomes
					// "07".
					m1 = m1+1;
					String y = y1.toString();
					String mo = m1.toString();
					String d = d1.toString();

					if(m1 < 10)
					{
						mo = "0" + mo;
					}
					if(d1 < 10)
					{
						d = "0" + d;
					}

					time = y + "." + mo + "." + d + " " + time;
				}

			}

			// user
			user = users.get(l.felado);
		}
		else
		{
			int pos = position - size; 
			if(pos < notSent.size())
			{
				message = notSent.get(pos);
				// Pending rows always use the own avatar, since only the own user sends them.
				user = users.get(Enums.userProfileData.kod);
			}
		}

		// When the sender's avatar is not cached yet, none of the row's views are filled, so the
		// row keeps whatever the inflated or recycled layout holds.
		if(user != null)
		{
			ImageView ivUser = (ImageView)convertView.findViewById(R.id.ivUser);
			ivUser.setImageBitmap(user.getImage());
			if(getItemViewType(position) == 0) //az avatart csak a masik userre kattinthatjuk
			{
				ivUser.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent i = new Intent(context, ProfileViewActivity.class);	
						i.putExtra("userid", userId);
						context.startActivity(i);
					}
				});
			}
			final ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_view);
			final TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvMessage.getLayoutParams();
			// The margin and the RIGHT_OF rule are set on every bind by editing the existing
			// layout params in place.
			params.leftMargin = 10;
			params.getRules()[RelativeLayout.RIGHT_OF] = R.id.thumbnail_view;


			if (position < size) {
				final PostafiokLevelfolyamResponseLevelfolyamLevelek l = postafiokLevelfolyamResponse.felhasznaloklevelfolyam.levelek.get(size - 1 -  position);
				// The row is treated as an image message only when keplevel is 2 and keppath is
				// non-empty. Clicking the thumbnail opens the image viewer with that single path
				// at page 0.
				if(l!= null && l.keplevel!=null &&  l.keplevel==2 && !TextUtils.isEmpty(l.keppath)){
					convertView.findViewById(R.id.thumbnail_view).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								Intent i = new Intent(parent.getContext(),ProfileViewImagesActivity.class);
								i.putExtra("photoURLs", new ArrayList<String>(Arrays.asList(l.keppath)));
								i.putExtra("startPage", 0);
								parent.getContext().startActivity(i);
						}
					});
					// The thumbnail stays hidden until ImageLoader finishes, so a failed load
					// leaves only the text visible.
					thumbnailView.setVisibility(View.GONE);

					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
							.cacheOnDisc().resetViewBeforeLoading()
							.bitmapConfig(Bitmap.Config.RGB_565).build();

					String photoUrl = "http://www.service.example/photo/photo" + l.keppath + "_t.jpg";

					final String finalMessage = message;

					tvMessage.setText(message);
					ImageLoader.getInstance().displayImage(photoUrl,
							thumbnailView, options, new SimpleImageLoadingListener() {
						
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);

									thumbnailView.setVisibility(View.VISIBLE);
									// Only texts longer than 60 characters are handed to
									// OverflowHelper to flow around the loaded thumbnail.
									if (!TextUtils.isEmpty(finalMessage)
											&& finalMessage.length() > 60) {
										// This cast requires the list to be hosted with an
										// Activity as its context.
										Display display = ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay();
										OverflowHelper.flowText(finalMessage, thumbnailView, tvMessage, display);
									}
								}
							});

				}else{
					tvMessage.setText(message);
					thumbnailView.setVisibility(View.GONE);
				}
			}
			else
			{
				int pos = position - size; 
				if(pos < notSent.size())
				{
					tvMessage.setText(notSent.get(pos));
				}
			}

			TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			tvTime.setText(time);

			ProgressBar pbNotSent = (ProgressBar)convertView.findViewById(R.id.pbNotSent);
			// The progress bar marks rows still waiting in notSent.
			if(position < size)
			{
				pbNotSent.setVisibility(View.GONE);
			}
			else
			{
				pbNotSent.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	public void sendMessage(String message,Integer imageAttachmentId)
	{
		// AsyncTask must be executed from the main thread, which keeps onPreExecute's change to
		// notSent on that thread.
		new SendMessage(message,imageAttachmentId).execute(new Bundle[0]);
	}

	private class SendMessage extends AsyncTask<Bundle, Void, String> {
		private String message;
		private Integer imageAttachmentId;

		public SendMessage (String message,Integer imageAttachmentId)
		{
			this.message = message;
			this.imageAttachmentId = imageAttachmentId;
		}
		protected void onPreExecute() {
			// The text appears at once as a pending row with a progress bar, before any network
			// work starts.
			notSent.add(message);
			notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Bundle... b) {
			PostafiokLevelfolyamLevelkuldoRequest rq = new PostafiokLevelfolyamLevelkuldoRequest();
			rq.parameterek = new PostafiokLevelfolyamLevelkuldoRequestParameterek(); 
			rq.session = Enums.session;
			rq.randijoysession = Enums.randisession;
			rq.parameterek.userid2 = userId;
			rq.parameterek.level = message;
			rq.parameterek.akcio = "sendmail";
			if(imageAttachmentId != null)
			{
				// The attachment id is sent as a string and only when one is given.
				rq.parameterek.photoid = String.valueOf(imageAttachmentId);
			}

			
			XMLComm<PostafiokLevelfolyamLevelkuldoResponse> comm = new XMLComm<PostafiokLevelfolyamLevelkuldoResponse>();
			String res;
			try {
				PostafiokLevelfolyamLevelkuldoResponse rs = comm.SendData(rq, "https://api.service.example/index.php", PostafiokLevelfolyamLevelkuldoResponse.class);
				res = rs.hiba;

				// An empty or missing hiba means success. The thread is then refetched
				// synchronously on this background thread, before the pending row is removed.
				if(res == null||res.equals(""))
					getItems();
				
				// Posted after getItems has queued its response on the same handler, so the
				// refreshed thread is swapped in before the pending copy is dropped. The first
				// pending entry with equal text is removed, and this runs even when hiba reported
				// an error.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int i=0;
						for(;i<notSent.size();i++)
						{
							if(notSent.get(i).equals(message))
							{
								break;
							}
						}					

						if(i<notSent.size())
						{
							notSent.remove(i);
						}
						notifyDataSetChanged();
					}
				});
			}
			catch(NetErrorException e)
			{
				// On a network failure nothing is posted, so the pending row and its progress bar
				// stay in the list.
				res = context.getString(R.string.interneterror);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			notifyDataSetChanged();
			// Any non-empty result, whether the server's hiba or the network error text, is shown
			// as a long toast.
			if(result != null && !result.equals(""))
			{
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}

		}
	}
}
