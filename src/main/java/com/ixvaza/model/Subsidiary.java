/*
 * A Serializable pair of id and name, used as the element type of the subsidiaries list in
 * AppSettings.
 */
package com.ixvaza.model;

import java.io.Serializable;

public class Subsidiary implements Serializable {
 
	int id;
	String name;
	
	public int getId(){
		return this.id;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public String getName(){
		return this.name;
	}
	

	
}
