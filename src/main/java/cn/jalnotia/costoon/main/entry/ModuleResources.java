package cn.jalnotia.costoon.main.entry;

import cn.jalnotia.common.entity.Entity;

import java.util.List;

/**
 * One module of the module-list home with the resources shown under it. hasMore tells whether the
 * module holds more than the listed resources (the "more" link).
 */
public class ModuleResources extends Entity {

	private Module module;
	private List<Resource> resourceList;
	private boolean hasMore;

	public Module getModule() {
		return module;
	}

	public List<Resource> getResourceList() {
		return resourceList;
	}

	public boolean isHasMore() {
		return hasMore;
	}
}
