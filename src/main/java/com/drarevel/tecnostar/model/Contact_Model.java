package com.drarevel.tecnostar.model;

/**
 * Phone contact picked for a top-up. add_contact passes the id and two always-empty fields
 * that nothing reads.
 */
public class Contact_Model {

    private String contactName;
    private String contactNumber;
    private String contactPhoto;

    public Contact_Model(String contactId, String contactName, String contactNumber, String unused,
                         String contactPhoto, String unused2) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactPhoto = contactPhoto;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactPhoto() {
        return contactPhoto;
    }
}
