/*
 * Keeps three counts (messages, seen, liked) and shows each one, plus their sum, as a badge on the
 * parent activity's menu. startTimer runs refreshCounters on a Timer thread after 1s and then
 * every 60s. Each run sends three requests and then posts a message to mHandler, so setMenuBadges
 * runs on the handler's thread and not on the timer thread. The owner pairs startTimer and
 * stopTimer with its own resume and pause.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.MinuteQueryRequest;
import com.obbevex.randivonal.Models.MinuteQueryResponse;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

import java.util.Timer;
import java.util.TimerTask;

public class MenuBadgeHandler {

	private Timer refreshTimer;
	private TimerTask refreshTimerTask;
	
	private int messages = 0;
	private int seen = 0;
	private int liked = 0;
	
	private Activity parent;
	
	public MenuBadgeHandler(Activity parent) {
		this.parent = parent;
		// Views are looked up once, so the parent's content view must already be set; a view that
		// is not found stays null and its badge is skipped.
		tvBadgeMessage = (TextView) parent.findViewById(R.id.tvBadgeMessage);
		tvBadgeSeen = (TextView) parent.findViewById(R.id.tvBadgeSeen);
		tvBadgeLiked = (TextView) parent.findViewById(R.id.tvBadgeLiked);
	}
	
	private TextView tvBadgeMessage;
	private TextView tvBadgeSeen;
	private TextView tvBadgeLiked;
	/**
	 * Looked up lazily on the first setMenuBadges call instead of in the constructor.
	 */
	private TextView tvBadgeSum = null;
	
	
	/**
	 * Created in a field initializer without a Looper, so it binds to the thread that builds this
	 * object (onCreate's thread in MenuActivity). The message content is ignored and the current
	 * field values are shown.
	 */
	public Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	setMenuBadges(messages, seen, liked);
	    }
	};
	
	/**
	 * The parameters shadow the fields. Each badge shows its count when above 0 and is GONE
	 * otherwise; for example 2, 0, 1 shows "2", hides the seen badge, shows "1" and shows a sum of
	 * "3".
	 */
	public void setMenuBadges(int messages, int seen, int liked) {
		if (tvBadgeSum == null)
			tvBadgeSum = (TextView) parent.findViewById(R.id.tvBadgeSum);
		
		if (tvBadgeMessage != null) {
			if (messages > 0) {
				tvBadgeMessage.setVisibility(View.VISIBLE);
				tvBadgeMessage.setText(String.valueOf(messages));
			}
			else {
				tvBadgeMessage.setVisibility(View.GONE);
			}	
		}
		
		if (tvBadgeSeen != null) {
			if (seen > 0) {
				tvBadgeSeen.setVisibility(View.VISIBLE);
				tvBadgeSeen.setText(String.valueOf(seen));
			}
			else {
				tvBadgeSeen.setVisibility(View.GONE);
			}	
		}
		
		if (tvBadgeLiked != null) {
			if (liked > 0) {
				tvBadgeLiked.setVisibility(View.VISIBLE);
				tvBadgeLiked.setText(String.valueOf(liked));
			}
			else {
				tvBadgeLiked.setVisibility(View.GONE);
			}
		}
		
		if (tvBadgeSum != null) {
			if (messages + seen + liked > 0) {
				tvBadgeSum.setVisibility(View.VISIBLE);
				tvBadgeSum.setText(String.valueOf(messages + seen + liked));
			}
			else {
				tvBadgeSum.setVisibility(View.GONE);
			}
		}
		
	}
	
	public void stopTimer() {
		// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
		// startTimer builds a fresh one.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}
	
	public void startTimer() {
		
		// The null check stops repeated startTimer calls from creating a second concurrent timer.
		if (refreshTimer == null) {	
			refreshTimer = new Timer();
			refreshTimerTask = new TimerTask() {
				
	        	@Override
				public void run() {
	        		
	        		refreshCounters();
	        		
	        		mHandler.obtainMessage(1).sendToTarget();
	        	}

				
	        };

	        // The first run comes after 1000ms, and later runs are spaced 60000ms apart at a fixed
	        // rate.
	        refreshTimer.scheduleAtFixedRate(refreshTimerTask, 1000, 60000); 
		}
	}
	
	/**
	 * Runs on the timer thread and reuses one request object. The second call changes the code and
	 * sets kapcstipus "lattam", and the third changes only kapcstipus. A null response or null
	 * field keeps the old count, and a NetErrorException skips the remaining requests while
	 * keeping the earlier values.
	 */
	private void refreshCounters() {
		
	    MinuteQueryRequest rq = new MinuteQueryRequest();
	    rq.randijoysession = Enums.randisession;
	    rq.session = Enums.session;
	    rq.code = "lev_ujlevelekszama";
	    XMLComm<MinuteQueryResponse> comm = new XMLComm<MinuteQueryResponse>();
		try {
	    	MinuteQueryResponse rp = comm.SendData(rq, "https://api.dating.example/index.php" , MinuteQueryResponse.class);
	    	if (rp != null && rp.ujlevelekszama != null)
	    		messages = rp.ujlevelekszama;
	    	
	    	    	
	    	rq.code = "kap_kapcsolatokszama";
	    	rq.kapcstipus = "lattam";
	    	rp = comm.SendData(rq, "https://api.dating.example/index.php" ,MinuteQueryResponse.class);
	    	if (rp != null && rp.kapcsolatokszama != null)
	    		seen = rp.kapcsolatokszama;
	    	
	    	rq.kapcstipus = "kedvenc";
	    	rp = comm.SendData(rq, "https://api.dating.example/index.php" , MinuteQueryResponse.class);
	    	if (rp != null && rp.kapcsolatokszama != null)
	    		liked = rp.kapcsolatokszama;
	    	
	    } catch (NetErrorException e) {}
	}

	public int getMessages() {
		return messages;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public int getSeen() {
		return seen;
	}

	public void setSeen(int seen) {
		this.seen = seen;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}
	
}
