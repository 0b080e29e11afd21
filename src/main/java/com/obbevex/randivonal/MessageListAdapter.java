/*
 * Pages one mailbox (incoming or outgoing, fixed at construction) from the server into a list,
 * with one row per message showing its partner's name, message count and round avatar.
 * getNextItems sends the reusable postafiokRequest and advances its offset. It then posts the
 * merge of the page into the shared postafiokResponse lists onto the main thread, and builds
 * avatars into the users map on the calling thread; because it blocks on the network it belongs
 * off the UI thread. getView reads those lists and the map, and DeleteMessages shrinks them after
 * the server confirms, keeping the offset and total in step.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ListUser;
import com.obbevex.randivonal.Models.PostafiokDeleteRequest;
import com.obbevex.randivonal.Models.PostafiokDeleteRequestParameterek;
import com.obbevex.randivonal.Models.PostafiokDeleteResponse;
import com.obbevex.randivonal.Models.PostafiokLevelekResponse;
import com.obbevex.randivonal.Models.PostafiokRequest;
import com.obbevex.randivonal.Models.PostafiokRequestParameterek;
import com.obbevex.randivonal.Models.PostafiokResponse;
import com.obbevex.randivonal.Models.PostafiokUsrResponse;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MessageListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Avatars by user id, filled by getNextItems on its own thread and read by getView on the UI
	 * thread, hence the concurrent map.
	 */
	private ConcurrentHashMap<Integer, ListUser> users;
	/**
	 * Accumulates every loaded page; the lists are created in the constructor so they are never
	 * null, and the merge only changes them on the main thread.
	 */
	private PostafiokResponse postafiokResponse;
	/**
	 * Reused for every page; parameterek.mettol is the running offset that getNextItems and
	 * DeleteMessages adjust.
	 */
	private PostafiokRequest postafiokRequest;
	
	public MessageListAdapter(boolean bejovo, Context mContext){
		context = mContext;
		users = new ConcurrentHashMap<Integer, ListUser>();
		postafiokResponse = new PostafiokResponse();
		postafiokResponse.levelek = new ArrayList<PostafiokLevelekResponse>();
		postafiokResponse.usr = new ArrayList<PostafiokUsrResponse>();
		postafiokRequest = new PostafiokRequest();
		postafiokRequest.parameterek = new PostafiokRequestParameterek();
		postafiokRequest.session = Enums.session;
		postafiokRequest.randijoysession = Enums.randisession;
		// The first page starts at offset 0 and asks for Enums.messageListGetCount rows, newest
		// first by kod.
		postafiokRequest.parameterek.mettol = 0;
		postafiokRequest.parameterek.mennyit = Enums.messageListGetCount;
		postafiokRequest.parameterek.orderby = "desc";
		postafiokRequest.parameterek.order = "kod";

		// tipus selects the box; setRead only acts when it is "bejovo".
		if(bejovo)
			postafiokRequest.parameterek.tipus = "bejovo";
		else
			postafiokRequest.parameterek.tipus = "kimeno";
	}
	
	/**
	 * Returns the sender entry for the message at position by a linear scan of usr, or null when
	 * none matches; an out-of-range position throws from the list.
	 */
	public PostafiokUsrResponse getUsr(int position){
		PostafiokUsrResponse usr = null;
		Integer userid = postafiokResponse.levelek.get(position).userid.intValue();
		boolean found = false;
		// found is evaluated in the update clause, after each fetch, so the loop stops with usr
		// holding the match; with an empty usr list the body never runs and found stays false.
		for(int i = 0; !found && i < postafiokResponse.usr.size(); found = userid.equals(usr.userid)) {
			usr = postafiokResponse.usr.get(i++);
		} 
		if(!found)
			usr = null;
		return usr;
	}

	
	/**
	 * Loads the next page and returns an error text, empty on success: the localized internet
	 * error on network failure, or the server's hiba.code when it is not empty.
	 */
	public String getNextItems(){
		
		String hiba = "";
		
		XMLComm<PostafiokResponse> xmlc = new XMLComm<PostafiokResponse>();
		// Shadows the field: the reply is kept locally and only merged into the adapter's own
		// response inside the posted runnable.
		PostafiokResponse postafiokResponse = null;
		// The placeholder gender is the opposite of the profile's nem: "férfi" gives "nő",
		// anything else, including no profile or no nem, gives "férfi".
		String gender = "férfi";
		if (Enums.userProfileData!= null){
			if (Enums.userProfileData.nem!=null){

				if (Enums.userProfileData.nem.equals("férfi")){
					gender = "nő";
				}
				else
					gender = "férfi";
			}
				else
				gender = "férfi";
		}
		
		try {
			postafiokResponse = xmlc.SendData(postafiokRequest, "https://api.service.example/index.php", PostafiokResponse.class);
			// The offset advances by the page size after each request, so with a page size of 20
			// the next call asks from 20; if SendData throws, this line is skipped and the same
			// page is requested again.
			postafiokRequest.parameterek.mettol = postafiokRequest.parameterek.mettol.intValue() + Enums.messageListGetCount;

			if (postafiokResponse != null){
				// The page joins the lists on the UI thread, which reads them.
				final PostafiokResponse rs = postafiokResponse;
				// The lists are appended and notifyDataSetChanged is called on the main looper, so
				// the adapter's data only changes on the thread that draws it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (rs.levelek != null) {
							MessageListAdapter.this.postafiokResponse.levelek.addAll(rs.levelek);
						}
						if (rs.usr != null) {
							MessageListAdapter.this.postafiokResponse.usr.addAll(rs.usr);
						}
						// The total is replaced by the newest page's count rather than summed.
						MessageListAdapter.this.postafiokResponse.levelekszama = rs.levelekszama;
						notifyDataSetChanged();
					}
				});
			}
		
			// Avatars are built here from the local reply, independently of when the posted merge
			// runs, so a row can be drawn before its entry is in users; getView then leaves the
			// image unset.
			if (postafiokResponse != null && postafiokResponse.usr != null) {
				ListUser lu;
				for(PostafiokUsrResponse usrTemp : postafiokResponse.usr){
					// Each user's bitmap is built once; users already in the map from earlier
					// pages are skipped.
					if(!users.containsKey(usrTemp.userid)){
						lu = new ListUser();
						lu.setKod(usrTemp.userid);

						Bitmap bmpUser;
						String imageUrl = "http://www.service.example/photo/user"+usrTemp.foto+"_t.jpg";
						// Without a photo a gender placeholder is used, and randijoypoz is set to
						// 2 before it is passed to the avatar drawing.
						if (usrTemp.foto == null){
							bmpUser = BitmapFactory.decodeResource(context.getResources(), Utils.getPlaceHolder(true, gender));
							usrTemp.randijoypoz = 2;
						}
						else
							bmpUser = Utils.loadBitmap(imageUrl);
						Bitmap bitmapAvatar = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.avatarellipse);

						// Composes the user image onto the ellipse background, passing 20 and
						// randijoypoz through to the helper.
						Bitmap bmpTarget = Utils.drawUserCircleToBackground(this.context, bmpUser, bitmapAvatar,20,usrTemp.randijoypoz, gender);
						lu.setImage(bmpTarget);
						users.put(usrTemp.userid, lu);
					}
				}
			}
		}catch (NetErrorException e) {
			hiba=this.context.getString(R.string.interneterror);
		}
		
		// A server error overrides the result; an empty code means success and clears it.
		if(postafiokResponse!=null && postafiokResponse.hiba!=null)
		{
			if (postafiokResponse.hiba.code.isEmpty())
			{
				hiba="";
			}
			else
				hiba=postafiokResponse.hiba.code;

		}
		
		return hiba;
	}
	
	@Override
	public int getCount() {
		if(postafiokResponse != null && postafiokResponse.levelek != null && !postafiokResponse.levelek.isEmpty())
			return postafiokResponse.levelek.size();
		return 0;
	}

	
	/**
	 * The server-reported total, which can exceed getCount while pages remain unloaded; 0 before
	 * any reply.
	 */
	public int getAllCount() {
		if(postafiokResponse != null && postafiokResponse.levelekszama != null)
			return postafiokResponse.levelekszama.intValue();
		return 0;
	}
	
	@Override
	public PostafiokLevelekResponse getItem(int position) {
		// Returns null rather than throwing for a position past the loaded rows, which getView
		// checks.
		if(postafiokResponse != null && postafiokResponse.levelek != null && !postafiokResponse.levelek.isEmpty())
			if(position < postafiokResponse.levelek.size())
				return postafiokResponse.levelek.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a row is deleted.
		return position;
	}
	
	public void deleteMessages(int position){
		new DeleteMessages(position).execute();
	}
	
	/**
	 * Clears statusz so the row stops matching "uj_level" and is redrawn in normal gray; positions
	 * past the loaded rows are ignored.
	 */
	public void setRead(int position) {
		if(postafiokResponse.levelek.size() > position)
			if(this.postafiokRequest.parameterek.tipus == "bejovo") {
				postafiokResponse.levelek.get(position).statusz = "";
				notifyDataSetChanged();
			}
	}
	
	/**
	 * Deletes on the server, then removes the row locally; the request carries the partner's user
	 * id as userid2, not a message id.
	 */
	private class DeleteMessages extends AsyncTask<Bundle, Void, Boolean> {
		
		private int position;
		private Integer userid;
		
		public DeleteMessages(int position) {
			this.position = position;
		}
		
		@Override
		protected void onPreExecute(){
			// Reads the user id on the UI thread before the background step, while position still
			// refers to the same row.
			userid = postafiokResponse.levelek.get(position).userid.intValue();
		}
		
		@Override
		protected Boolean doInBackground(Bundle... b) {
			
			PostafiokDeleteRequest postafiokDeleteRequest = new PostafiokDeleteRequest();
			postafiokDeleteRequest.parameterek = new PostafiokDeleteRequestParameterek();
			postafiokDeleteRequest.parameterek.userid2 = userid;
			postafiokDeleteRequest.session = Enums.session;
			postafiokDeleteRequest.randijoysession = Enums.randisession;
			XMLComm<PostafiokDeleteResponse> xmlc = new XMLComm<PostafiokDeleteResponse>();
			Boolean res = false;
			
			try {
				PostafiokDeleteResponse resp = xmlc.SendData(postafiokDeleteRequest, "https://api.service.example/index.php", PostafiokDeleteResponse.class);
				// Success only when siker is "1"; a network failure leaves the result false.
				res = resp.siker != null && resp.siker.equals("1");
			} catch (NetErrorException e) {
			}

			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				try {
					postafiokResponse.levelek.remove(position);
					// One fewer row on the server shifts the paging, so the offset drops by one:
					// after loading 20 rows with mettol at 20, a delete sets it to 19 and the next
					// page does not skip a row.
					postafiokRequest.parameterek.mettol = postafiokRequest.parameterek.mettol.intValue() - 1;
					postafiokResponse.levelekszama = postafiokResponse.levelekszama.intValue() - 1;
					boolean found = false;
					int i;
					// The scan post-increments i, so when found the matching entry sits at i - 1;
					// only the first entry with that user id is removed.
					for(i = 0; !found && i < postafiokResponse.usr.size(); found = userid.equals(postafiokResponse.usr.get(i++).userid));
					
					if(found)
						postafiokResponse.usr.remove(i - 1);
					MessageListAdapter.this.notifyDataSetChanged();
				} catch(IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else {
				// A failed delete or a network error only shows a toast, and the row stays.
				Toast.makeText(context, context.getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled views are reused, so the styles below are set in both branches to overwrite the
		// previous row's look.
		if (convertView == null) convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.messagelistitem, null);
		
		PostafiokLevelekResponse message = getItem(position);
		if(message != null) {

			boolean unread = "uj_level".equals(message.statusz);
			boolean usrFound = false;
			PostafiokUsrResponse usr = null;
			for(int i = 0; !usrFound && i < postafiokResponse.usr.size(); ) {
				usr = postafiokResponse.usr.get(i++);
				// Matches the partner either as the message's userid or as its felado.
				usrFound = message.userid.equals(usr.userid) || message.felado.equals(usr.userid);
			}
			
			TextView messageView = (TextView)convertView.findViewById(R.id.tvMessage);
			String shortMessage = "";
			// Texts of 31 or more characters are cut to 30 plus "...": a 40-character message
			// shows 33 characters, while one of exactly 30 is kept whole.
			if(message.level==null)shortMessage = "";
			else if(message.level.length() >= 31)
				shortMessage = message.level.substring(0, 30) + "...";
			else
				shortMessage = message.level;
			messageView.setText(shortMessage);
			
			TextView countView = (TextView)convertView.findViewById(R.id.tvMessageCount);
			if(unread) {
				messageView.setTextColor(Color.BLACK);
				messageView.setTypeface(null, Typeface.BOLD);
				countView.setTypeface(null, Typeface.BOLD);
			} else {
				messageView.setTextColor(Color.GRAY);
				messageView.setTypeface(null, Typeface.NORMAL);
				countView.setTypeface(null, Typeface.NORMAL);
			}
			
			if(usrFound) {
				ListUser user = this.users.get(usr.userid);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.ivUser);
				if(user != null)
					imageView.setImageBitmap(user.getImage());
				// The id travels in the tag so the click listener reads this row's user even after
				// the view is reused.
				imageView.setTag(usr.userid);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ProfileViewActivity.class);
						int userid = ((Integer) v.getTag()).intValue();
						i.putExtra("userid", userid);
						
						context.startActivity(i);
					}
				});
				
				TextView nameView = (TextView)convertView.findViewById(R.id.tvName);
				nameView.setText(usr.kereszt);
				if(unread) {
					nameView.setTextColor(Color.BLACK);
					nameView.setTypeface(null, Typeface.BOLD);
				} else {
					nameView.setTextColor(Color.GRAY);
					nameView.setTypeface(null, Typeface.NORMAL);
				}
				
				// The per-user message count is shown in parentheses, "(0)" when missing.
				if(usr.levelekszama == null)
					countView.setText("(0)");
				else
					countView.setText("(" + usr.levelekszama + ")");
				if(unread) {
					countView.setTextColor(Color.BLACK);
				} else {
					countView.setTextColor(Color.GRAY);
				}
			}
			ImageView arrow = (ImageView)convertView.findViewById(R.id.ivArrow);
			// keplevel "2" swaps the arrow for a camera icon.
			if("2".equals(message.keplevel)) {
				arrow.setImageResource(unread?R.drawable.ic_camera_active:R.drawable.ic_camera_inactive);
			} else {
				arrow.setImageResource(unread?R.drawable.list_arrow_dark:R.drawable.list_arrow_light);
			}			
		}
		return convertView;
	}
}
