/*
 * Plain holder for a contact's name, phone and email; only phone can be both read and set.
 */
package com.ixvaza.model;

public class Contact  {

    private String name;
    private String phone;

    public String getEmail() {
        return email;
    }

    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
