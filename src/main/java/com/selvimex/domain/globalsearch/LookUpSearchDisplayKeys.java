/*
 * Holds four lists of Key objects, named koformdata, img, main and sub, with a getter and setter
 * for each. Nothing here copies or checks the lists, and each one is null until it is set.
 */
package com.selvimex.domain.globalsearch;

import java.util.List;

public class LookUpSearchDisplayKeys {

	/**
	 * These fields have no access modifier, so code in the same package can read or replace them
	 * without going through the accessors.
	 */
	List<Key> koformdata;
	List<Key> img;
	List<Key> main;
	List<Key> sub;
	
	
	
	public List<Key> getKOFormdata() {
		return koformdata;
	}
	public void setKOFormdata(List<Key> koformdata) {
		this.koformdata = koformdata;
	}
	public List<Key> getImg() {
		return img;
	}
	public void setImg(List<Key> img) {
		this.img = img;
	}
	public List<Key> getMain() {
		return main;
	}
	public void setMain(List<Key> main) {
		this.main = main;
	}
	public List<Key> getSub() {
		return sub;
	}
	public void setSub(List<Key> sub) {
		this.sub = sub;
	}
}
