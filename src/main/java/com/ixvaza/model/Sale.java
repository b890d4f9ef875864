/*
 * Plain mutable record of one sale: id, total, date-time text and user name, plus count, rate,
 * name and description, each exposed through a getter and setter with no validation or derived
 * values.
 */
package com.ixvaza.model;

public class Sale {
    private int count;
    private double rate;
    private String name;
    private String description;
    private int id;
    /**
     * Stored exactly as given; nothing here relates total to count or rate.
     */
    private double total;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String dateTime;
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


}
