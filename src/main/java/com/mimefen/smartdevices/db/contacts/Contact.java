package com.mimefen.smartdevices.db.contacts;

/**
 * One phone-book contact, a row of cc_contact. isCogconUser holds "yes" or "no" once the server
 * has been asked whether the number belongs to an app user, and null before that.
 */
public class Contact {

    /**
     * syncContacts copies the stored id onto a contact re-read from the phone book.
     */
    private int id;
    private String phoneNumber;
    private String displayName;
    private String displayImage;
    private String email;
    /**
     * Shared by getIsCogconUser/setIsCogconUser and getAppUserStatus/setAppUserStatus.
     */
    private String isCogconUser;
    private boolean hasWhatsAppContact;
    private String phoneNumberType;
    private boolean hasDuoAppContact;
    private boolean favourite;
    // The phone book's own id; it is not stored.
    private transient String contactId;

    public Contact() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Another name for setPhoneNumber, which sets the same field.
     */
    public void setNumber(String number) {
        this.phoneNumber = number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(String displayImage) {
        this.displayImage = displayImage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsCogconUser() {
        return isCogconUser;
    }

    public void setIsCogconUser(String isCogconUser) {
        this.isCogconUser = isCogconUser;
    }

    public String getAppUserStatus() {
        return isCogconUser;
    }

    public void setAppUserStatus(String appUserStatus) {
        this.isCogconUser = appUserStatus;
    }

    public boolean hasWhatsAppContact() {
        return hasWhatsAppContact;
    }

    public void setHasWhatsAppContact(boolean hasWhatsAppContact) {
        this.hasWhatsAppContact = hasWhatsAppContact;
    }

    public String getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(String phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    /**
     * Another name for setPhoneNumberType.
     */
    public void setNumberType(String numberType) {
        this.phoneNumberType = numberType;
    }

    public boolean hasDuoAppContact() {
        return hasDuoAppContact;
    }

    public void setHasDuoAppContact(boolean hasDuoAppContact) {
        this.hasDuoAppContact = hasDuoAppContact;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
