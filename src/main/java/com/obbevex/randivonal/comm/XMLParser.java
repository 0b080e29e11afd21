/*
 * Turns an XML profile response read from a stream into one ProfileData object. parse builds a DOM
 * tree and hands the root element to processXML, which walks the elements depth-first. Each
 * element goes to processEntry, except that a fotok element goes to processFoto and its subtree is
 * not walked further. processEntry copies an element's text into the ProfileData field of the same
 * name, while processFoto builds one ProfileDataFoto per child and appends it to res.fotok. The
 * one ProfileData instance is shared by every recursive call, and bad values are swallowed so the
 * rest of the response is still read.
 */
package com.obbevex.randivonal.comm;

import android.util.Log;

import com.obbevex.randivonal.Models.ProfileData;
import com.obbevex.randivonal.Models.ProfileDataFoto;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no fields; all parse state travels in the ProfileData argument, so one instance can be
 * reused for any number of responses.
 */
public class XMLParser {

	/**
	 * Only failures of the XML itself (configuration, malformed markup, stream errors) reach the
	 * caller; errors inside individual values are caught further down. The stream is read to its
	 * end but not closed here.
	 */
	public ProfileData parse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		
		
		// A new result for every call, so values never carry over between responses; fields the
		// XML does not mention keep whatever ProfileData starts them with.
		ProfileData res = new ProfileData();
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// do not expand entities coming from the server response
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// Builds the whole tree in memory before any field is read, so a SAXException partway
		// through leaves no partly filled result.
		Document doc = dBuilder.parse(is);
		Element el = doc.getDocumentElement();
		
		// The root element itself is also passed to processEntry; its name matches no field unless
		// the response has that tag as its root.
		processXML(el, res);
		
		return res;
	}
	/**
	 * Visits elements in document order. If a tag appears twice outside fotok, the later value
	 * overwrites the earlier one.
	 */
	private void processXML(Node node, ProfileData res) {
	
		// The match is exact and case-sensitive. Returning here keeps photo fields out of
		// processEntry, so a randijoypoz inside a photo sets that photo's value and not
		// res.randijoypoz.
		if (node.getNodeName().equals("fotok")) {
			processFoto(node, res);
			return;
		}
		else
			processEntry(node, res);
		
		NodeList nodeList = node.getChildNodes();        
	    for (int i = 0; i < nodeList.getLength(); i++) {
	        Node currentNode = nodeList.item(i);
	        // Text, comment and whitespace nodes between tags are skipped here; processEntry reads
	        // text through the element's first child instead.
	        if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
	        	processXML(currentNode, res);
	        }
	    }
	    
	}
	/**
	 * Treats every element child of fotok as one photo, whatever its tag name. Example:
	 * <fotok><x><keppath>a.jpg</keppath><publikus>1</publikus></x></fotok> adds one photo with
	 * keppath "a.jpg" and publikus 1.
	 */
	private void processFoto(Node node, ProfileData res) {
		NodeList nodeList = node.getChildNodes();        
	    for (int i = 0; i < nodeList.getLength(); i++) {
	        Node currentNode = nodeList.item(i);
	        if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
	        	// A failure anywhere in this block drops only the current photo; the loop goes on
	        	// with the next child.
	        	try  {
		        	Element e = (Element) currentNode;
		        	ProfileDataFoto f = new ProfileDataFoto();
		        	NodeList nl;
		        	// getElementsByTagName searches all descendants, not just direct children, and
		        	// only the first match is used. A missing tag leaves that photo field at its
		        	// default.
		        	nl = e.getElementsByTagName("keppath");
		        	if (nl.getLength() > 0)
		        		f.keppath = nl.item(0).getTextContent();
		        	nl = e.getElementsByTagName("kephomalyospath");
		        	if (nl.getLength() > 0)
		        		f.kephomalyospath = nl.item(0).getTextContent();
		        	nl = e.getElementsByTagName("publikus");
		        	// A separate try lets a non-numeric publikus, for example "x", fail on its
		        	// own. The field stays unset, but the photo is still added.
		        	try {
		        		if (nl.getLength() > 0)
		        			f.publikus = Integer.valueOf(nl.item(0).getTextContent()); 
		        	} catch (Exception ex) {}
		        	nl = e.getElementsByTagName("randijoypoz");
		        	// Same pattern as publikus: a bad randijoypoz value does not drop the photo.
		        	try {
		        		if (nl.getLength() > 0)
		        			f.randijoypoz = Integer.valueOf(nl.item(0).getTextContent());
		        	} catch (Exception ex) {}
		        	// The photo is appended before it is logged, so a failure while logging does
		        	// not remove it from the list.
		        	res.fotok.add(f);
		        	Log.d("keppath", f.keppath);
	        	} catch (Exception ex) {}
	        }
	    }
	}
	
	/**
	 * Every exception is caught and ignored, so one bad element only leaves its field unchanged.
	 * For example, kor with text "abc" makes Integer.valueOf throw and res.kor stays as it was,
	 * and an empty element has no first child and fails the same way.
	 */
	private void processEntry(Node node, ProfileData res) {
		try {
			String name = node.getNodeName();
			// Only the first child node is read. If an element's text is split across several
			// nodes, for example around an unexpanded entity reference, everything after the first
			// piece is lost.
			Node firstChild = node.getFirstChild();
			// the password value is never written to the log
			if (!name.equals("pass"))
				Log.d(name, firstChild.getNodeValue());
			// Names not in this chain are ignored, which includes container elements whose content
			// is handled through recursion. Fields typed as numbers go through Integer.valueOf,
			// and all others keep the raw string.
			if (name.equals("code")) { 
				// code is stored before the comparison, so the message below still ends up in
				// res.code when it matches.
				res.code = firstChild.getNodeValue(); 
				// Returning only leaves this method: processXML still goes on to visit this
				// element's children and the rest of the document.
				if (res.code.equals("A felhasználó nem létezik."))
					return;
			}
			else if (name.equals("kepoldal")) res.kepoldal = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("tiltdatum")) res.tiltdatum = firstChild.getNodeValue();
			else if (name.equals("sport_bin")) res.sport_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("sportgyak_bin")) res.sportgyak_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("etkezes_bin")) res.etkezes_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("vallas_gyak_bin")) res.vallas_gyak_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("sjovedelem_2011_bin")) res.sjovedelem_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("nyelv2_2011_bin")) res.nyelv2_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("ptdohanyzas_bin")) res.ptdohanyzas_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("ptvegzettseg_bin")) res.ptvegzettseg_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("ptavolsag")) res.ptavolsag = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("alkat_2011_bin")) res.alkat_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("agyermek_2011_bin")) res.agyermek_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("gyermek_2011_bin")) res.gyermek_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("allapot_2011_bin")) res.allapot_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("nyelv_2011_bin")) res.nyelv_2011_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("fotohomalyos")) res.fotohomalyos = firstChild.getNodeValue();
			else if (name.equals("sportgyak")) res.sportgyak = firstChild.getNodeValue();
			else if (name.equals("sport")) res.sport = firstChild.getNodeValue();
			else if (name.equals("etkezes")) res.etkezes = firstChild.getNodeValue();
			else if (name.equals("gyermek_2011")) res.gyermek_2011 = firstChild.getNodeValue();
			else if (name.equals("agyermek_2011")) res.agyermek_2011 = firstChild.getNodeValue();
			else if (name.equals("allapot_2011")) res.allapot_2011 = firstChild.getNodeValue();
			else if (name.equals("nyelv2_2011")) res.nyelv2_2011 = firstChild.getNodeValue();
			else if (name.equals("nyelv_2011")) res.nyelv_2011 = firstChild.getNodeValue();
			else if (name.equals("vallas_gyak")) res.vallas_gyak = firstChild.getNodeValue();
			else if (name.equals("sjovedelem_2011")) res.sjovedelem_2011 = firstChild.getNodeValue();
			else if (name.equals("svegzettsegterulet")) res.svegzettsegterulet = firstChild.getNodeValue();
			else if (name.equals("sfoglalkozasterulet")) res.sfoglalkozasterulet = firstChild.getNodeValue();
			else if (name.equals("alkat_2011")) res.alkat_2011 = firstChild.getNodeValue();
			else if (name.equals("pvegzettseg")) res.pvegzettseg = firstChild.getNodeValue();
			else if (name.equals("kedvenc")) res.kedvenc = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("kuldtem")) res.kuldtem = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("remkuldtem")) res.remkuldtem = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("gps_szelesseg")) res.gps_szelesseg = firstChild.getNodeValue();
			else if (name.equals("gps_hosszusag")) res.gps_hosszusag = firstChild.getNodeValue();
			else if (name.equals("online")) res.online = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("tipus")) res.tipus = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("remkedvenc")) res.remkedvenc = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("remlattam")) res.remlattam = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("randijoylatott")) res.randijoylatott = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("varos")) res.varos = firstChild.getNodeValue();
			else if (name.equals("foto")) res.foto = firstChild.getNodeValue();
			else if (name.equals("randijoypoz")) res.randijoypoz = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("letezik")) res.letezik = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("kod")) res.kod = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("emil")) res.emil = firstChild.getNodeValue();
			else if (name.equals("pass")) res.pass = firstChild.getNodeValue();
			else if (name.equals("nem")) res.nem = firstChild.getNodeValue();
			else if (name.equals("kereszt")) res.kereszt = firstChild.getNodeValue();
			else if (name.equals("regio")) res.regio = firstChild.getNodeValue();
			else if (name.equals("varos")) res.varos = firstChild.getNodeValue();
			else if (name.equals("datum")) res.datum = firstChild.getNodeValue();
			else if (name.equals("kor")) res.kor = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("magassag")) res.magassag = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("suly")) res.suly = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("dohanyzas_bin")) res.dohanyzas_bin = Integer.valueOf(firstChild.getNodeValue());     
			else if (name.equals("dohanyzas")) res.dohanyzas = firstChild.getNodeValue();
			else if (name.equals("bemutatkozas")) res.bemutatkozas = firstChild.getNodeValue();
			else if (name.equals("pkortol")) res.pkortol = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("pkorig")) res.pkorig = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("pmagastol")) res.pmagastol = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("pmagasig")) res.pmagasig = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("pregio")) res.pregio = firstChild.getNodeValue();
			else if (name.equals("pdohanyzas")) res.pdohanyzas = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("pelkepzeles")) res.pelkepzeles = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("ebelepo")) res.ebelepo = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("emegfelelsz")) res.emegfelelsz = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("eegyezes")) res.eegyezes = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("sjovedelem")) res.sjovedelem = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("svegzettseg_bin")) res.svegzettseg_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("svegzettseg")) res.svegzettseg = firstChild.getNodeValue();
			else if (name.equals("sfoglalkozas_bin")) res.sfoglalkozas_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("sfoglalkozas")) res.sfoglalkozas = firstChild.getNodeValue();
			else if (name.equals("statusz")) res.statusz = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("ip")) res.ip = firstChild.getNodeValue();
			else if (name.equals("jegy_bin")) res.jegy_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("jegy")) res.jegy = firstChild.getNodeValue();
			else if (name.equals("mobil")) res.mobil = firstChild.getNodeValue();
			else if (name.equals("nick")) res.nick = firstChild.getNodeValue();
			else if (name.equals("orszag")) res.orszag = firstChild.getNodeValue();
			else if (name.equals("hajsz_bin")) res.hajsz_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("hajsz")) res.hajsz = firstChild.getNodeValue();
			else if (name.equals("szemsz_bin")) res.szemsz_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("szemsz")) res.szemsz = firstChild.getNodeValue();
			else if (name.equals("vallas_bin")) res.vallas_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("vallas")) res.vallas = firstChild.getNodeValue();
			else if (name.equals("ital_bin")) res.ital_bin = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("ital")) res.ital = firstChild.getNodeValue();
			else if (name.equals("bemutatkozasf")) res.bemutatkozasf = firstChild.getNodeValue();
			else if (name.equals("regtime")) res.regtime = firstChild.getNodeValue();
			else if (name.equals("lastlogin")) res.lastlogin = firstChild.getNodeValue();
			else if (name.equals("poz_hosszusag")) res.poz_hosszusag = firstChild.getNodeValue();
			else if (name.equals("poz_szelesseg")) res.poz_szelesseg = firstChild.getNodeValue(); 
			else if (name.equals("levirt")) res.levirt = Integer.valueOf(firstChild.getNodeValue());
			else if (name.equals("szurakitker")) res.szurakitker = Integer.valueOf(firstChild.getNodeValue());
		} catch (Exception ex) {}
	}
	
}
