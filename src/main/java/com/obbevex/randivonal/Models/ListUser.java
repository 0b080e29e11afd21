/*
 * In-memory holder for one listed user, including a Bitmap and a map BitmapDescriptor. It has no
 * XML annotations, so callers fill it through setters.
 */
package com.obbevex.randivonal.Models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ListUser {

	private int kod;
	private int pos;
	private String nev;
	private Bitmap image;
	private String foto;
	

	private String file;
	private String randitiplogin;
	private int csomag2007tipus;
	private int online;
	private Double lon;
	private Double lat;

	private int randijoypoz;

	private int kepoldal;

	private String nem;

	public ListUser(){

	}
	/**
	 * Sets only these seven values. File, foto, nem, kepoldal, icon and randijoypoz keep their
	 * defaults, and lat and lon stay null.
	 */
	public ListUser(int kod, int pos, String nev, Bitmap image, String randitiplogin, int online, int csomag2007tipus){

		setKod(kod);
		setPos(pos);
		setNev(nev);
		setImage(image);
		setRanditiplogin(randitiplogin);
		setOnline(online);
		setCsomag2007tipus(csomag2007tipus);
	}

	public String getNev() {
		return nev;
	}
	public void setNev(String nev) {
		this.nev = nev;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public int getOnline() {
		return online;
	}
	public void setOnline(int online) {
		this.online = online;
	}

	public String getRanditiplogin() {
		return randitiplogin;
	}

	public void setRanditiplogin(String randitiplogin) {
		this.randitiplogin = randitiplogin;
	}


	public int getCsomag2007tipus() {
		return csomag2007tipus;
	}

	public void setCsomag2007tipus(int csomag2007tipus) {
		this.csomag2007tipus = csomag2007tipus;
	}

	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}

	public int getKod() {
		return kod;
	}

	public void setKod(int kod) {
		this.kod = kod;
	}

	/**
	 * Returns null until a setLat overload has run, so unboxing the result to double would throw a
	 * NullPointerException.
	 */
	public Double getLat() {
		return lat;
	}

	/**
	 * Parses with Double.valueOf, so "47.5" becomes 47.5. A non-numeric string throws
	 * NumberFormatException, and null throws NullPointerException.
	 */
	public void setLat(String mlat) {
		this.lat = Double.valueOf(mlat);
	}

	public void setLat(Double mlat){
		this.lat=mlat;
	}

	public Double getLon() {
		return lon;
	}

	/**
	 * Uses the same parsing, with the same exceptions, as setLat(String).
	 */
	public void setLon(String lon) {
		this.lon = Double.valueOf(lon);
	}
	public void setLon(Double lon) {
		this.lon = lon;
	}

	public int getRandijoypoz() {
		return randijoypoz;
	}

	/**
	 * Maps null to 1, whereas a ListUser whose setter is never called keeps 0.
	 */
	public void setRandijoypoz(Integer randijoypoz){
		if (randijoypoz == null)
			this.randijoypoz = 1;
		else
			this.randijoypoz = randijoypoz;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	/**
	 * Null until setIcon is called, like the Bitmap image.
	 */
	private BitmapDescriptor icon;

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getNem() {
		return nem;
	}

	public void setNem(String nem) {
		this.nem = nem;
	}

	public int getKepoldal() {
		return kepoldal;
	}

	public void setKepoldal(int kepoldal) {
		this.kepoldal = kepoldal;
	}
}
