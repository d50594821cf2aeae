/*
 * Aunt search under CMD_SEARCH_BY_EXPERIENCE; page and desc are passed unchanged to
 * SearchAuntListDto.
 */
package com.syvolin.auntmm.model;

public class SearchAuntListDt2 extends SearchAuntListDto {


    /**
     * @param page  请求的页号，从1开始
     */
    public SearchAuntListDt2(String uid, String token, String page, String desc) {
        super(CMD_SEARCH_BY_EXPERIENCE, uid, token, page, desc);
    }

}
