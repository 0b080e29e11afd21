/*
 * Wraps a settings message under a randijoy root element: code, two session strings and a
 * SettingsParams block. All are optional, so null fields are left out of the XML.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="randijoy")
public class SettingsData extends BaseDTO {

	public SettingsParams getParameterek() {
		return parameterek;
	}

	public void setParameterek(SettingsParams parameterek) {
		this.parameterek = parameterek;
	}

	@Element(required = false)
	private String code;
	
	@Element(required = false)
	private String session;
	
	@Element(required = false)
	private String randijoysession;
	
	@Element(required = false)
	private SettingsParams parameterek;

	public SettingsData() {}

	/**
	 * Leaves code null; call setCode before serializing, or no code element is written.
	 */
	public SettingsData(String session, String randijoysession, SettingsParams parameterek)
	{
		this.session = session;
		this.randijoysession = randijoysession;
		this.parameterek = parameterek;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
}
