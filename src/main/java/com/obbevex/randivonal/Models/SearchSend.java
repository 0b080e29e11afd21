/*
 * Models the search request written under a randijoy root element. It carries a default code, two
 * session strings and a parameterek block that starts out non-null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="randijoy")
public class SearchSend {
	@Element(required=false)
	public String code="ker_randijoy";

	@Element(required=false)
	public String session;

	@Element(required=false)
	public String randijoysession;

	@Element(required=false)
	public SearchSendParameterek parameterek=new SearchSendParameterek();

	/**
	 * Copies the strings and builds a new SearchSendParameterek through its copy constructor, so
	 * scalar filters can be changed on the copy without touching the source. If the source block
	 * is null, the empty block from the field initialiser is kept.
	 */
	public SearchSend(SearchSend item) {
		code=item.code;
		session=item.session;
		randijoysession=item.randijoysession;
		if (item==null||item.parameterek==null) return;
		else this.parameterek=new SearchSendParameterek(item.parameterek);
	}

	public SearchSend() {}
}
