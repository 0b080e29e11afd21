/*
 * Simple XML binding for a randijoy root element with optional statusz and two session strings,
 * each left null when its tag is absent.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="randijoy")
public class UserStatusResponse extends BaseDTO  {
	@Element(required=false)
	public Integer statusz;
	
	@Element(required=false)
	public String session;
	
	@Element(required=false)
	public String randijoysession;
	

}
