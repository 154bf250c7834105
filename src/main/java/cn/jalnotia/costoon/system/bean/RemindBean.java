/*
 * Holds a single integer remind flag, read and written through a getter and setter.
 */
package cn.jalnotia.costoon.system.bean;

public class RemindBean {
    int isRemind;


    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }
}
