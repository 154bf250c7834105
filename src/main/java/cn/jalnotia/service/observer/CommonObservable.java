package cn.jalnotia.service.observer;

import java.util.Observable;

public class CommonObservable extends Observable {
	private static CommonObservable single = null;

	private CommonObservable() {}

	/**
	 * 静态工厂方法
	 */
	public static CommonObservable getInstance() {
		// Created on the first call; every later call returns the same instance.
		if (single == null) {
			single = new CommonObservable();
		}
		return single;
	}

	/**
	 * Marks the instance changed first, as Observable notifies only then; notifyObservers()
	 * comes here with null.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
