/*
 * Feeds a ListView with a grid of user thumbnails, four per row, fetched page by page from the
 * server. The constructor picks one Enums.ListMode and builds the SearchSend request for it.
 * getFirstUsers runs first to learn the total, and asyncAddItems, syncAddItems, addItems or
 * addFakeItems then grow the list. getView maps each row to four image positions and fills every
 * cell in buildView from userCache or the received record. Missing photos go to
 * LoadImageThreadManager, whose LoadImage tasks download them into userCache, write them back into
 * the cell still showing that position, and add a map marker when a GoogleMap is set.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ListUser;
import com.obbevex.randivonal.Models.SearchReceive;
import com.obbevex.randivonal.Models.SearchReceiveFelhasznalo;
import com.obbevex.randivonal.Models.SearchSend;
import com.obbevex.randivonal.Models.SearchSendParameterKap;
import com.obbevex.randivonal.Models.SearchSendParameterek;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingDeque;

public class ListImageAdapter extends BaseAdapter {
    private XMLComm<SearchReceive> comm;
    private Context context;
    private SearchSend searchSend;
    private Enums.ListMode modeE;
    /**
     * Image position to the cell view that queued a photo download, so a finished download can
     * find the cell it belongs to.
     */
    private HashMap<Integer, View> views;
    /**
     * Total number of users the server reports for the query; image positions at or above it
     * render as empty cells.
     */
    private int allCount;
	private final int IMG_PER_ROW=4;
	/**
	 * Number of image slots currently laid out, loaded or still showing a spinner; it can run
	 * ahead of felhasznalok.size() while a page is being fetched.
	 */
	private int count=0;
	/**
	 * Users received so far, in server order; index i is image position i.
	 */
	private ArrayList<SearchReceiveFelhasznalo> felhasznalok=new ArrayList<SearchReceiveFelhasznalo>();
    private UserCache userCache=new UserCache();
    private LoadImageThreadManager loadImageThreadManager=new LoadImageThreadManager(this);
    /**
     * True from AsyncAddItems.onPreExecute until its onPostExecute has finished.
     */
    private boolean loading=false;
    private boolean isCommercial=false;
    private GoogleMap map=null;

    /**
     * Supplied through setMarkerList; each marker added in LoadImage.onProgressUpdate is stored
     * here with its POIGroup.
     */
    private Hashtable<Marker,POIGroup> markerList;

    public ArrayList<SearchReceiveFelhasznalo> getFelhasznalok() {
        return felhasznalok;
    }

    public SearchSendParameterek getSearchSendParameterek() {
        SearchSendParameterek res=null;
        if (searchSend!=null)
            res=searchSend.parameterek;

        return res;
    }

    /**
     * Drops the received users and the cell map and swaps in new parameters; count and allCount
     * are left unchanged, and getFirstUsers is what sets count back to 0.
     */
    public void refresh(SearchSendParameterek searchSendParameterek) {
        views=new HashMap<Integer, View>();
        felhasznalok=new ArrayList<SearchReceiveFelhasznalo>();
        searchSend.parameterek=searchSendParameterek;

    }

    public ListImageAdapter(Context context,int mode)  {
        ListImageAdapterConst(context,mode,null);
    }

	public ListImageAdapter(Context context,int mode,SearchSendParameterek searchSendParameterek)  {
        ListImageAdapterConst(context, mode, searchSendParameterek);
    }

    /**
     * The list and both counters are set before ListImageAdapterConst, which does not touch them,
     * so a ready list is shown without any fetch.
     */
    public ListImageAdapter(Context context, int mode, ArrayList<SearchReceiveFelhasznalo> felhasznalok)   {
        this.felhasznalok=felhasznalok;
        this.count = felhasznalok.size();
        this.allCount = felhasznalok.size();
        ListImageAdapterConst(context, mode, null);
    }

    /**
     * mode is 1-based: mode 1 selects the first ListMode constant, and 0 or a value above the
     * number of constants throws ArrayIndexOutOfBoundsException.
     */
    private void ListImageAdapterConst(Context context,int mode,SearchSendParameterek searchSendParameterek) {
        this.context=context;

        searchSend=new SearchSend();
        this.views=new HashMap<Integer, View>();

        modeE= Enums.ListMode.values()[mode-1];

        // Every list mode starts at offset 0 with a page of Enums.userGetCount and its own
        // ordering and flag.
        switch (modeE) {
            case Keres:
                // In Keres the caller's parameter object is reused and its paging and order fields
                // are overwritten.
                if (searchSendParameterek==null)
                    searchSend.parameterek=new SearchSendParameterek();
                else
                    searchSend.parameterek=searchSendParameterek;
                searchSend.parameterek.orderby="asc";
                searchSend.parameterek.order="poz_tavolsag";
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit=Enums.userGetCount;
                break;
            case Online:
                searchSend.parameterek=new SearchSendParameterek();
                searchSend.parameterek.online=1;
                searchSend.parameterek.orderby="asc";
                searchSend.parameterek.order="poz_tavolsag";
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit=Enums.userGetCount;

                break;
            case Latott:
                searchSend.parameterek=new SearchSendParameterek();
                searchSend.parameterek.kap=new SearchSendParameterKap();
                searchSend.parameterek.orderby="desc";
                searchSend.parameterek.order="latott";
                searchSend.parameterek.kap.latott=1;
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit= Enums.userGetCount;

                break;
            case Kedvel:
                searchSend.parameterek=new SearchSendParameterek();
                searchSend.parameterek.kap=new SearchSendParameterKap();
                searchSend.parameterek.kap.kedvelnek=1;
                searchSend.parameterek.orderby="desc";
                searchSend.parameterek.order="kedvelnek";
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit= Enums.userGetCount;

                break;
            case Lattam:
                searchSend.parameterek=new SearchSendParameterek();
                searchSend.parameterek.kap=new SearchSendParameterKap();
                searchSend.parameterek.kap.lattam=1;
                searchSend.parameterek.orderby="desc";
                searchSend.parameterek.order="lattam";
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit= Enums.userGetCount;

                break;
            case Kedvencem:
                searchSend.parameterek=new SearchSendParameterek();
                searchSend.parameterek.kap=new SearchSendParameterKap();
                searchSend.parameterek.kap.kedvencem=1;
                searchSend.parameterek.orderby="desc";
                searchSend.parameterek.order="kedvencem";
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit= Enums.userGetCount;

                break;
            case Letiltottam:
                searchSend.parameterek=new SearchSendParameterek();
                searchSend.parameterek.kap=new SearchSendParameterKap();
                searchSend.parameterek.kap.letiltottam=1;
                searchSend.parameterek.orderby="asc";
                searchSend.parameterek.order="lattam";
                searchSend.parameterek.mettol=0;
                searchSend.parameterek.mennyit= Enums.userGetCount;
                break;
            case OFFER:
                searchSend.code = "ker_profil";
                // With no parameters, every paging step below that checks parameterek is skipped
                // for OFFER.
                searchSend.parameterek = null;
                break;
        }



        searchSend.session=Enums.session;
        searchSend.randijoysession=Enums.randisession;

        comm=new XMLComm<SearchReceive>();
    }

    /**
     * Runs the query once with csakszamol set to 1 to get the total and the first results, then
     * clears the flag so later page requests go without it. Throws NetErrorException to the
     * caller.
     */
    public SearchReceive getFirstUsers() throws NetErrorException {
       
        if (searchSend.parameterek!=null)
            searchSend.parameterek.csakszamol=1;

		count=0;
        SearchReceive res = comm.SendData(searchSend, "https://api.datingservice.example/index.php",SearchReceive.class);
        if (res!=null) {
            // A zero ossz falls back to the number of users actually returned, and a null response
            // gives 0.
            if (res.ossz != 0)
                allCount = res.ossz;
            else
                allCount =res.felhasznalok != null ? res.felhasznalok.size() : 0;
        }
        else
            allCount=0;

        if (searchSend.parameterek!=null)
            searchSend.parameterek.csakszamol=null;

        return res;
    }


  	/**
  	 * Fills one grid cell for image position position. The cell's tag is set to that position so a
  	 * late image download can check that the cell was not recycled, and the image view's tag holds
  	 * the user's kod for the click handler.
  	 */
  	private void buildView(final int position, View convertView) {

        if (convertView!=null) {
            SearchReceiveFelhasznalo f;
            Integer p = (Integer) convertView.getTag();
            int oldPos = p== null ? -1 : p;
            convertView.setTag(position);
            ImageView ivUserImage = (ImageView) convertView.findViewById(R.id.ivUserImage);

            TextView tvUserName=(TextView)convertView.findViewById(R.id.tvUserName);
            ImageView ivOnline=(ImageView)convertView.findViewById(R.id.ivOnline);
            ImageView ivPlatina=(ImageView)convertView.findViewById(R.id.ivPlatina);

            Display display =
                    ((Activity)context).getWindowManager().getDefaultDisplay();
            DisplayMetrics  displaymetrics = new DisplayMetrics();

            display.getMetrics(displaymetrics);

            // Each cell is a quarter of the screen width and scaled vertically by the fixed
            // factor: on a 1080 px wide screen, 1080/4 = 270 wide and (int)(270 × 1.3648…) = 368
            // high.
            ivUserImage.getLayoutParams().width=displaymetrics.widthPixels/IMG_PER_ROW;
            ivUserImage.getLayoutParams().height=(int)((displaymetrics.widthPixels/IMG_PER_ROW)*1.364864864864865);
            ivUserImage.postInvalidate();
            ivUserImage.requestLayout();

            ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (v!=null && v.getTag()!=null) {
                        int userId=(Integer)v.getTag();


                        Intent i=new Intent(context,ProfileViewActivity.class);
                        i.putExtra("userid",userId);
                        context.startActivity(i);
                    }

                }
            });

            // The cell is reset to a spinner and placeholder first, because a recycled cell still
            // carries the previous user's text, badges and image.
            tvUserName.setText("");


            ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pbImage);
            pb.setVisibility(View.VISIBLE);
            ivPlatina.setVisibility(View.GONE);
            ivOnline.setVisibility(View.GONE);
            ivUserImage.setBackgroundColor(Color.TRANSPARENT);
            ivUserImage.setImageResource(Utils.getPlaceHolder(true,true));

            // Positions at or past allCount are the unused cells of the last row, so they are left
            // blank.
            if (position >= allCount) {
                pb.setVisibility(View.GONE);
                ivUserImage.setImageResource(R.color.transparent);
            }
            else {
                String uberinfo="";

                // A position below allCount but not yet in felhasznalok keeps the spinner until a
                // later getView call after the page arrives.
                if (position < felhasznalok.size()) {

                    f = felhasznalok.get(position);
                    ivUserImage.setTag(f.kod);
                    ListUser u=userCache.getUser(f.kod);
                    if (u!=null) {
                        pb.setVisibility(View.GONE);
                        if (Enums.uberapp) {
                            uberinfo=" "+f.kor;
                            if (f.kapcsolat!=null && f.kapcsolat.tulajdonsagok!=null)
                                uberinfo+=" "+f.kapcsolat.tulajdonsagok.kuldtem+" "+f.getLastLoginDays();
                        }
                        // The name from userCache is shown, with age, a sent value and last-login
                        // days appended when Enums.uberapp is set.
                        tvUserName.setText(u.getNev()+uberinfo);
                        ivUserImage.setImageBitmap(u.getImage());
                        // The cached user's position is updated so a pending download result is
                        // delivered to this position.
                        u.setPos(position);
                        // The phone icon takes precedence over the online icon; a value of 2 in
                        // csomag2007tipus adds the platina badge and border.
                        if (u.getRanditiplogin()!=null && (u.getRanditiplogin().equals("joydroid") ||
                                u.getRanditiplogin().equals("randidroid") || u.getRanditiplogin().equals("randijoy")
                                || u.getRanditiplogin().equals("randiapp")) ) {
                            ivOnline.setImageResource(R.drawable.telo);
                            ivOnline.setVisibility(View.VISIBLE);
                        }
                       else
                        if (u.getOnline()==1) {
                            ivOnline.setImageResource(R.drawable.online);
                            ivOnline.setVisibility(View.VISIBLE);
                        }
                        else
                            ivOnline.setVisibility(View.GONE);


                        if (u.getCsomag2007tipus()==2) {
                            ivPlatina.setVisibility(View.VISIBLE);
                            ivUserImage.setBackgroundResource(R.drawable.platinaborder);
                        }
                        else {
                            ivPlatina.setVisibility(View.GONE);
                            ivUserImage.setBackgroundColor(Color.TRANSPARENT);
                        }

                    }
                    else {
                        tvUserName.setText(f.kereszt+uberinfo);

                        if (f.randitiplogin!=null && (f.randitiplogin.equals("randijoy") || f.randitiplogin.equals("randiapp")) ) {
                            ivOnline.setImageResource(R.drawable.telo);
                            ivOnline.setVisibility(View.VISIBLE);
                        }
                        else
                        if (f.online==1) {
                            ivOnline.setImageResource(R.drawable.online);
                            ivOnline.setVisibility(View.VISIBLE);
                        }
                        else
                            ivOnline.setVisibility(View.GONE);

                        if (f.csomag2007tipus==2) {
                            ivPlatina.setVisibility(View.VISIBLE);
                            ivUserImage.setBackgroundResource(R.drawable.platinaborder);
                        }
                        else {
                            ivPlatina.setVisibility(View.GONE);
                            ivUserImage.setBackgroundColor(Color.TRANSPARENT);
                        }

                        // A photo is fetched only when foto is non-empty and kepoldal is 2, or in
                        // uberapp mode; in that second case a name with kepoldal other than 2
                        // turns red.
                        if (f.foto!=null && !f.foto.equals("") && (f.kepoldal==2 || Enums.uberapp)) {
                            if (f.kepoldal!=2)
                                tvUserName.setTextColor(Color.RED);
                            String imgUrl="http://www.datingservice.example/photo/site"+f.foto+"_t.jpg";

                            Bundle b=new Bundle();
                            b.putString("kereszt", f.kereszt);
                            b.putString("file", imgUrl);
                            b.putInt("pos", position);
                            b.putString("randitiplogin",f.randitiplogin);
                            b.putInt("online",f.online==null ? -1 : f.online);
                            b.putInt("csomag2007tipus",f.csomag2007tipus==null ? -1 : f.csomag2007tipus);

                            // Registered before queuing so onProgressUpdate can look the cell up
                            // by position.
                            views.put(position,convertView);

                            ListUser u1=new ListUser();
                            u1.setCsomag2007tipus(f.csomag2007tipus==null ? -1 : f.csomag2007tipus);
                            u1.setFile(imgUrl);
                            u1.setNev(f.kereszt);
                            u1.setPos(position);
                            u1.setKod(f.kod);
                            u1.setRanditiplogin(f.randitiplogin);
                            u1.setOnline(f.online==null ? -1 : f.online);
                            u1.setLat(f.szelesseg);
                            u1.setLon(f.hosszusag);
                            u1.setRandijoypoz(f.randijoypoz);


                            // Null Integer fields become -1 above, since the ListUser setters
                            // receive plain numbers.
                            loadImageThreadManager.add(u1);
                        } else //kép nincs
                            pb.setVisibility(View.GONE);

                    }

                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Row types are 0 image row, 1 search header and 2 commercial, plus 3 offer info and 4
        // offer details in OFFER mode.
        return  modeE==Enums.ListMode.OFFER ? 5 : 3;
    }

    /**
     * Converts an image position to its list row: floor(imagePos/4), plus one for the header row
     * in Keres and OFFER, plus one for each commercial row before it. Example in Keres with
     * commercials on: imagePos 20 gives 5 + 1 + ((20-16)/13 + 1) = 7.
     */
    private int calcRowPos(int imagePos) {
        int res=(int)Math.floor((double)imagePos/IMG_PER_ROW);
        if (modeE==Enums.ListMode.Keres)
            res++;
        if (modeE==Enums.ListMode.OFFER)
            res++;

        if (imagePos>=16 && isCommercial) {

            int commercials=((imagePos-16)/13)+1;
            res+=commercials;

        }
        return res;
    }

    @Override
    public int getItemViewType(int position) {
        int res;

        // Row 0 is the header in Keres (search text) and in OFFER (info message).
        if ((modeE==Enums.ListMode.Keres) && position==0)
            res= 1;
        else
        if (position==0 && modeE==Enums.ListMode.OFFER)
            res= 3;
        else {

            // p is the row index without the header; commercial rows fall at p = 4, 17, 30 and so
            // on.
            int p=position;
            if (modeE==Enums.ListMode.Keres || modeE==Enums.ListMode.OFFER)
                p--;
            if (isCommercial && (p==4 || (p-4) % 13==0))
                res= 2;
            else
            if (modeE==Enums.ListMode.OFFER && position==(this.getCount()-1))
                res=4;
            else
                res= 0;
        }
        return res;
    }

    /**
     * Inverse of calcRowPos: removes the header and the commercial rows before rowPos and
     * multiplies by 4. Example with commercials on in Keres: row 7 gives p 6, one earlier
     * commercial row, 5 × 4 = 20, matching calcRowPos(20).
     */
    private int calcImageStartPos(int rowPos) {
        if (modeE==Enums.ListMode.Keres || modeE==Enums.ListMode.OFFER)
            rowPos--;
        int res;

        if (isCommercial) {


            int commCount= ((rowPos-4)/13);

            if (rowPos>4)
                commCount++;


            res=rowPos-commCount;
        }

        else
            res=rowPos;
        return res*IMG_PER_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled convertView is only reinflated when null, and the ListView hands back views
        // of the same row type.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (getItemViewType(position)) {
                case 1://kereses
                    v= vi.inflate(R.layout.listsearchparameter, null);

                    if (searchSend.parameterek!=null)
                        refreshSearchText(searchSend.parameterek,v);


                    break;
                case 2://commercial
                    v= vi.inflate(R.layout.listcommercial, null);
                    WebView wvCommercial=(WebView) v.findViewById(R.id.wvCommercial);
                    wvCommercial.getSettings().setJavaScriptEnabled(true);
                    wvCommercial.setWebViewClient(new WebViewClient());
                    wvCommercial.loadUrl("http://www.google.com");

                    break;
                case 3://info message
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_offer_info_message, parent, false);
                    TextView tvOfferMessage = (TextView)v.findViewById(R.id.offer_info_message);
                    tvOfferMessage.setText(getOfferMessage(parent.getContext()));
                    // Info and details rows have fixed content, so they return without the
                    // image-row fill below.
                    return v;
                case 4://offer details
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_offer_detail_box, parent, false);
                    TextView tvOfferDetailMessage = (TextView)v.findViewById(R.id.offer_detail_message);
                    tvOfferDetailMessage.setText(getOfferDetailsMessage(parent.getContext()));
                    return v;
                case 0://normál kép sor
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow, parent, false);
                    break;
            }
        }

        if (getItemViewType(position)==0) {

            int calcImageStartPos = this.calcImageStartPos(position);
            if (calcImageStartPos >= 0) {
                // Each child of the row layout is one cell, filled with consecutive image
                // positions from the row's start.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View inc = ((ViewGroup) v).getChildAt(i);
                    buildView(calcImageStartPos + i, inc);
                }

                if (calcImageStartPos == 0)
                    notifyDataSetChanged();

            }
        }

        return v;
    }

    private void refreshSearchText(SearchSendParameterek searchSendParameterek,View rlKeres) {
        // Joins the parameter texts with ", " while the text, with a "+10 <feltetel>" suffix added
        // for room, stays within 100 characters. The item that first overflows and all later ones
        // are counted instead. Example: with five items where the third overflows, the text is "A,
        // B, +3 <feltetel>".
        ArrayList<String> t = searchSendParameterek.getStringParams(context);

        TextView tvKeres=(TextView)rlKeres.findViewById(R.id.tvKeres);
        Integer extraCount=0;

        String last="";
        String cur="";
        for (String s : t) {

            // Once one item has overflowed, every later item is counted without any length check.
            if (extraCount>0)
                extraCount++;
            else {
                cur+=s+", ";
                String te=cur;

                te+="+10 "+context.getResources().getString(R.string.feltetel);


                if (te.length()>100)
                    extraCount++;
                else
                    last=cur;
            }
        }

        String res="";
        // If even the first item overflows, last stays empty and the header text is blank.
        if (last.length()>0) {

            if (extraCount>0) {

                res=last+"+"+extraCount.toString()+" "+context.getResources().getString(R.string.feltetel);
            } else
                res=last.substring(0,last.length()-2);

        }

        res=res.toUpperCase();
        tvKeres.setText(res);
    }



    /**
     * Estimates the wrapped line count as the text's pixel width over the view width, rounded up:
     * 450 px of text in a 200 px view gives ceil(2.25) = 3.
     */
    private int getLineCount(TextView textView, String text) {

        Rect bounds = new Rect();
        Paint textPaint = new Paint();

        textPaint.setTextSize(textView.getTextSize());
        textPaint.getTextBounds(text, 0, text.length(), bounds);


        return (int)Math.ceil((double) bounds.width()/textView.getWidth());
    }



    /**
     * Adds a page of placeholder slots without fetching; count is not capped here, and slots at or
     * past allCount render blank.
     */
    public void addFakeItems() {
        count=count+Enums.userGetCount;
    }

    @Override
    public int getCount() {
        // Row count is the row of the last image slot plus one, plus the trailing details row in
        // OFFER. Example in Keres with count 20: calcRowPos(19) = 4 + 1 = 5, giving 6 rows. With
        // count 0 only the header row remains, and other modes give 0 rows.
        return this.calcRowPos(count-1)+1+(modeE==Enums.ListMode.OFFER ? 1 : 0);
    }

    public void asyncAddItems() {
        new AsyncAddItems().execute();
    }

    /**
     * Same paging as asyncAddItems but blocks the calling thread and does not notify the ListView.
     */
    public void syncAddItems(){
        int mettol=this.addItemsPrepare();
        this.addItemsDo(mettol);
    }

    /**
     * Advances count before any data arrives so the new rows appear with spinners at once, and
     * returns the old count as the server offset. Example: count 40, allCount 50 and a page of 20
     * return 40 and set count to 50.
     */
    private int addItemsPrepare() {
        int mettol=count;
        count=Math.min(allCount, count+Enums.userGetCount);
        return mettol;
    }

    /**
     * Sends a request built from searchSend with mettol as the offset and appends the returned
     * users. The result is an empty string on success, the server's hiba code, or the
     * interneterror text on a null response or NetErrorException.
     */
    private String addItemsDo(int mettol) {
        SearchSend s=new SearchSend(searchSend);
        if (searchSend.parameterek!=null)
            s.parameterek.mettol=mettol;
        String error = "";
        try {
            SearchReceive res = comm.SendData(s, "https://api.datingservice.example/index.php",SearchReceive.class);
            if (res == null)
                return context.getString(R.string.interneterror);
            allCount=res.ossz;

            if (allCount==0) {
                allCount =res.felhasznalok != null ? res.felhasznalok.size() : 0;
            }

            if (res != null && res.felhasznalok != null)
                felhasznalok.addAll(res.felhasznalok);

            error = res.hiba == null ? "" : res.hiba.code;
        } catch (NetErrorException e) {
            error = context.getString(R.string.interneterror);
        }

        return error;
    }

    /**
     * Fetches the next page at offset count without advancing count, writing the offset into
     * searchSend itself; network errors and null responses leave the list unchanged.
     */
    public void addItems() {

        if (searchSend.parameterek!=null)
            searchSend.parameterek.mettol=count;


        try {
            SearchReceive res=comm.SendData(searchSend, "https://api.datingservice.example/index.php",SearchReceive.class);
            if (res==null)
                return;

            allCount=res.ossz;
            if (allCount==0)
                allCount =res.felhasznalok != null ? res.felhasznalok.size() : 0;
            if (res!=null && res.felhasznalok!=null)
                felhasznalok.addAll(res.felhasznalok);
        } catch (NetErrorException e) {

        }
    }

    @Override
    public Object getItem(int position) {
        return felhasznalok!=null ? felhasznalok.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getLoadedCount() {
        return count;
    }

    /**
     * Background worker that drains one LoadImageRow: for each queued user it reuses the cached
     * entry or downloads the bitmap into userCache, then publishes the user's kod so the UI thread
     * can place it.
     */
    private class LoadImage extends AsyncTask<Bundle, Bundle, Bundle> {
        private LoadImageRow loadImageRow;
        private ListImageAdapter listImageAdapter;


        public LoadImage(LoadImageRow loadImageRow,ListImageAdapter listImageAdapter) {
            this.loadImageRow =loadImageRow;
            this.listImageAdapter=listImageAdapter;
        }

        public LoadImageRow getLoadImageRow() {
            return loadImageRow;
        }

        @Override
        protected Bundle doInBackground(Bundle... b) {


            // The loop re-checks the row on every pass, so users added while the task runs are
            // picked up by the same task.
            while (loadImageRow.size()>0){
                ListUser u=loadImageRow.getNext();

                ListUser uc=userCache.getUser(u.getKod());

                if (uc==null) {

                    String file=u.getFile();
                    Bitmap bm = Utils.loadBitmap(file);
                    u.setImage(bm);
                    userCache.addUser(u);
                }
                else
                    u=uc;

                // With a map set, the marker icon is built here off the UI thread and stored on
                // the user for onProgressUpdate.
                if (map!=null ) {
                    POIGroup p = new POIGroup(listImageAdapter.getUserCache(), context);
                    p.add(u);
                    BitmapDescriptor icon = p.getIcon();
                    u.setIcon(icon);
                }


                Bundle bundle=new Bundle();
                bundle.putInt("kod",u.getKod());
                publishProgress(bundle);

            }
            return null;


        }

        /**
         * Runs on the UI thread and resolves the kod through userCache to the user's current
         * position and cell. Any exception, including a user missing from the cache, is printed
         * and that update dropped.
         */
        @Override
        protected void onProgressUpdate(Bundle... values) {

            try {

                if (values.length>0 && values[0]!=null) {
                    Bundle result=values[0];

                    ListUser cu=userCache.getUser(result.getInt("kod"));

                    int pos=cu.getPos();

                    View view = views.get(pos);

                    if (view!=null) {
                        Integer t = (Integer) view.getTag();

                        int viewpos = t== null ? -1 : t;

                        // The image is applied only if the cell's tag still equals the position,
                        // because a recycled cell may now show another user.
                        if (viewpos==pos) //nem változott meg közben
                        {
                            Bitmap image=cu.getImage();

                            // A failed download leaves a null bitmap, so the placeholder resource
                            // is decoded instead.
                            if (image==null) {
                                image = BitmapFactory.decodeResource(context.getResources(),
                                        Utils.getPlaceHolder(true,true));
                            }

                            ProgressBar pb = (ProgressBar) view.findViewById(R.id.pbImage);
                            pb.setVisibility(View.GONE);
                            ImageView ivUserImage = (ImageView) view.findViewById(R.id.ivUserImage);
                            ivUserImage.setImageBitmap(image);
                        }
                    }


                    if (map!=null ) {


                        POIGroup p=new POIGroup(listImageAdapter.getUserCache(),context);
                        p.add(cu);
                        Marker m=map.addMarker(new MarkerOptions().position(p.getLatLng()).icon(cu.getIcon()));
                        if (m!=null && markerList!=null && p!=null)
                            markerList.put(m,p);
                    }


            }
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
        @Override
        protected void onPostExecute(Bundle result) {

            super.onPostExecute(result);
        }
    }

    /**
     * Download queue keyed by user kod: add ignores a kod already queued, and getNext takes from
     * the tail, so the most recently queued user is served first.
     */
    public class LoadImageRow  {


        private HashMap<Integer, ListUser> map=new HashMap<Integer, ListUser>();
        private LinkedBlockingDeque<ListUser> list=new LinkedBlockingDeque<ListUser>();


        public boolean containsKey(int key) {
            return map.containsKey(key);
        }

        public void add(ListUser u) {
            if (!map.containsKey(u.getKod())) {
                list.add(u);
                map.put(u.getKod(),u);
            }
        }

        public ListUser getNext() {
            ListUser u=list.pollLast();
            if (u!=null)
                map.remove(u.getKod());

            return u;
        }

        public int size() {
            return list.size();
        }
    }

    /**
     * Spreads download requests over four LoadImage slots in turn. A user already waiting in any
     * slot is ignored, and a slot whose task is not running gets a new task on the same row,
     * because an AsyncTask instance can be executed only once.
     */
    public class LoadImageThreadManager {

        private final  int threadCount=4;
        private ArrayList<LoadImage> loadImageList;
        private int curThread=0;
        private ListImageAdapter listImageAdapter;

        public LoadImageThreadManager(ListImageAdapter listImageAdapter) {
            loadImageList=new ArrayList<LoadImage>();

            this.listImageAdapter=listImageAdapter;

            for (int i=0;i<threadCount;i++)
                loadImageList.add(new LoadImage(new LoadImageRow(),listImageAdapter));

        }

        public void add(ListUser u) {
        boolean contains=false;

        for (int i=0;i<loadImageList.size() && !contains;i++)
            contains=loadImageList.get(i).getLoadImageRow().containsKey(u.getKod());

        if (!contains) {

            LoadImage loadImage=loadImageList.get(curThread);
            LoadImageRow loadImageRow= loadImage.getLoadImageRow();
            loadImageRow.add(u);

            try {

                // A running task keeps draining its row, so it needs no restart; a pending or
                // finished one is replaced.
                if (loadImage.getStatus() != AsyncTask.Status.RUNNING) {
                    loadImage = new LoadImage(loadImageRow, listImageAdapter);
                    loadImageList.set(curThread, loadImage);
                    loadImage.execute();
                }
            } catch (Exception e) {

            }

            // Round-robin over the slots: 0, 1, 2, 3, then back to 0.
            curThread=curThread<threadCount-1 ? curThread+1 : 0;
        }
    }

    }

    public boolean isLoading() {
        return loading;
    }

    public UserCache getUserCache() {
        return userCache;
    }

    public LoadImageThreadManager getLoadImageThreadManager() {
        return loadImageThreadManager;
    }

    public void setMap(GoogleMap map) {
        this.map=map;
    }

    public void setMarkerList(Hashtable<Marker,POIGroup> markerList) {
        this.markerList=markerList;
    }


    /**
     * Runs one page fetch: onPreExecute advances count and shows placeholder rows on the UI
     * thread, doInBackground calls addItemsDo, and onPostExecute refreshes the list or leaves the
     * screen.
     */
    private class AsyncAddItems extends AsyncTask<Bundle, Void, String> {
        private int mettol;

        @Override
        protected void onPreExecute() {
            loading=true;
            mettol=addItemsPrepare();
            notifyDataSetChanged();
        }


        @Override
        protected String doInBackground(Bundle... b) {
            return addItemsDo(mettol);
        }

        @Override
        protected void onPostExecute(String result) {

            // When the returned code equals the onlinefelh string, MainActivity is started with
            // CLEAR_TOP, result code 9 is set, and this activity finishes.
            if ( result!=null && result.equals(context.getString(R.string.onlinefelh))) {

                Intent i=new Intent(context,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity)context).setResult(9,i);

                context.startActivity(i);
                ((Activity)context).finish();


            }
            else
                notifyDataSetChanged();
            // Reset on both paths, after the list refresh or the activity switch.
            loading=false;

        }
    }

    /**
     * Joins part 1 and part 2 with a space and styles the first occurrence of part 2 bold at 1.1
     * times the size.
     */
    private SpannableString getOfferMessage(Context context) {
        String messagePart2 = context.getString(R.string.offer_info_message_part_2);
        String message = context.getString(R.string.offer_info_message_part_1) + " " + messagePart2;
        SpannableString ss = new SpannableString(message);
        ss.setSpan(new TextAppearanceSpan(context, R.style.Bold), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
        ss.setSpan(new RelativeSizeSpan(1.1f), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
        return ss;
    }

    /**
     * Part 2 is inserted into part 1 through String.format, then the first occurrence of part 2 is
     * styled bold at 1.1 times the size.
     */
    private SpannableString getOfferDetailsMessage(Context context) {
        String messagePart2 = context.getString(R.string.offer_details_message_part_2);
        String message = String.format(context.getString(R.string.offer_details_message_part_1), messagePart2);
        SpannableString ss = new SpannableString(message);
        ss.setSpan(new TextAppearanceSpan(context, R.style.Bold), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
        ss.setSpan(new RelativeSizeSpan(1.1f), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
        return ss;
    }
}
