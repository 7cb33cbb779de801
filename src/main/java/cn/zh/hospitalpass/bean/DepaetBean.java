/*
 * Immutable pair of a department id and its name, set once through the constructor.
 */
package cn.zh.hospitalpass.bean;

// 某一类中的科室
public class DepaetBean {
	private String id;
	private String deparment;

	public DepaetBean(String id, String deparment) {
		this.id = id;
		this.deparment = deparment;
	}

	public String getId() {
		return id;
	}

	public String getDeparment() {
		return deparment;
	}
}
