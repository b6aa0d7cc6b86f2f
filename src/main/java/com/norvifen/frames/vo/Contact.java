/*
 * Holds one contact's id, names, email, telephone and address as plain mutable strings. Nothing is
 * validated, and each field stays null until its setter is called.
 */
package com.norvifen.frames.vo;

/**
 * A contact as read by ContactHelper.
 */
public class Contact {

	private String contactId;
	private String firstName;
	private String lastName;
	private String email;
	private String telephone;
	private String address;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
