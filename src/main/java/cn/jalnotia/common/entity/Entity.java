/*
 * Serializable base type whose string form is always the empty string.
 */
package cn.jalnotia.common.entity;

import java.io.Serializable;

public class Entity implements Serializable {

    @Override
    public String toString() {
        return "";
    }

}
