/*
 * Holds plain get/set pairs over private fields with no logic between them, so whatever one screen
 * stores another reads back unchanged. Each String field starts as the empty string, photo starts
 * null, searchResults starts as an empty Vector and datingMode starts false. The fields are
 * independent: setting one never changes another, and nothing checks or converts the values passed
 * in. No method is synchronized, so threads that share an instance see whatever the last set left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * What the app keeps for the session: the logged-in user's id, name and password, the profile
 * last loaded (text fields, photo and photo path), the last search results and whether the
 * dating (friends) menu is the active one rather than matrimony.
 */
public final class Settings {
	/**
	 * Name and account fields start empty rather than null, so a getter called before login
	 * returns "" and needs no null check; a setter given null stores null, since nothing here
	 * replaces it.
	 */
	private String firstName = "";
	private String lastName = "";
	/**
	 * userId is kept as text; nothing here parses or validates it.
	 */
	private String userId = "";
	private String username = "";
	/**
	 * The password is returned exactly as it was set; no method here hashes or clears it.
	 */
	private String password = "";
	/**
	 * birthDate and age are separate strings, and setting one never updates the other, so a caller
	 * that loads a profile has to set both.
	 */
	private String birthDate = "";
	private String age = "";
	private String gender = "";
	private String height = "";
	private String bodyType = "";
	private String eyes = "";
	private String hair = "";
	private String complexion = "";
	private String ethnicity = "";
	private String religion = "";
	private String political = "";
	private String astro = "";
	private String starSign = "";
	private String manglik = "";
	private String bloodGroup = "";
	/**
	 * Contact fields from email through contactNo are free text; pincode and contactNo are
	 * strings, so leading zeros survive.
	 */
	private String email = "";
	private String address = "";
	private String city = "";
	private String state = "";
	private String country = "";
	private String pincode = "";
	private String contactNo = "";
	private String education = "";
	private String job = "";
	private String employment = "";
	private String occupation = "";
	/**
	 * income is a string, like height and the family counts further down, and is never parsed
	 * here, so any format the source sends is kept as it is.
	 */
	private String income = "";
	private String diet = "";
	private String smoking = "";
	private String drinking = "";
	private String livingSituation = "";
	private String socialSetting = "";
	private String tvShow = "";
	private String languages = "";
	private String maritalStatus = "";
	private String kids = "";
	private String wantKids = "";
	private String father = "";
	private String mother = "";
	/**
	 * brothers, marriedBrothers, sisters and marriedSisters are counts held as text, exactly as
	 * supplied.
	 */
	private String brothers = "";
	private String marriedBrothers = "";
	private String sisters = "";
	private String marriedSisters = "";
	private String senseOfHumor = "";
	private String interests = "";
	private String aboutMe = "";
	/**
	 * photoPath and photo are set separately: storing a new path does not load or clear the Image,
	 * so a caller changing profiles has to replace both or the old photo stays.
	 */
	private String photoPath = "";
	private String imName = "";
	/**
	 * photo stays null until setPhoto is called, so readers of getPhoto must handle null before
	 * drawing it.
	 */
	private Image photo = null;
	/**
	 * searchResults starts as an empty Vector, so getSearchResults returns null only if
	 * setSearchResults was given null.
	 */
	private Vector searchResults = new Vector();
	/**
	 * datingMode starts false, so a fresh session acts as matrimony until setDatingMode(true) is
	 * called.
	 */
	private boolean datingMode = false;

	/**
	 * Each accessor pair below reads or writes one field directly, with no copying, trimming or
	 * validation.
	 */
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getBirthDate() { return birthDate; }
	public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
	public String getAge() { return age; }
	public void setAge(String age) { this.age = age; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getBodyType() { return bodyType; }
	public void setBodyType(String bodyType) { this.bodyType = bodyType; }
	public String getEyes() { return eyes; }
	public void setEyes(String eyes) { this.eyes = eyes; }
	public String getHair() { return hair; }
	public void setHair(String hair) { this.hair = hair; }
	public String getComplexion() { return complexion; }
	public void setComplexion(String complexion) { this.complexion = complexion; }
	public String getEthnicity() { return ethnicity; }
	public void setEthnicity(String ethnicity) { this.ethnicity = ethnicity; }
	public String getReligion() { return religion; }
	public void setReligion(String religion) { this.religion = religion; }
	public String getPolitical() { return political; }
	public void setPolitical(String political) { this.political = political; }
	public String getAstro() { return astro; }
	public void setAstro(String astro) { this.astro = astro; }
	public String getStarSign() { return starSign; }
	public void setStarSign(String starSign) { this.starSign = starSign; }
	public String getManglik() { return manglik; }
	public void setManglik(String manglik) { this.manglik = manglik; }
	public String getBloodGroup() { return bloodGroup; }
	public void setBloodGroup(String bloodGroup) { this.bloodGroup = bloodGroup; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getPincode() { return pincode; }
	public void setPincode(String pincode) { this.pincode = pincode; }
	public String getContactNo() { return contactNo; }
	public void setContactNo(String contactNo) { this.contactNo = contactNo; }
	public String getEducation() { return education; }
	public void setEducation(String education) { this.education = education; }
	public String getJob() { return job; }
	public void setJob(String job) { this.job = job; }
	public String getEmployment() { return employment; }
	public void setEmployment(String employment) { this.employment = employment; }
	public String getOccupation() { return occupation; }
	public void setOccupation(String occupation) { this.occupation = occupation; }
	public String getIncome() { return income; }
	public void setIncome(String income) { this.income = income; }
	public String getDiet() { return diet; }
	public void setDiet(String diet) { this.diet = diet; }
	public String getSmoking() { return smoking; }
	public void setSmoking(String smoking) { this.smoking = smoking; }
	public String getDrinking() { return drinking; }
	public void setDrinking(String drinking) { this.drinking = drinking; }
	public String getLivingSituation() { return livingSituation; }
	public void setLivingSituation(String livingSituation) { this.livingSituation = livingSituation; }
	public String getSocialSetting() { return socialSetting; }
	public void setSocialSetting(String socialSetting) { this.socialSetting = socialSetting; }
	public String getTvShow() { return tvShow; }
	public void setTvShow(String tvShow) { this.tvShow = tvShow; }
	public String getLanguages() { return languages; }
	public void setLanguages(String languages) { this.languages = languages; }
	public String getMaritalStatus() { return maritalStatus; }
	public void setMaritalStatus(String maritalStatus) { this.maritalStatus = maritalStatus; }
	public String getKids() { return kids; }
	public void setKids(String kids) { this.kids = kids; }
	public String getWantKids() { return wantKids; }
	public void setWantKids(String wantKids) { this.wantKids = wantKids; }
	public String getFather() { return father; }
	public void setFather(String father) { this.father = father; }
	public String getMother() { return mother; }
	public void setMother(String mother) { this.mother = mother; }
	public String getBrothers() { return brothers; }
	public void setBrothers(String brothers) { this.brothers = brothers; }
	public String getMarriedBrothers() { return marriedBrothers; }
	public void setMarriedBrothers(String marriedBrothers) { this.marriedBrothers = marriedBrothers; }
	public String getSisters() { return sisters; }
	public void setSisters(String sisters) { this.sisters = sisters; }
	public String getMarriedSisters() { return marriedSisters; }
	public void setMarriedSisters(String marriedSisters) { this.marriedSisters = marriedSisters; }
	public String getSenseOfHumor() { return senseOfHumor; }
	public void setSenseOfHumor(String senseOfHumor) { this.senseOfHumor = senseOfHumor; }
	public String getInterests() { return interests; }
	public void setInterests(String interests) { this.interests = interests; }
	public String getAboutMe() { return aboutMe; }
	public void setAboutMe(String aboutMe) { this.aboutMe = aboutMe; }
	public String getPhotoPath() { return photoPath; }
	public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }

	/**
	 * No profile source gives a weight, so it is always empty.
	 */
	public String getWeight() { return ""; }
	public void setImName(String imName) { this.imName = imName; }
	/**
	 * getPhoto returns the stored Image reference itself, not a copy.
	 */
	public Image getPhoto() { return photo; }
	public void setPhoto(Image photo) { this.photo = photo; }
	/**
	 * The returned Vector is the field itself, so adding to it or clearing it changes the stored
	 * results for every later reader.
	 */
	public Vector getSearchResults() { return searchResults; }
	/**
	 * setSearchResults stores the caller's Vector rather than a copy, so later changes the caller
	 * makes to it show through getSearchResults.
	 */
	public void setSearchResults(Vector searchResults) { this.searchResults = searchResults; }

	/**
	 * True while the dating (friends) menu is the active one, false for matrimony.
	 */
	public boolean isDatingMode() { return datingMode; }
	/**
	 * Setting the flag only changes the field; nothing here rebuilds or switches a menu, so the
	 * change takes effect when a caller next reads isDatingMode.
	 */
	public void setDatingMode(boolean datingMode) { this.datingMode = datingMode; }
}
