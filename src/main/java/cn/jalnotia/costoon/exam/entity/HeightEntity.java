package cn.jalnotia.costoon.exam.entity;

/**
 * Height reported by one question page of a pager. changed is set once the user has dragged the
 * divider for that page, so the height is then used as it is.
 */
public class HeightEntity {
	private int position;
	private int height;
	private boolean changed;

	public HeightEntity(int position, int height) {
		this.position = position;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
