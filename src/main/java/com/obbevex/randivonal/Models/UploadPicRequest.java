/*
 * Builds the photo-upload request: the base fields go to DefaultRequest, and the fotos string
 * becomes a DefaultString written as parameterek, next to a randijoypoz element.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="randijoy")
public class UploadPicRequest extends DefaultRequest{

	/**
	 * Both elements use the default required setting, so they must be non-null when serializing.
	 * The no-argument constructor leaves them null.
	 */
	@Element(name="parameterek")
	private DefaultString fotoparams;
	
	@Element
	private Integer randijoypoz;
	
	public UploadPicRequest(String code, String session, String randijoysession, Integer userid2, Integer sajat, String fotos, Integer randijoypoz){
		super(code, session, randijoysession, userid2, sajat);
		
		this.fotoparams = new DefaultString(fotos);
		this.randijoypoz = randijoypoz;
	}
	
	public UploadPicRequest(){
		
	}	
	
	
}
