/*
 * Names eight media sort orders, a descending and an ascending one for each of date, duration and
 * size, and A-Z and Z-A for name; all() returns a new array of them in declaration order on each
 * call.
 */
package com.github.lorlezo.sort;

/**
 * 描述：媒体排序类型
 */

public enum SortType {
    DATE_DESC,   // 按日期降序
    DATE_ASC,    // 按日期升序
    DURATION_DESC, // 按时长降序
    DURATION_ASC,  // 按时长升序
    NAME_A_Z,    // 按名称升序（A-Z）
    NAME_Z_A,    // 按名称降序（Z-A）
    FILE_SIZE_DESC, // 按大小降序
    FILE_SIZE_ASC;  // 按大小升序

    public static SortType[] all() {
        return new SortType[] {
                DATE_DESC, DATE_ASC, DURATION_DESC, DURATION_ASC,
                NAME_A_Z, NAME_Z_A, FILE_SIZE_DESC, FILE_SIZE_ASC
        };
    }
}
