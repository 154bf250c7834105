/*
 * Contract for requesting adverts by position, category and type.
 */
package cn.jalnotia.costoon.adverttask.presenter;

public interface IAdvertPresenter {
    public void get(int positionId, int categoryId, int type);
}
