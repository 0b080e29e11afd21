// Part of the stand-in for the app's backend (not available): one message between two members.
package stubserver;

import java.util.HashSet;
import java.util.Set;

public class Message {
	public int id;
	public int felado;
	public int cimzett;
	public String text;
	/** Epoch seconds. */
	public long ido;
	/** Key of an attached photo, or null. */
	public String keppath;
	public boolean read;
	/** Members who deleted this conversation from their mailbox. */
	public Set<Integer> deletedFor = new HashSet<Integer>();

	public int partnerOf(int kod) {
		return felado == kod ? cimzett : felado;
	}
}
