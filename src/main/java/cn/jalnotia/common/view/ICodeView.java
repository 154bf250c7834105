/*
 * Callback contract through which a view receives a code description string.
 */
package cn.jalnotia.common.view;

public interface ICodeView {

    void onCode(String desc);
}
