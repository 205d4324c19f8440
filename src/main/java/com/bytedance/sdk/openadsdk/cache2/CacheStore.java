package com.bytedance.sdk.openadsdk.cache2;

import java.util.List;

public interface CacheStore<T> {

    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 按下标轮换使用三个异或密钥和按位取反
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x44827));
                    break;
                case 1:
                    result.append((char) (c ^ 0x587e15f0));
                    break;
                case 2:
                    result.append((char) (c ^ 0xb725cfd1));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }

    /**
     * 判断存储是否启用
     */
    boolean isEnabled();

    /**
     * 设置存储是否启用
     *
     * @param enabled 是否启用
     */
    void setEnabled(boolean enabled);

    /**
     * 获取当前存储中的记录总数
     *
     * @return 记录数量
     */
    int count();

    /**
     * 插入新记录
     *
     * @param item 记录
     */
    void insert(T item);

    /**
     * 批量插入记录
     *
     * @param items 记录列表
     */
    void insertAll(List<T> items);

    /**
     * 插入受数量限制的记录
     *
     * @param items 记录列表
     * @param limit 最大数量限制
     */
    void insertWithLimit(List<T> items, int limit, long ts);

    /**
     * 查询记录列表
     *
     * @param platform 平台标识
     * @param limit    查询条件
     * @return 记录列表
     */
    List<T> query(int platform, String limit);

    /**
     * 更新记录的时间戳
     *
     * @param platform  平台标识
     * @param timestamp 时间戳
     */
    void updateTimestamp(int platform, long timestamp);

    /**
     * 删除指定天数前的记录
     *
     * @param days 天数
     */
    void deleteOlder(int days);

}
