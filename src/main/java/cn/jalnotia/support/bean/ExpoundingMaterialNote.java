package cn.jalnotia.support.bean;

/**
 * 材料笔记: a marked range [start, end) of a material's text, one row of
 * expounding_material_note_table. style is the colour index 0-3.
 */
public class ExpoundingMaterialNote {

	private int id;
	private int materialId;
	private int start;
	private int end;
	private int style;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMaterialId() {
		return materialId;
	}

	public void setMaterialId(int materialId) {
		this.materialId = materialId;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
