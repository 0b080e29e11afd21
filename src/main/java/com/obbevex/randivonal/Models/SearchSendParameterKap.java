/*
 * Carries the optional kap filter flags of a search request, which Simple XML writes as a kap
 * element while leaving out null fields. getStringParams turns the set flags into localized labels
 * for display. SearchSendParameterek.getStringParams appends that list to its own.
 */
package com.obbevex.randivonal.Models;

import android.content.Context;
import android.content.res.Resources;

import com.obbevex.randijoy.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="kap")
public class SearchSendParameterKap implements Serializable
{
	@Element(required=false)
	public Integer kedvelnek;

	@Element(required=false)
	public Integer kedvencem;

	@Element(required=false)
	public Integer lattam;

	@Element(required=false)
	public Integer latott;

	@Element(required=false)
	public Integer irtam;

	@Element(required=false)
	public Integer leveleztunk;

	@Element(required=false)
	public Integer irt;

	@Element(required=false)
	public Integer kapcsolatujfotoja;

	@Element(required=false)
	public Integer letiltottam;

	@Element(required=false)
	public Integer letiltott;

	@Element(required=false)
	public Integer pontoztam;

	@Element(required=false)
	public Integer pontozott;

	@Element(required=false)
	public Integer nemlattam;

	@Element(required=false)
	public Integer nemlatott;

	@Element(required=false)
	public Integer nemirtam;

	
	
	
	
	/**
	 * Adds labels in a fixed order from string resources. A flag counts as set whenever it is
	 * non-null, whatever its value, so 0 also adds a label. kapcsolatujfotoja, leveleztunk and
	 * letiltott never produce a label.
	 */
	public ArrayList<String> getStringParams(Context context) {
		Resources r=context.getResources();
		ArrayList<String> res=new ArrayList<String>();
		if (lattam!=null) res.add(r.getString(R.string.lattam));
		if (latott!=null) res.add(r.getString(R.string.latott));
		if (nemlattam!=null) res.add(r.getString(R.string.nemlattam));
		if (nemlatott!=null) res.add(r.getString(R.string.nemlatott));
		// When both flags are set, one combined label replaces the two separate ones. For example,
		// kedvencem=1 and kedvelnek=1 give only the kedvelitekegymast entry, while kedvencem alone
		// gives only the kedvencem entry.
		if (kedvencem!=null && kedvelnek!=null) res.add(r.getString(R.string.kedvelitekegymast));
		else {
			if (kedvencem!=null) res.add(r.getString(R.string.kedvencem));
			if (kedvelnek!=null) res.add(r.getString(R.string.kedvelnek));
		}
		if (irtam!=null) res.add(r.getString(R.string.irtam));
		if (nemirtam!=null) res.add(r.getString(R.string.nemirtam));
		if (irt!=null) res.add(r.getString(R.string.irt));
		if (letiltottam!=null) res.add(r.getString(R.string.letiltottam));
		if (pontoztam!=null) res.add(r.getString(R.string.pontoztam));
		if (pontozott!=null) res.add(r.getString(R.string.pontozott));
		
		return res;
	}
}
