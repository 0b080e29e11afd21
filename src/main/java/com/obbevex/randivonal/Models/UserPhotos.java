/*
 * Holds a photo list reply with its kepek list and error fields, and builds the request that sends
 * back each photo's status. Callers mark photos with setElsodleges, setTorolt and
 * setPrivateOrPublic, which change the UserPhotosData items in place. They then call
 * getUserPhotosXML, which writes one element per photo, tagged with the photo id and holding the
 * status chosen by getStatuszok. The session values in that XML come from Enums statics, not from
 * this object's session fields.
 */
package com.obbevex.randivonal.Models;

import com.obbevex.randivonal.Enums;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="randijoy")
public class UserPhotos extends BaseDTO{
	
	@Element(required = false)
	private String session;
	
	@Element(required = false)
	private String randijoysession;
	
	@ElementList(required = false)
	private List<UserPhotosData> kepek;
	
	@ElementList(required = false)
	private List<String> hibak;
	
	@Element(required = false)
	public String hiba;
	
	@Element(required = false)
	private String siker;

	public String getSession() {
		return session;
	}

	public String getRandijoysession() {
		return randijoysession;
	}

	public List<UserPhotosData> getKepek() {
		
		return kepek;
	}

	public void SetKepek(List<UserPhotosData> kepek)
	{
		this.kepek = kepek;
	}
	
	public String getHiba() {
		return hiba;
	}
	
	public UserPhotos(){
		
	}
	
	/**
	 * Builds the XML by string concatenation rather than through Simple XML. A null or empty kepek
	 * gives an empty parameterek element.
	 */
	public String getUserPhotosXML()
	{
		StringBuffer myXML = new StringBuffer();
		
		myXML.append("<randijoy>");
		myXML.append("<code>reg_fotok_tulajdonsagok</code>");
		myXML.append("<session>" + Enums.android_id + "</session>");//android_id
		myXML.append("<randijoysession>" + Enums.randisession + "</randijoysession>");
		myXML.append("<parameterek>");
		
		int i=0;
		
		if (getKepek() != null && !getKepek().isEmpty())
		{
			for (UserPhotosData photos : getKepek())
			{
				// The counter i advances in step with the loop, so getStatuszok reads the same
				// item whose id is being written.
				myXML.append("<"+photos.GetId()+">" + getStatuszok(i)  +"</"+photos.GetId()+">");
				i++;
			}
		}
		
		myXML.append("</parameterek>");
		myXML.append("</randijoy>");
		
		return myXML.toString();
	}
	
	/**
	 * Checks flags by priority: deleted beats primary, and primary beats public. For example,
	 * torolt=0, valasztott=1, publikus=1 gives "elsodleges". Each == 1 unboxes the getter's value,
	 * so every flag checked must be non-null.
	 */
	private String getStatuszok(int i)
	{
		if (kepek.get(i).getTorolt() == 1)
			return "torol";
		else if (kepek.get(i).getValasztott() == 1)
			return "elsodleges";
		else if (kepek.get(i).getPublikus() == 1)
			return "pub";
		else
			return "nempub";
	}
	
	/**
	 * Clears the primary flag on every photo and then sets it on photos whose id matches. An
	 * unknown id leaves no photo marked primary.
	 */
	public void setElsodleges(int primaryItemId)
    {
        if (getKepek() != null && !getKepek().isEmpty())
        {
            for (UserPhotosData photosData : getKepek())
            {
                if (photosData.getValasztott() != null && photosData.getValasztott() == 1)
                {
                    photosData.setValasztott(0);
                }

                // Comparing the Integer id with an int unboxes it, so ids are compared by value.
                if (photosData.GetId() != null && photosData.GetId() == primaryItemId)
                {
                    photosData.setValasztott(1); ;
                }
            }
        }
    }

    /**
     * Marks matching photos as deleted. The flag is never cleared here, and getStatuszok then
     * reports "torol" whatever the other flags are.
     */
    public void setTorolt(int deletedItemId)
    {
        if (getKepek() != null && !getKepek().isEmpty())
        {
            for (UserPhotosData photosData : getKepek())
            {
                if (photosData.GetId() != null && photosData.GetId() == deletedItemId)
                {
                    photosData.setTorolt(1);
                }
            }
        }
    }

    public void setPrivateOrPublic(Integer selectedItemId)
    {
        if (getKepek() != null && !getKepek().isEmpty())
        {
            for (UserPhotosData photosData : getKepek())
            {
                // Both sides are Integer here, so equals compares values where == would compare
                // references. A null selectedItemId matches nothing.
                if (photosData.GetId() != null && photosData.GetId().equals(selectedItemId))
                {
                    // Toggles the flag: 1 becomes 0, and 0, null or any other value becomes 1.
                    photosData.setPublikus(photosData.getPublikus() != null && photosData.getPublikus() == 1 ? 0 : 1);
                }
            }
        }
    }
	
}
