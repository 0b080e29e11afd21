/*
 * Models the parameterek block of a search request as optional filter fields; Simple XML leaves
 * null fields out of the XML. Several String fields hold comma-separated numeric ids that index
 * string-array resources. getStringParams walks the set filters in a fixed order and builds
 * localized labels from them, decoding id lists through getIdCSV2TextCSV and merging in the kap
 * object's labels. The copy constructor lets SearchSend duplicate a request before its filters are
 * edited.
 */
package com.obbevex.randivonal.Models;

import android.content.Context;
import android.content.res.Resources;

import com.obbevex.randijoy.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="parameterek")
public class SearchSendParameterek implements Serializable {
	@Element(required=false)
	public Integer diplomas;

	@Element(required=false)
	public Integer nem_dohanyzik;

	@Element(required=false)
	public Integer keppublikus;

	@Element(required=false)
	public Integer magastol;

	@Element(required=false)
	public Integer magasig;

	@Element(required=false)
	public Integer csakszamol;

	@Element(required=false)
	public Integer online;

	@Element(required=false)
	public Integer megfelelsz;

	@Element(required=false)
	public Integer mettol;

	@Element(required=false)
	public Integer mennyit;

	@Element(required=false)
	public Integer kereszt;

	@Element(required=false)
	public Integer kortol;
	
	@Element(required=false)
	public Integer korig;
	
	@Element(required=false)
	public Integer lakhely;
	
	@Element(required=false)
	public String gps_szelesseg;
	
	@Element(required=false)
	public String gps_hosszusag;
	
	@Element(required=false)
	public Integer tavolsag;
	
	@Element(required=false)
	public Integer orszag;
	
	@Element(required=false)
	public String varos;
	
	@Element(required=false)
	public Integer regio;
	
	@Element(required=false)
	public Integer userid2;
	
	@Element(required=false)
	public String hajsz;
	
	@Element(required=false)
	public String nyelv_2011;
	
	@Element(required=false)
	public String nyelv2_2011; //id1,id2,id3
	
	@Element(required=false)
	public String sfoglalkozas;//id1,id2,id3
	
	@Element(required=false)
	public String sjovedelem_2011;
	
	@Element(required=false)
	public String vallas;
	
	@Element(required=false)
	public String vallas_gyak;
	
	@Element(required=false)
	public String jegy;
	
	@Element(required=false)
	public String alkat_2011;
	
	@Element(required=false)
	public String szemsz;
	
	@Element(required=false)
	public String ital;
	
	@Element(required=false)
	public String etkezes;
	
	@Element(required=false)
	public String sport;
	
	@Element(required=false)
	public String sportgyak;
	
	@Element(required=false)
	public String szoveg;
	
	@Element(required=false)
	public SearchSendParameterKap kap;
	
	@Element(required=false)
	public String order;

	/**
	 * Defaults to asc, so a new block writes an orderby element even when order is null.
	 */
	@Element(required=false)
	public String orderby="asc";

	
	
	
	public SearchSendParameterek() {
		
	}
	
	/**
	 * Copies field by field, so a null argument throws NullPointerException. Strings and Integers
	 * cannot change, but kap is copied by reference, so changing its flags affects both objects.
	 */
	public SearchSendParameterek(SearchSendParameterek u) {
		diplomas=u.diplomas;
		nem_dohanyzik=u.nem_dohanyzik;
		keppublikus=u.keppublikus;
		magastol=u.magastol;
		magasig=u.magasig;
		csakszamol=u.csakszamol;
		online=u.online;
		megfelelsz=u.megfelelsz;
		mettol=u.mettol;
		mennyit=u.mennyit;
		kereszt=u.kereszt;
		kortol=u.kortol;
		korig=u.korig;
		lakhely=u.lakhely;
		gps_szelesseg=u.gps_szelesseg;
		gps_hosszusag=u.gps_hosszusag;
		tavolsag=u.tavolsag;
		orszag=u.orszag;
		varos=u.varos;
		regio=u.regio;
		userid2=u.userid2;
		hajsz=u.hajsz;
		nyelv_2011=u.nyelv_2011;
		nyelv2_2011=u.nyelv2_2011;
		sfoglalkozas=u.sfoglalkozas;
		sjovedelem_2011=u.sjovedelem_2011;
		vallas=u.vallas;
		vallas_gyak=u.vallas_gyak;
		jegy=u.jegy;
		alkat_2011=u.alkat_2011;
		szemsz=u.szemsz;
		ital=u.ital;
		etkezes=u.etkezes;
		sport=u.sport;
		sportgyak=u.sportgyak;
		szoveg=u.szoveg;
		kap=u.kap;
		order=u.order;
		orderby=u.orderby;
	}
	
	
	/**
	 * Returns display labels for the set filters in a fixed order. The varos branch always adds
	 * one entry, so the list is never empty.
	 */
	public ArrayList<String> getStringParams(Context context) {
		Resources r=context.getResources();
		ArrayList<String> res=new ArrayList<String>();
		
		// An age label appears only when both bounds are set; a single bound adds nothing.
		if (kortol!=null && korig!=null) res.add(kortol.toString()+" - "+korig.toString()+r.getString(R.string.ev));
		
		// At most one of these three height branches fires: magastol=160 alone gives "min 160cm",
		// magasig=180 alone gives "max 180cm", and both give "160 - 180cm".
		if (magasig!=null && magastol==null) res.add("max "+magasig.toString()+"cm");
		if (magastol!=null && magasig==null) res.add("min "+magastol.toString()+"cm");
		if (magasig!=null && magastol!=null) res.add(magastol.toString()+" - "+magasig.toString()+"cm");
		
		if (megfelelsz!=null) res.add(r.getString(R.string.megfelelsz_neki));
		if (diplomas!=null) res.add(r.getString(R.string.diplomas));
		if (nem_dohanyzik!=null) res.add(r.getString(R.string.fustmentes));	
		if (keppublikus!=null) res.add(r.getString(R.string.fotoval));
		if (online!=null) res.add(r.getString(R.string.Online));
		// The kap labels are inserted at this point, between the online label and the location
		// label.
		if (kap!=null) res.addAll(kap.getStringParams(context));
		
		// A null varos falls back to the kozelemben label rather than adding nothing.
		if (varos!=null) res.add(varos); else res.add(r.getString(R.string.kozelemben));
		
		// The free-text filter is shown wrapped in double quotes.
		if (szoveg!=null) res.add("\""+szoveg+"\"");
		
		//nyelv = csv
		if (nyelv2_2011!=null) res.add(r.getString(R.string.nyelv)+": "+getIdCSV2TextCSV(context, nyelv2_2011, R.array.languages));
		
		// Each id-list field is decoded against its own string array, so a field must be paired
		// with the array its ids index.
		if (sfoglalkozas!=null) res.add(r.getString(R.string.foglalkozas)+": "+getIdCSV2TextCSV(context, sfoglalkozas, R.array.profession));
		
		if (sjovedelem_2011!=null) res.add(r.getString(R.string.kereset)+": "+getIdCSV2TextCSV(context, sjovedelem_2011, R.array.income));
		
		// Kind and frequency share one line. The whole line is skipped only when both fields are
		// null.
		if (vallas!=null || vallas_gyak!=null) {
			String label=r.getString(R.string.vallas)+": ";
			String kindText="", frequencyText="";
			if (vallas!=null) kindText=getIdCSV2TextCSV(context, vallas, R.array.religion);
			if (vallas_gyak!=null) frequencyText=getIdCSV2TextCSV(context, vallas_gyak, R.array.prayer);
			// The separator is used only when both parts have text. vallas="2" with no frequency
			// gives "label: name2", and both parts give "label: name2, freqname". A field holding
			// only 0 decodes to empty text and can leave just the label.
			if (kindText.isEmpty() || frequencyText.isEmpty()) res.add(label+kindText+frequencyText);
			else res.add(label+kindText+", "+frequencyText);
		}
		
		if (jegy!=null) res.add(r.getString(R.string.csillagjegy)+": "+getIdCSV2TextCSV(context, jegy, R.array.zodiac));

		if (alkat_2011!=null) res.add(r.getString(R.string.testalkat)+": "+getIdCSV2TextCSV(context, alkat_2011, R.array.physique));
		
		if (hajsz!=null) res.add(r.getString(R.string.hajszin)+": "+getIdCSV2TextCSV(context, hajsz, R.array.haircolor));
		
		if (szemsz!=null) res.add(r.getString(R.string.szemszin)+": "+getIdCSV2TextCSV(context, szemsz, R.array.eyecolor));
		
		if (ital!=null) res.add(r.getString(R.string.alkohol)+": "+getIdCSV2TextCSV(context, ital, R.array.alcohol));
		
		if (etkezes!=null) res.add(r.getString(R.string.etkezes)+": "+getIdCSV2TextCSV(context, etkezes, R.array.eating));
		
		// Uses the same combine rule as the vallas line, with the sport and sportfrequecy arrays.
		if (sport!=null || sportgyak!=null) {
			String label=r.getString(R.string.sport)+": ";
			String kindText="", frequencyText="";
			if (sport!=null) kindText=getIdCSV2TextCSV(context, sport, R.array.sport);
			if (sportgyak!=null) frequencyText=getIdCSV2TextCSV(context, sportgyak, R.array.sportfrequecy);
			if (kindText.isEmpty() || frequencyText.isEmpty()) res.add(label+kindText+frequencyText);
			else res.add(label+kindText+", "+frequencyText);
		}
		
		return res;
	}
	
	/**
	 * Turns a comma-separated id list into a comma-separated list of array entries. For "2,0,x,3"
	 * it appends entries 2 and 3, skips 0 and silently drops "x", giving "name2, name3".
	 */
	private String getIdCSV2TextCSV(Context context, String Ids, int arrayResId) {
		String[] nameArray=context.getResources().getStringArray(arrayResId);
		StringBuffer res=new StringBuffer();
		// Ids are split on bare commas, so " 3" with a space fails to parse and is dropped.
		String[] idArray=Ids.split(",");
		for(int i=0; i<idArray.length; i++){
			try {
				// A NumberFormatException or an out-of-range index is caught and swallowed, so a
				// bad id is skipped rather than ending the list.
				int id=Integer.valueOf(idArray[i]);
				// Only positive ids are shown; index 0 of the array is never output.
				if (id>0) res.append(nameArray[id]).append(", ");
			} catch (Exception e) {
				
			}
        }
		// Removes the trailing ", " added after the last name; when nothing was added, the result
		// is an empty string.
		return res.length()>2?res.substring(0, res.length()-2):"";
	}
}
