package com.gensee.chat.gif;

/**
 * A string filter hook.
 */
public interface IStrFilter
{
    /**
     * <pre>
     * <b>方法说明</b>
     * 字符串过滤接口
     *
     * <b>参数说明</b>
     * <b>@param</b> str
     * <b>@return</b> String 过滤后结果
     */
    public String onFilter(String str);
}
