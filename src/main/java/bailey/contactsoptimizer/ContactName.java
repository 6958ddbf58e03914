/*
 * Holds four strings for one contact row through getters and setters that do no checks; each field
 * stays null until its setter is called.
 */
package bailey.contactsoptimizer;

/**
 * One contact that holds a number, as NameActivity lists it.
 */
public class ContactName {

	private String id;
	private String name;
	private String contactType;
	private String contactId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
