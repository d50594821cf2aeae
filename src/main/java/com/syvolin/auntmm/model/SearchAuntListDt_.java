/*
 * Aunt search under CMD_SEARCH_BY_CONTENT that also carries a final index string alongside the
 * inherited page and desc.
 */
package com.syvolin.auntmm.model;

public class SearchAuntListDt_ extends SearchAuntListDto {

    public final String index;

    /**
     * @param page  请求的页号，从1开始
     */
    public SearchAuntListDt_(String uid, String token, String page, String desc, String index) {
        super(CMD_SEARCH_BY_CONTENT, uid, token, page, desc);
        this.index = index;
    }

}
