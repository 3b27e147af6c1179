/*
 * Holds a social network user's names, contact details, picture URLs and id, all set by the
 * constructor and each replaceable through its setter. getFullName joins first and last names, and
 * getDescription adds the id when one is set.
 */
package com.meldelix.mobile.social;

@Deprecated
public class ZMSocialNetworkUser{
	
	private Long _zid;
	private String _firstName;
	private String _lastName;
	private String _email;
	private String _phone;
	private String _pictureURL;
	private String _largePictureURL;
	
	/**
	 * Phone comes before email in the parameter order, unlike the field order, so arguments are
	 * easy to swap.
	 */
	public ZMSocialNetworkUser(String firstName, String lastName, String phone, String email, String pictureURL, String largePictureURL, Long zid) {
		setFirstName(firstName);
		setLastName(lastName);
		setPhone(phone);
		setEmail(email);
		setPictureURL(pictureURL);
		setLargePictureURL(largePictureURL);
		setZid(zid);
	}

	public String getEmail() {
		return _email;
	}

	public String getFirstName() {
		return _firstName;
	}	
	
	/**
	 * A null or empty last name gives the first name alone, which may itself be null. Example:
	 * "Ana","Lee" gives "Ana Lee"; "Ana","" gives "Ana". A null first name with "Lee" concatenates
	 * to "null Lee".
	 */
	public String getFullName() {
		if(getLastName() != null && getLastName().length() > 0) {
			return getFirstName() + " " + getLastName();
		} else {
			return getFirstName();
		}
	}
	
	public String getLargePictureURL() {
		return _largePictureURL;
	}
	
	public String getLastName() {
		return _lastName;
	}
	
	public String getPhone() {
		return _phone;
	}
	
	public String getPictureURL() {
		return _pictureURL;
	}
	
	public Long getZid() {
		return _zid;
	}
	
	public void setEmail(String email) {
		this._email = email;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}
	
	public void setLargePictureURL(String largePictureURL) {
		this._largePictureURL = largePictureURL;
	}
	
	public void setLastName(String lastName) {
		this._lastName = lastName;
	}
	
	public void setPhone(String phone) {
		this._phone = phone;
	}
	
	public void setPictureURL(String pictureURL) {
		this._pictureURL = pictureURL;
	}
	
	public void setZid(Long zid) {
		this._zid = zid;
	}
	
	/**
	 * Example: "Ana Lee" with zid 42 gives "Ana Lee (42)"; with no zid, just "Ana Lee".
	 */
	protected String getDescription(){
		if(_zid != null){
			return getFullName() + " (" + getZid() + ")";
		}
		else{
			return getFullName();
		}
	}	
}
