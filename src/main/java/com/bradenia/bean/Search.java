/*
 * Holds the filter values for a court-session query as plain strings, each set and read through
 * its own getter and setter; being Serializable, the whole object can be passed between
 * components. No value is checked, converted or defaulted, so every field stays null until it is
 * set.
 */
package com.bradenia.bean;

import java.io.Serializable;

/** 开庭信息查询条件 */
public class Search implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All ten values are stored exactly as given, including null or empty strings, and nothing
	 * here pairs or orders them.
	 */
	private String btime, etime, bnd, end, caseword, bh1, bh2, cbr, cbbm, xqcx;

	public String getBtime() {
		return btime;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getBnd() {
		return bnd;
	}

	public void setBnd(String bnd) {
		this.bnd = bnd;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getCaseword() {
		return caseword;
	}

	public void setCaseword(String caseword) {
		this.caseword = caseword;
	}

	public String getBh1() {
		return bh1;
	}

	public void setBh1(String bh1) {
		this.bh1 = bh1;
	}

	public String getBh2() {
		return bh2;
	}

	public void setBh2(String bh2) {
		this.bh2 = bh2;
	}

	public String getCbr() {
		return cbr;
	}

	public void setCbr(String cbr) {
		this.cbr = cbr;
	}

	public String getCbbm() {
		return cbbm;
	}

	public void setCbbm(String cbbm) {
		this.cbbm = cbbm;
	}

	public String getXqcx() {
		return xqcx;
	}

	public void setXqcx(String xqcx) {
		this.xqcx = xqcx;
	}
}
