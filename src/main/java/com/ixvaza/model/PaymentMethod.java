/*
 * Holds a payment method's id, name and code. An id of -1 passed to the constructor leaves id at
 * 0, and getName returns "" in place of null.
 */
package com.ixvaza.model;

public class PaymentMethod implements java.io.Serializable {
	private int id;
	private String name;
    private String code;
	
	public PaymentMethod() {
		super();
	}

	public PaymentMethod(int id, String name, String code) {
		super();
		if (id != -1)
			this.id = id;
		this.name = name;
        this.code = code;
	}

	public int getId() {
		return id;
	}
	
	public String getName() {
		if (name == null)
			return "";
		return name;
	}

    public String getCode() { return code; }
    public void setCode( String code ) { this.code = code; }
}
