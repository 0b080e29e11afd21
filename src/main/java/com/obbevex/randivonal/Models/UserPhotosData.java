package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML binding where every element is optional: a missing tag leaves its field null, except
 * aktiv, valasztott, torolt and publikus, which keep their initial 0.
 */
@Root
public class UserPhotosData implements Serializable {
@Element(required = false)
private Integer id; // a kep azonosítója
@Element(required = false)
private Integer aktiv=0;// 1, ha jóváhagyott már 0, ha nem
@Element(required = false)
private String keppath;// Fájl útvonala
@Element(required = false)
private Integer valasztott=0; // 1, ha ez a profilkép. 0 egyébként
@Element(required = false)
private Integer torolt=0; // 0 alapból
@Element(required = false)
private Integer publikus=0; // 1, ha publikus, 0, ha privát

public Integer getAktiv() {
	return aktiv;
}


public String getKeppath() {
	return keppath;
}


public Integer getValasztott() {
	return valasztott;
}


public Integer getPublikus() {
	return publikus;
}


public Integer GetId() {
	return id;
}

public Integer getTorolt() {
	return torolt;
}


/**
 * @param torolt the torolt to set
 */
public void setTorolt(Integer torolt) {
	this.torolt = torolt;
}


public void setAktiv(Integer aktiv) {
	this.aktiv = aktiv;
}


public void setKeppath(String keppath) {
	this.keppath = keppath;
}


public void setValasztott(Integer valasztott) {
	this.valasztott = valasztott;
}


public void setPublikus(Integer publikus) {
	this.publikus = publikus;
}


public void setId(Integer id) {
	this.id = id;
}

}
