/*
 * Holds one number's text, a count that starts at 0, three ids, a name, a selection flag and three
 * string lists, all through getters and setters that do no checks. The list setters keep the
 * caller's list reference and the getters hand back that same object, so a change made through
 * either side is seen by both.
 */
package bailey.contactsoptimizer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One phone number with the rows that hold it. SecondActivity hands it to NameActivity as an
 * extra, so it is Serializable.
 */
public class ContactDetail implements Serializable {

	private String contact;
	/**
	 * Stays at 0 until setContactCount runs; nothing in this class ties it to the size of the
	 * lists.
	 */
	private int contactCount = 0;
	private String id;
	private String contactId;
	private String contactName;
	/**
	 * False until setSelected(true) is called.
	 */
	private boolean selected;
	/**
	 * The three lists start null, so each getter returns null until its setter has run.
	 */
	private ArrayList<String> contactIds;
	private ArrayList<String> mobileNoIds;
	private ArrayList<String> contactTypes;

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getContactCount() {
		return contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList<String> getContactIds() {
		return contactIds;
	}

	public void setContactIds(ArrayList<String> contactIds) {
		this.contactIds = contactIds;
	}

	public ArrayList<String> getMobileNoIds() {
		return mobileNoIds;
	}

	public void setMobileNoIds(ArrayList<String> mobileNoIds) {
		this.mobileNoIds = mobileNoIds;
	}

	public ArrayList<String> getContactTypes() {
		return contactTypes;
	}

	public void setContactTypes(ArrayList<String> contactTypes) {
		this.contactTypes = contactTypes;
	}
}
