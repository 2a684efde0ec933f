/*
 * Plain holder for one user's account details as stored in the my_details table; DetailsDaoImpl
 * reads and writes its public fields directly, alongside a few accessors.
 */
package com.mimefen.smartdevices.database;

public class UserDetails {
    /**
     * These empty-string defaults only last until the constructor, which overwrites every field
     * except fcmToken with its arguments, nulls included. A value read back from a NULL column is
     * therefore null, not empty.
     */
    public String name = "";
    public String password = "";

    public String phoneNumber = "";

    public String email = "";

    public boolean loggedIn = false;

    public String otpKey = "";
    public String userToken = "";
    public String countryCode = "";
    public long profileVersion = 0;
    public String fcmToken = "";
    public String referralCode = "";

    /**
     * Private, unlike the other fields, so DetailsDaoImpl binds it through getDateOfBirth.
     */
    private long dateOfBirth = 0;

    /**
     * Parameter order differs from field order: phoneNumber comes before password, and loggedIn
     * comes after userToken. Swapping two neighbouring String arguments still compiles.
     */
    public UserDetails(String name, String phoneNumber,
                       String password, String email,
                       String otpKey, String userToken,
                       boolean loggedIn, String countryCode,
                       long profileVersion, String referralCode,
                       long dateOfBirth){

        this.phoneNumber = phoneNumber;
        this.loggedIn = loggedIn;
        this.otpKey = otpKey;
        this.userToken = userToken;
        this.email = email;
        this.name = name;
        this.password = password;
        this.countryCode = countryCode;
        this.profileVersion = profileVersion;
        this.referralCode = referralCode;
        this.dateOfBirth = dateOfBirth;
    }

    public void setName(String name){
        this.name = name;
    }
    public String getPassword(){
        return this.password;
    }


    public String getPhoneNumber(){return this.phoneNumber;}

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return this.email;
    }

    public String getUserToken(){return this.userToken;}

    public String getCountryCode(){
        return this.countryCode;
    }
    public long getProfileVersion(){
        return this.profileVersion;
    }

    public void setFcmToken(String fcmToken){
        this.fcmToken = fcmToken;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
