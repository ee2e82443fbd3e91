package com.briravel.confio.utils;

/**
 * 引号工具类
 * 提供字符串引号处理功能
 */
public class Quotes {
    
    /**
     * 移除字符串两端的引号（同时处理单引号和双引号）
     * 
     * @param str 要处理的字符串
     * @return 处理后的字符串
     */
    public static String removeQuotes(String str) {
        // Both quote kinds are removed, and the string is trimmed before and after.
        return removeQuotes(str, true, true, true, true);
    }
    
    /**
     * 移除字符串两端的引号
     * 
     * @param str 要处理的字符串
     * @param removeSingleQuotes 是否移除单引号
     * @param removeDoubleQuotes 是否移除双引号
     * @param trimBefore 处理前是否trim字符串
     * @param trimAfter 处理后是否trim字符串
     * @return 处理后的字符串
     */
    public static String removeQuotes(String str, boolean removeSingleQuotes, boolean removeDoubleQuotes, 
                                     boolean trimBefore, boolean trimAfter) {
        if (str == null) {
            return null;
        }
        
        if (trimBefore) {
            str = str.trim();
        }
        
        // 检查字符串长度是否至少为2，以便有效地检查引号
        if (str.length() <= 1) {
            // An empty string or a lone quote such as "'" is returned unchanged.
            return str;
        }
        
        // 移除一层单引号或双引号
        int lastIndex = str.length() - 1;
        // && binds tighter than ||, so both ends must be the same quote kind. Mixed quotes such as
        // 'x" are left alone.
        if (removeSingleQuotes && str.charAt(0) == '\'' && str.charAt(lastIndex) == '\''
                || removeDoubleQuotes && str.charAt(0) == '"' && str.charAt(lastIndex) == '"') {
            // Only one layer is removed. For example, "'a'" in double quotes becomes 'a'.
            str = str.substring(1, lastIndex);
        }
        
        if (trimAfter) {
            str = str.trim();
        }
        
        return str;
    }
}
