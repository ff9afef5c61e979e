/*
 * Lists the four media sort criteria; all() returns them in declaration order.
 */
package com.github.lorlezo.sort;

/**
 * 描述：媒体排序类型
 */
public enum SortCategory {
    DATE,       // 按日期
    DURATION,   // 按时长
    NAME,       // 按名称
    FILE_SIZE;  // 按大小

    public static SortCategory[] all() {
        return new SortCategory[] { DATE, DURATION, NAME, FILE_SIZE };
    }
}
