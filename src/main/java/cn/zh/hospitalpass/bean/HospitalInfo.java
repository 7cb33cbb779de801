/*
 * Immutable record of a hospital's name, phone, address and level. It is Serializable so an
 * instance can travel in an Intent or Bundle, and the fixed serialVersionUID keeps stored
 * instances readable while the fields stay the same.
 */
package cn.zh.hospitalpass.bean;

import java.io.Serializable;

// 医院信息
public class HospitalInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hospname;
	private String hospphone;
	private String hospaddress;
	private String hosplevel;

	public HospitalInfo(String hospname, String hospphone, String hospaddress, String hosplevel) {
		this.hospname = hospname;
		this.hospphone = hospphone;
		this.hospaddress = hospaddress;
		this.hosplevel = hosplevel;
	}

	public String getHospname() {
		return hospname;
	}

	public String getHospphone() {
		return hospphone;
	}

	public String getHospaddress() {
		return hospaddress;
	}

	public String getHosplevel() {
		return hosplevel;
	}
}
