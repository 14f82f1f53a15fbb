/*
 * Mutable holder for one phone-book number with plain getters and setters. Only the one-argument
 * constructor sets the header flag, and no setter changes it, so an entity's kind is fixed when it
 * is built.
 */
package com.TelriLia.models;

/**
 * One phone-book number as the contact screens and the sync keep it. Built with a letter alone it
 * is a section header of the contact list.
 */
public class PhoneBookUserEntity {

	private String id, userid, phoneBookName, phoneNumber, isMember, threadId, isBlock, isBlockme;
	/**
	 * False for every entity built with the no-argument constructor.
	 */
	private boolean header;

	public PhoneBookUserEntity() {
	}

	/**
	 * A header keeps only the letter as its name; every other field stays null, so the contact
	 * adapter's member check hides the label.
	 */
	public PhoneBookUserEntity(String letter) {
		this.phoneBookName = letter;
		this.header = true;
	}

	public boolean isHeader() {
		return header;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhoneBookName() {
		return phoneBookName;
	}

	public void setPhoneBookName(String phoneBookName) {
		this.phoneBookName = phoneBookName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getIsBlock() {
		return isBlock;
	}

	public void setIsBlock(String isBlock) {
		this.isBlock = isBlock;
	}

	public String getIsBlockme() {
		return isBlockme;
	}

	public void setIsBlockme(String isBlockme) {
		this.isBlockme = isBlockme;
	}
}
