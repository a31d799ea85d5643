/*
 * Mutable holder of one practice's migration counts: patients overall and per program,
 * documentations overall, sent and not sent, plus a version string. TotalProtocolCreator reads
 * only the overall patient and documentation totals; every other field is a plain get and set
 * pair.
 */
package com.cg.cgsw.dmp.migration.protocols.entities;

public class ProtocolContentForPractice {

	private int patientsTotal;
	private int patientsDm2;
	private int patientsBk;
	private int patientsKhk;
	private int patientsDm1;
	private int patientsAb;
	private int patientsCopd;
	/**
	 * Counts are plain ints without range checks, so setters store negative values unchanged.
	 */
	private int documentationTotal;
	private int documentationSend;
	private int documentationNotSend;
	private String dmpVersion;

	/**
	 * Leaves every count at 0 and dmpVersion null until the setters are called.
	 */
	public ProtocolContentForPractice() {

	}

	/**
	 * Sets only the two totals printed in the combined protocol; per-program and sent counts stay
	 * 0 and dmpVersion stays null.
	 */
	public ProtocolContentForPractice(int patientsTotal, int documentationTotal) {
		this.patientsTotal = patientsTotal;
		this.documentationTotal = documentationTotal;
	}

	public int getPatientsTotal() {
		return patientsTotal;
	}

	public void setPatientsTotal(int patientsTotal) {
		this.patientsTotal = patientsTotal;
	}

	public int getPatientsDm2() {
		return patientsDm2;
	}

	public void setPatientsDm2(int patientsDm2) {
		this.patientsDm2 = patientsDm2;
	}

	public int getPatientsBk() {
		return patientsBk;
	}

	public void setPatientsBk(int patientsBk) {
		this.patientsBk = patientsBk;
	}

	public int getPatientsKhk() {
		return patientsKhk;
	}

	public void setPatientsKhk(int patientsKhk) {
		this.patientsKhk = patientsKhk;
	}

	public int getPatientsDm1() {
		return patientsDm1;
	}

	public void setPatientsDm1(int patientsDm1) {
		this.patientsDm1 = patientsDm1;
	}

	public int getPatientsAb() {
		return patientsAb;
	}

	public void setPatientsAb(int patientsAb) {
		this.patientsAb = patientsAb;
	}

	public int getPatientsCopd() {
		return patientsCopd;
	}

	public void setPatientsCopd(int patientsCopd) {
		this.patientsCopd = patientsCopd;
	}

	public int getDocumentationTotal() {
		return documentationTotal;
	}

	public void setDocumentationTotal(int documentationTotal) {
		this.documentationTotal = documentationTotal;
	}

	public int getDocumentationSend() {
		return documentationSend;
	}

	public void setDocumentationSend(int documentationSend) {
		this.documentationSend = documentationSend;
	}

	public int getDocumentationNotSend() {
		return documentationNotSend;
	}

	public void setDocumentationNotSend(int documentationNotSend) {
		this.documentationNotSend = documentationNotSend;
	}

	public void setDmpVersion(String dmpVersion) {
		this.dmpVersion = dmpVersion;

	}
	
	public String getDmpVersion() {
		return dmpVersion;
	}
}
