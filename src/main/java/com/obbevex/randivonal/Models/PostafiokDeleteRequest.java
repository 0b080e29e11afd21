/*
 * Request with code preset to "lev_torles".
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class PostafiokDeleteRequest {

    @Element(required = false)
    public String code="lev_torles";

    @Element(required = false)
    public String session;

    @Element(required = false)
    public String randijoysession;

    /**
     * Created eagerly, so callers set parameterek.userid2 directly. The nested element is then
     * always written, even when userid2 is null.
     */
    @Element(required = false)
    public PostafiokDeleteRequestParameterek parameterek=new PostafiokDeleteRequestParameterek();

}
