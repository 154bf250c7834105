package cn.jalnotia.bean;

/**
 * Base of the beans keyed by an id of type ID.
 */
public abstract class Base<ID> {

	public abstract ID getId();

	public abstract void setId(ID id);
}
