// Part of the stand-in for the app's backend (not available): a member's stored photo.
package stubserver;

public class Photo {
	public int id;
	/** Photo key: the text between the URL's prefix and suffix. */
	public String keppath;
	public byte[] bytes;
	public boolean aktiv = true;
	/** False leaves aktiv out of the photo list, as for a photo not yet judged. */
	public boolean aktivListed = true;
	public boolean valasztott;
	public boolean publikus = true;
	public int randijoypoz = 1;

	/** Key of the blurred variant shown to non-paying viewers. */
	public String kephomalyospath() {
		return keppath + "_h";
	}
}
