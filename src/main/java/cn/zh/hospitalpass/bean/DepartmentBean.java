/*
 * Immutable department record holding an id, a name and the category code described on its field;
 * all three are set only by the constructor.
 */
package cn.zh.hospitalpass.bean;

// 科室信息
public class DepartmentBean {
	private String id;
	private String department;
	private String initial;// 分类：1内科，2外科，3其他

	public DepartmentBean(String id, String department, String initial) {
		this.id = id;
		this.department = department;
		this.initial = initial;
	}

	public String getId() {
		return id;
	}

	public String getDepartment() {
		return department;
	}

	public String getInitial() {
		return initial;
	}
}
